/*
 * Stand-in for the page bean base class of the older JSF application model that nagoyaPageBean
 * extends. No registry serves that class; this holds only what the library calls.
 */
package com.sun.rave.web.ui.appbase;

import javax.faces.context.FacesContext;

/**
 * Base class of page beans. init() is called once the bean is created for a request (see
 * PageBeanInitListener).
 */
public abstract class AbstractPageBean {

    public void init() {
    }

    protected FacesContext getFacesContext() {
        return FacesContext.getCurrentInstance();
    }
}
