package com.ibm.wps.struts.pluto.base;

import javax.portlet.RenderRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * The framework's request wrapper for a render request.
 */
public class StrutsRenderRequestWrapper extends StrutsPortletRequestWrapper implements RenderRequest {

    /**
     * @param servletRequest the servlet view of the render request
     * @param renderRequest the render request
     */
    public StrutsRenderRequestWrapper(HttpServletRequest servletRequest, RenderRequest renderRequest) {
        super(servletRequest, renderRequest);
    }
}
