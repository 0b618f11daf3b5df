/*
 * Lets a render response serve where Struts expects a servlet response. Content type, character
 * encoding, writer, locale, buffer control, commit state and reset all go to the wrapped render
 * response, not to the servlet response handed to the superclass. URL creation, namespace, title
 * and the portlet output stream are the render-only methods added here. Every call reaches the
 * portlet response through one cast helper, so output from a JSP or from Struts lands in the
 * portlet's own markup stream.
 */
package com.ibm.wps.struts.pluto.base;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Locale;

import javax.portlet.PortletURL;
import javax.portlet.RenderResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * The framework's response wrapper for a render response: the output and
 * buffer methods are the render response's.
 */
public class StrutsRenderResponseWrapper extends StrutsPortletResponseWrapper implements RenderResponse {

    /**
     * @param servletResponse the servlet view of the render response
     * @param renderResponse the render response
     */
    public StrutsRenderResponseWrapper(HttpServletResponse servletResponse, RenderResponse renderResponse) {
        super(servletResponse, renderResponse);
    }

    /**
     * The cast holds because the only constructor passes a RenderResponse up as the portlet
     * response.
     */
    private RenderResponse getRenderResponse() {
        return (RenderResponse) m_portletResponse;
    }

    @Override
    public String getContentType() {
        return getRenderResponse().getContentType();
    }

    public PortletURL createRenderURL() {
        return getRenderResponse().createRenderURL();
    }

    public PortletURL createActionURL() {
        return getRenderResponse().createActionURL();
    }

    public String getNamespace() {
        return getRenderResponse().getNamespace();
    }

    public void setTitle(String title) {
        getRenderResponse().setTitle(title);
    }

    @Override
    public void setContentType(String type) {
        getRenderResponse().setContentType(type);
    }

    @Override
    public String getCharacterEncoding() {
        return getRenderResponse().getCharacterEncoding();
    }

    /**
     * This is the render response's writer, not the servlet response's, so text written by
     * included pages goes into the portlet fragment.
     */
    @Override
    public PrintWriter getWriter() throws IOException {
        return getRenderResponse().getWriter();
    }

    @Override
    public Locale getLocale() {
        return getRenderResponse().getLocale();
    }

    @Override
    public void setBufferSize(int size) {
        getRenderResponse().setBufferSize(size);
    }

    @Override
    public int getBufferSize() {
        return getRenderResponse().getBufferSize();
    }

    @Override
    public void flushBuffer() throws IOException {
        getRenderResponse().flushBuffer();
    }

    @Override
    public void resetBuffer() {
        getRenderResponse().resetBuffer();
    }

    @Override
    public boolean isCommitted() {
        return getRenderResponse().isCommitted();
    }

    @Override
    public void reset() {
        getRenderResponse().reset();
    }

    public OutputStream getPortletOutputStream() throws IOException {
        return getRenderResponse().getPortletOutputStream();
    }
}
