package com.ibm.wps.struts.pluto.base;

import com.ibm.portal.struts.portlet.ErrorResponseInfo;

import javax.portlet.RenderRequest;

/**
 * Access to the pending error response of the portlet.
 */
public class ErrorInfo {

    /**
     * @param request the render request
     * @return the pending error (the one ErrorResponseInfo holds), or null when there is none
     */
    public static ErrorResponseInfo getErrorResponse(RenderRequest request) {
        return ErrorResponseInfo.getErrorResponse(request);
    }
}
