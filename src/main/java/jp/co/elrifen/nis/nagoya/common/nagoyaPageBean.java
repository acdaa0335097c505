/*
 * Adds a check to AbstractPageBean's init that sends requests arriving with a brand-new session to
 * another URL; the target URL and an on/off flag are bean properties that default to ./ and on.
 */
package jp.co.elrifen.nis.nagoya.common;

import com.sun.rave.web.ui.appbase.AbstractPageBean;

import javax.faces.FacesException;
import javax.servlet.http.HttpSession;

/**
 * Base class for page beans that redirects a new session to timeoutRedirectUrl during init.
 */
public class nagoyaPageBean extends AbstractPageBean {

    public void init() {
        super.init();
        //セッションが新規（タイムアウト後）の場合はリダイレクトさせる
        if (timeoutRedirectFalg) {
            // Runs after super.init() and wraps any redirect failure in FacesException; the
            // setters must be called before init for a different URL or flag to take effect.
            if (((HttpSession) getFacesContext().getExternalContext()
                    .getSession(false)).isNew()) {
                try {
                    getFacesContext().getExternalContext().redirect(timeoutRedirectUrl);
                } catch (Exception e) {
                    throw new FacesException(e);
                }
            }
        }
    }

    private String timeoutRedirectUrl = "./";

    public String getTimeoutRedirectUrl() {
        return timeoutRedirectUrl;
    }

    public void setTimeoutRedirectUrl(String timeoutRedirectUrl) {
        this.timeoutRedirectUrl = timeoutRedirectUrl;
    }

    private boolean timeoutRedirectFalg = true;

    public boolean isTimeoutRedirectFalg() {
        return timeoutRedirectFalg;
    }

    public void setTimeoutRedirectFalg(boolean timeoutRedirectFalg) {
        this.timeoutRedirectFalg = timeoutRedirectFalg;
    }
}
