package com.ibm.wps.standard.struts.util;

import com.ibm.wps.portlets.struts.logging.WpsStrutsTraceLogger;
import com.ibm.wps.struts.pluto.base.WpsStrutsServletRequestWrapper;

import java.io.IOException;

import javax.portlet.PortletRequest;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

//-- Filter that wraps HTTP servlet requests together with their portlet request
public class WpsStrutsServletFilter implements Filter {
    /**
     * Static and assigned in init, so all instances share the logger from the last init call;
     * doFilter depends on init having run first.
     */
    private static WpsStrutsTraceLogger s_traceLogger;

    public void init(FilterConfig config) throws ServletException {
        s_traceLogger = new WpsStrutsTraceLogger(WpsStrutsServletFilter.class);
    }

    /* (non-Javadoc)
     * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
     */
    public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain)
        throws IOException, ServletException {
        // Only HTTP requests are wrapped; any other request goes down the chain unchanged.
        if (req instanceof HttpServletRequest) {
            PortletRequest pReq = WpsStrutsUtil.getPortletRequest(req);

            // Checking the level first keeps the message string from being built when tracing is
            // off.
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                s_traceLogger.text(
                    WpsStrutsTraceLogger.TRACE,
                    "doFilter",
                    "Wrapping ServletRequest: portletRequest is of type: " + pReq.getClass().getName());
            // wrap the request together with its portlet request and pass it down
            WpsStrutsServletRequestWrapper wrapper =
                new WpsStrutsServletRequestWrapper((HttpServletRequest) req, pReq);
            // Everything later in the chain receives the wrapper instead of the original request.
            chain.doFilter(wrapper, resp);
        } else
            // not an HTTP servlet request, just pass the request down
            chain.doFilter(req, resp);

    }

    /* (non-Javadoc)
     * @see javax.servlet.Filter#destroy()
     */
    public void destroy() {
    }

}
