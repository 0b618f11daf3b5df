package com.ibm.struts.util;

import javax.servlet.jsp.PageContext;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.util.RequestUtils;

/**
 * Request utilities for pages of a Struts portlet, in addition to those of
 * Struts' {@link RequestUtils}.
 */
public class WpsRequestUtils extends RequestUtils {

    /**
     * Returns the action servlet of the portlet that renders the page: the one
     * the request names, else the one of the application.
     *
     * @param pageContext the page context of the page
     * @return the action servlet, or null when there is none
     */
    public static ActionServlet getActionServlet(PageContext pageContext) {
        ActionServlet servlet = (ActionServlet) pageContext.getAttribute(Globals.ACTION_SERVLET_KEY, PageContext.REQUEST_SCOPE);
        if (servlet == null) {
            servlet = (ActionServlet) pageContext.getAttribute(Globals.ACTION_SERVLET_KEY, PageContext.APPLICATION_SCOPE);
        }
        return servlet;
    }
}
