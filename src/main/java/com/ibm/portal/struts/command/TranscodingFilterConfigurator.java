package com.ibm.portal.struts.command;

import com.ibm.wps.portlets.struts.logging.WpsStrutsTraceLogger;

import javax.portlet.PortletContext;
import javax.portlet.RenderRequest;

/**
 * Prepares the transcoding of static content: puts the base URL of the content on the request
 * (attribute TranscodingFilterBaseURL), so that the transcoding step can rewrite the content's
 * relative links. Without a transcoder the attribute is simply not read.
 */
public class TranscodingFilterConfigurator
{
    /**
     * The request attribute holding the base URL of the content.
     */
    private static final String BASE_URL = "TranscodingFilterBaseURL";

    private static WpsStrutsTraceLogger s_traceLogger = new WpsStrutsTraceLogger(TranscodingFilterConfigurator.class);

    private PortletContext m_portletContext;

    /**
     * @param portletContext the context of the portlet application whose content is shown
     */
    public TranscodingFilterConfigurator(PortletContext portletContext)
    {
        m_portletContext = portletContext;
    }

    /**
     * @param request the render request that shows the content
     * @param absoluteUrl the URL of the content: an http(s) URL, or a path in the portlet
     *        application, which is completed with the application's context path
     */
    public void configureFilter(RenderRequest request, String absoluteUrl)
    {
        String baseUrl = absoluteUrl;
        if (absoluteUrl != null && absoluteUrl.startsWith("/"))
        {
            baseUrl = request.getContextPath() + absoluteUrl;
        }
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "configureFilter",
                "base URL for " + m_portletContext + " is " + baseUrl);
        }
        request.setAttribute(BASE_URL, baseUrl);
    }
}
