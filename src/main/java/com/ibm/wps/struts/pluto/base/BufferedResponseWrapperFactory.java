/*
 * Wraps a portlet render response so that everything written to it, through the writer or the
 * portlet output stream, lands in one in-memory byte buffer and is not sent to the client. Titles,
 * content type, properties, URLs and the other calls that produce no output go straight to the
 * wrapped response. The one shared factory instance makes a new BufferedRenderResponse on each
 * call, and each wrapper owns its own buffer and its own lazily made writer. Callers write first
 * and then read the collected bytes back through getInputStream, which flushes the writer so that
 * characters it still holds are included.
 */
package com.ibm.wps.struts.pluto.base;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Locale;

import javax.portlet.PortletURL;
import javax.portlet.RenderResponse;

/**
 * Makes {@link BufferedResponseWrapper}s: render responses that keep all
 * written characters and bytes in a buffer and delegate everything else to
 * the wrapped response.
 */
public class BufferedResponseWrapperFactory {

    /**
     * The factory has no instance fields, so one shared instance carries no per-request state
     * between callers.
     */
    private static final BufferedResponseWrapperFactory s_instance = new BufferedResponseWrapperFactory();

    /**
     * @return the factory
     */
    public static BufferedResponseWrapperFactory getInstance() {
        return s_instance;
    }

    /**
     * @param response the render response to wrap
     * @return a buffering wrapper of the response
     */
    public BufferedResponseWrapper createResponseWrapper(RenderResponse response) {
        return new BufferedRenderResponse(response);
    }

    /**
     * The buffering render response.
     */
    private static class BufferedRenderResponse implements BufferedResponseWrapper {

        private RenderResponse m_response;
        /**
         * The writer and the portlet output stream both feed this buffer, so mixed writes come out
         * in call order only as far as the writer has been flushed before each stream write.
         */
        private ByteArrayOutputStream m_buffer = new ByteArrayOutputStream();
        /**
         * Stays null until the first getWriter call and is reused after that, which is why every
         * flush first checks it for null.
         */
        private PrintWriter m_writer;

        BufferedRenderResponse(RenderResponse response) {
            m_response = response;
        }

        public InputStream getInputStream() {
            // The flush pulls the writer's pending characters into the buffer; toByteArray copies
            // the bytes, so writes made after this call do not show in the returned stream.
            if (m_writer != null) {
                m_writer.flush();
            }
            return new ByteArrayInputStream(m_buffer.toByteArray());
        }

        public PrintWriter getWriter() throws IOException {
            if (m_writer == null) {
                // The encoding is read once, when the writer is made, so a later change to the
                // wrapped response's encoding does not affect this writer.
                m_writer = new PrintWriter(new OutputStreamWriter(m_buffer, getEncoding()));
            }
            return m_writer;
        }

        public OutputStream getPortletOutputStream() throws IOException {
            // Returns the buffer itself, so bytes written here go in ahead of any characters the
            // writer has not yet flushed.
            return m_buffer;
        }

        /**
         * Only moves the writer's pending characters into the buffer; nothing reaches the wrapped
         * response or the client.
         */
        public void flushBuffer() throws IOException {
            if (m_writer != null) {
                m_writer.flush();
            }
        }

        public void resetBuffer() {
            if (m_writer != null) {
                // Flushing before the reset means characters still held by the writer are thrown
                // away with the buffer and do not turn up after the reset.
                m_writer.flush();
            }
            m_buffer.reset();
        }

        public void reset() {
            // Headers and properties already passed to the wrapped response stay in place; only
            // the buffered output is cleared.
            resetBuffer();
        }

        private String getEncoding() {
            String encoding = m_response.getCharacterEncoding();
            // Falls back to ISO-8859-1 when the wrapped response reports no character encoding.
            return encoding != null ? encoding : "ISO-8859-1";
        }

        public String getContentType() {
            return m_response.getContentType();
        }

        public PortletURL createRenderURL() {
            return m_response.createRenderURL();
        }

        public PortletURL createActionURL() {
            return m_response.createActionURL();
        }

        public String getNamespace() {
            return m_response.getNamespace();
        }

        public void setTitle(String title) {
            m_response.setTitle(title);
        }

        public void setContentType(String type) {
            m_response.setContentType(type);
        }

        public String getCharacterEncoding() {
            return m_response.getCharacterEncoding();
        }

        public Locale getLocale() {
            return m_response.getLocale();
        }

        public void setBufferSize(int size) {
            m_response.setBufferSize(size);
        }

        public int getBufferSize() {
            return m_response.getBufferSize();
        }

        public boolean isCommitted() {
            return m_response.isCommitted();
        }

        public void addProperty(String name, String value) {
            m_response.addProperty(name, value);
        }

        public void setProperty(String name, String value) {
            m_response.setProperty(name, value);
        }

        public String encodeURL(String url) {
            return m_response.encodeURL(url);
        }
    }
}
