/*
 * Adds the ActionResponse interface to the framework's portlet response wrapper. Window state,
 * portlet mode, render parameters and redirects all go to the wrapped action response.
 * sendRedirect is overridden so that a redirect issued through the servlet view becomes a portlet
 * action redirect and not a servlet one.
 */
package com.ibm.wps.struts.pluto.base;

import java.io.IOException;
import java.util.Map;

import javax.portlet.ActionResponse;
import javax.portlet.PortletMode;
import javax.portlet.PortletModeException;
import javax.portlet.WindowState;
import javax.portlet.WindowStateException;
import javax.servlet.http.HttpServletResponse;

/**
 * The framework's response wrapper for an action response.
 */
public class StrutsActionResponseWrapper extends StrutsPortletResponseWrapper implements ActionResponse {

    /**
     * @param servletResponse the servlet view of the action response
     * @param actionResponse the action response
     */
    public StrutsActionResponseWrapper(HttpServletResponse servletResponse, ActionResponse actionResponse) {
        super(servletResponse, actionResponse);
    }

    private ActionResponse getActionResponse() {
        // Casts the superclass's portlet response back to the ActionResponse type that this
        // class's constructor passes in.
        return (ActionResponse) m_portletResponse;
    }

    public void setWindowState(WindowState state) throws WindowStateException {
        // Exceptions from the action response, such as a window state the portal does not allow,
        // pass through to the caller unchanged.
        getActionResponse().setWindowState(state);
    }

    public void setPortletMode(PortletMode mode) throws PortletModeException {
        getActionResponse().setPortletMode(mode);
    }

    @Override
    public void sendRedirect(String location) throws IOException {
        getActionResponse().sendRedirect(location);
    }

    public void setRenderParameters(Map parameters) {
        // Replaces all render parameters at once with the given map, whereas the two single-name
        // setters below change one parameter each.
        getActionResponse().setRenderParameters(parameters);
    }

    public void setRenderParameter(String name, String value) {
        getActionResponse().setRenderParameter(name, value);
    }

    public void setRenderParameter(String name, String[] values) {
        getActionResponse().setRenderParameter(name, values);
    }
}
