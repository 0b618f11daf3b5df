/*
 * Adds the ActionRequest interface to the framework's portlet request wrapper. The calls that
 * concern the request body (input stream, reader, character encoding, content type and content
 * length) go to the wrapped action request, not to the servlet request. Servlet code that reads
 * the posted data therefore gets the portlet container's view of it.
 */
package com.ibm.wps.struts.pluto.base;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.portlet.ActionRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * The framework's request wrapper for an action request: the body methods are
 * the action request's.
 */
public class StrutsActionRequestWrapper extends StrutsPortletRequestWrapper implements ActionRequest {

    /**
     * @param servletRequest the servlet view of the action request
     * @param actionRequest the action request
     */
    public StrutsActionRequestWrapper(HttpServletRequest servletRequest, ActionRequest actionRequest) {
        super(servletRequest, actionRequest);
    }

    private ActionRequest getActionRequest() {
        // The cast holds because the constructor accepts only an ActionRequest and passes it to
        // the superclass, which stores it in m_portletRequest.
        return (ActionRequest) m_portletRequest;
    }

    public InputStream getPortletInputStream() throws IOException {
        return getActionRequest().getPortletInputStream();
    }

    @Override
    public void setCharacterEncoding(String encoding) throws UnsupportedEncodingException {
        // Goes to the action request so the encoding applies to the body that getReader and the
        // portlet input stream later read.
        getActionRequest().setCharacterEncoding(encoding);
    }

    @Override
    public BufferedReader getReader() throws IOException {
        return getActionRequest().getReader();
    }

    @Override
    public String getCharacterEncoding() {
        return getActionRequest().getCharacterEncoding();
    }

    @Override
    public String getContentType() {
        return getActionRequest().getContentType();
    }

    @Override
    public int getContentLength() {
        return getActionRequest().getContentLength();
    }
}
