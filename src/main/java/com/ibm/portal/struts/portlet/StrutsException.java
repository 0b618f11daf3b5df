package com.ibm.portal.struts.portlet;

import javax.portlet.PortletException;

/**
 * An error of the Struts portlet framework. When no Struts exception handler is
 * configured for it, it ends in an error view with status 500.
 */
public class StrutsException extends PortletException {

    public StrutsException() {
        super();
    }

    public StrutsException(String message) {
        super(message);
    }
}
