package com.ibm.wps.standard.struts.portlet;

import com.ibm.wps.portlets.struts.logging.WpsStrutsTraceLogger;
import com.ibm.wps.struts.pluto.base.BaseImplUtil;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.upload.MultipartRequestWrapper;

/**
 * <p>Extends org.apache.struts.upload.MultipartRequestWrapper.</p>
 */
public class WpsMultipartRequestWrapper extends MultipartRequestWrapper {
    private static final String COPYRIGHT =
        "Licensed Materials - Property of Example Corp., 0000-A00, "
            + "(C) Copyright Example Corp. - All Rights reserved.";

    private static boolean s_useBaseGetContentLength = false;

    /** The PortletRequestImpl class, if any. */
    private static Class s_portletRequestImpl_class = null;
    private static Method s_getProxiedHttpServletRequest = null;

    private static final String MULTIPART = "multipart/";
    private static WpsStrutsTraceLogger s_traceLogger = new WpsStrutsTraceLogger(WpsMultipartRequestWrapper.class);

    static {
        // The flag is set only when the named class loads and declares
        // getProxiedContentLength(HttpServletRequest). Any failure leaves it false.
        try {
            Class.forName("com.ibm.wps.struts.pluto.base.BaseImplUtil").getMethod(
                "getProxiedContentLength", new Class[] { HttpServletRequest.class });
            s_useBaseGetContentLength = true;
        } catch (Exception exN) {
        }
        // If the class or the method cannot be found, the corresponding fields stay null and
        // getContentLength uses the request's own length.
        try {
            s_portletRequestImpl_class = Class.forName("org.apache.jetspeed.portletcontainer.PortletRequestImpl");
            s_getProxiedHttpServletRequest = s_portletRequestImpl_class.getMethod("getProxiedHttpServletRequest", new Class[0]);
        } catch (Exception exN) {
        }
    }

    /**
     * Construct a new wrapper around the specified request.
     */
    public WpsMultipartRequestWrapper(HttpServletRequest request) {
        super(request);
    }

    /**
     * <p>Uses the base helper class when it is available; otherwise takes the
     * content length of the proxied request, if any, or of the request itself.</p> 
     * <p>Overrides the javax.servlet.ServletRequestWrapper.getContentLength method.</p>
     * 
     *  @see javax.servlet.ServletRequestWrapper#getContentLength()
     *  @return The size of the request data
     */
    @Override
    public int getContentLength() {
        String methodName = "getContentLength";
        if (s_useBaseGetContentLength) {
            return BaseImplUtil.getProxiedContentLength(this.request);
        } else {
            int contentLength = this.request.getContentLength();
            // The proxied request is asked only when the wrapped request is a PortletRequestImpl
            // and the method was found. Any failure, including a failed cast, keeps the length
            // already read.
            if (s_portletRequestImpl_class != null && s_portletRequestImpl_class.isInstance(this.request) && s_getProxiedHttpServletRequest != null) {
                try {
                    Object proxiedRequest = s_getProxiedHttpServletRequest.invoke(this.request, new Object[0]);
                    contentLength = ((HttpServletRequest)proxiedRequest).getContentLength();
                } catch (Exception e) {
                    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                        s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "error getting real content length");
                    }
                }
            }
            return (contentLength);
        }
    }

    /** 
     * <p>Overrides the javax.servlet.ServletRequestWrapper.getContentType method.
     * During the Render phase a multipart content type is hidden and
     * <code>null</code> is returned; otherwise the actual content type is returned.</p>
     *
     *  @see javax.servlet.ServletRequestWrapper#getContentType()
     *  @return The content type, which is <code>null</code> if the underlying 
     *          request's content type starts with <code>multipart/</code> 
     *          and the current phase is the Render phase. 
     */
    @Override
    public String getContentType() {
        String contentType = this.request.getContentType();
        // Only a content type that starts with "multipart/" and is seen during the Render phase is
        // hidden. A null content type is returned unchanged.
        if ((contentType != null) && (contentType.startsWith(MULTIPART)) && isRenderPhase()) {
            contentType = null;
        }
        return contentType;
    }

    /** 
     * <p>Returns the values of the named parameter from the underlying request.
     * If the request has none, the values from the multipart parameters are returned.</p>
     */
    @Override
    public String[] getParameterValues(String name) {
        String[] results = this.request.getParameterValues(name);
        // An empty array is treated like null. If neither the request nor the multipart parameters
        // hold the name, the result can still be null.
        if (results == null || results.length == 0)
            results = (String[]) parameters.get(name);
        return results;
    }

    /** 
     * <p>Check to see if we are in the Render phase.</p>
     * 
     *  @return <code>true</code> if we are in the Render phase, otherwise <code>false</code>.
     */
    protected boolean isRenderPhase() {
        boolean renderPhase = false;

        // The attribute must be a String when present. A missing attribute, or any value other
        // than exactly "RenderPhase", means not the Render phase.
        String phase = (String) this.request.getAttribute("spf_ProcessingPhase");

        if (phase != null && phase.equals("RenderPhase")) {
            renderPhase = true;
        }

        return (renderPhase);
    }
}
