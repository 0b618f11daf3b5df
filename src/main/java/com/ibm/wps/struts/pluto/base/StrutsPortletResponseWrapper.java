package com.ibm.wps.struts.pluto.base;

import javax.portlet.PortletResponse;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * The framework's response: a servlet response that is also the portlet
 * response it wraps. The servlet-only methods go to the container's servlet
 * view of the portlet response; the portlet methods to the portlet response.
 * The subclasses add the ActionResponse or RenderResponse interface.
 */
public abstract class StrutsPortletResponseWrapper extends HttpServletResponseWrapper implements PortletResponse {

    /** the wrapped portlet response */
    protected PortletResponse m_portletResponse;

    /**
     * @param servletResponse the servlet view of the portlet response
     * @param portletResponse the portlet response
     */
    protected StrutsPortletResponseWrapper(HttpServletResponse servletResponse, PortletResponse portletResponse) {
        super(servletResponse);
        m_portletResponse = portletResponse;
    }

    public void addProperty(String name, String value) {
        m_portletResponse.addProperty(name, value);
    }

    public void setProperty(String name, String value) {
        m_portletResponse.setProperty(name, value);
    }

    @Override
    public String encodeURL(String url) {
        return m_portletResponse.encodeURL(url);
    }
}
