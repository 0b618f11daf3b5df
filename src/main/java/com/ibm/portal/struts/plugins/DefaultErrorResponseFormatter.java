/*
 * Builds the whole error markup in a StringBuffer before touching the response, then writes it
 * with one println and flushes; a failure to get the writer surfaces as PortletException.
 */
package com.ibm.portal.struts.plugins;

import com.ibm.portal.struts.command.ViewCommandExecutionContext;
import com.ibm.portal.struts.portlet.ErrorResponseInfo;

import java.io.IOException;
import java.io.PrintWriter;

import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.struts.util.ResponseUtils;

/**
 * The error view used when no plug-in provides one: the error code and the HTML-escaped error
 * text, in the portlet error message style.
 */
public class DefaultErrorResponseFormatter implements IErrorResponseFormatter
{
    public DefaultErrorResponseFormatter()
    {
    }

    public void formatError(ErrorResponseInfo errorInfo, RenderRequest request, RenderResponse response,
            ViewCommandExecutionContext context) throws PortletException
    {
        StringBuffer markup = new StringBuffer("<div class=\"portlet-msg-error\">Error ");
        markup.append(errorInfo.getErrorCode());
        String text = errorInfo.getErrorText();
        if (text != null)
        {
            // ResponseUtils.filter turns HTML special characters into entities, so error text
            // cannot inject markup; with a null text, code 404 yields only Error 404 inside the
            // div.
            markup.append(": ").append(ResponseUtils.filter(text));
        }
        markup.append("</div>");
        try
        {
            PrintWriter writer = response.getWriter();
            writer.println(markup.toString());
            writer.flush();
        }
        catch (IOException e)
        {
            // Only getWriter can throw IOException here, since PrintWriter reports write errors
            // through checkError; it is rewrapped as the PortletException the interface declares.
            throw new PortletException(e);
        }
    }
}
