package com.ibm.portal.struts.plugins;

import com.ibm.portal.struts.command.ViewCommandExecutionContext;
import com.ibm.portal.struts.portlet.ErrorResponseInfo;

import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

/**
 * Renders an error view. A module's plug-in may register its own formatter under
 * wps_struts_plugin_ErrorResponseFormatter.
 */
public interface IErrorResponseFormatter
{
    /**
     * Writes the error to the response.
     *
     * @param errorInfo the error code and text (the text may be null)
     * @param request the render request
     * @param response the render response
     * @param context the execution context of the error command
     * @throws PortletException if the error cannot be written
     */
    public void formatError(ErrorResponseInfo errorInfo, RenderRequest request, RenderResponse response,
            ViewCommandExecutionContext context) throws PortletException;
}
