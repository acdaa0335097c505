/*
 * Stand-in for the part of the older JSF application model that starts page beans: it calls
 * init() on each AbstractPageBean that the managed-bean facility puts into request scope.
 * Register it as a listener in web.xml.
 */
package com.sun.rave.web.ui.appbase;

import javax.servlet.ServletRequestAttributeEvent;
import javax.servlet.ServletRequestAttributeListener;

public class PageBeanInitListener implements ServletRequestAttributeListener {

    public void attributeAdded(ServletRequestAttributeEvent event) {
        if (event.getValue() instanceof AbstractPageBean) {
            ((AbstractPageBean) event.getValue()).init();
        }
    }

    public void attributeRemoved(ServletRequestAttributeEvent event) {
    }

    public void attributeReplaced(ServletRequestAttributeEvent event) {
    }
}
