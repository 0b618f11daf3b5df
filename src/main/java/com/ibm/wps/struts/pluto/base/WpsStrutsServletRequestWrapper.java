package com.ibm.wps.struts.pluto.base;

import javax.portlet.PortletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * A servlet request joined with its portlet request: the request attribute
 * <code>javax.portlet.request</code> answers the portlet request, so that code
 * given the servlet request (a JSP, a tag) reaches the portlet request.
 */
public class WpsStrutsServletRequestWrapper extends HttpServletRequestWrapper {

    private static final String PORTLET_REQUEST = "javax.portlet.request";

    private PortletRequest m_portletRequest;

    /**
     * @param request the servlet request
     * @param portletRequest its portlet request; may be null (then the servlet request's own
     *        attribute is used)
     */
    public WpsStrutsServletRequestWrapper(HttpServletRequest request, PortletRequest portletRequest) {
        super(request);
        m_portletRequest = portletRequest;
    }

    @Override
    public Object getAttribute(String name) {
        if (m_portletRequest != null && PORTLET_REQUEST.equals(name)) {
            return m_portletRequest;
        }
        return super.getAttribute(name);
    }
}
