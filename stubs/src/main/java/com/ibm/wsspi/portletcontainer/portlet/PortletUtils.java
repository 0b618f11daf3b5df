// Stands in for the portlet container's servlet views of portlet requests and responses.
package com.ibm.wsspi.portletcontainer.portlet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;
import javax.portlet.RenderResponse;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/**
 * Stands in for the portal's portlet container: servlet views of portlet
 * objects, as JSR-168 (PLT.16.3) gives them to a servlet the portlet includes.
 * The request view reads parameters, attributes, locale, context path, user and
 * session (the portlet session's APPLICATION_SCOPE) from the portlet request,
 * and the body from an action request; its paths are the include attributes.
 * The render response view writes to the render response; the action response
 * view's redirect is the action response's.
 */
public class PortletUtils {

    /**
     * @param request a portlet request
     * @return a servlet view of the request
     */
    public static HttpServletRequest getHttpServletRequest(PortletRequest request) {
        return new ServletRequestView(request);
    }

    /**
     * @param request a portlet request
     * @return a servlet view of the request, as an included servlet sees it
     */
    public static HttpServletRequest createIncludedServletRequest(PortletRequest request) {
        return new ServletRequestView(request);
    }

    /**
     * @param response a render response
     * @return a servlet view that writes to the render response
     */
    public static HttpServletResponse getHttpServletResponse(final RenderResponse response) {
        return new MockHttpServletResponse() {
            public PrintWriter getWriter() throws UnsupportedEncodingException {
                try {
                    return response.getWriter();
                } catch (UnsupportedEncodingException e) {
                    throw e;
                } catch (IOException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            public ServletOutputStream getOutputStream() {
                return new ServletOutputStream() {
                    public void write(int b) throws IOException {
                        response.getPortletOutputStream().write(b);
                    }

                    public void write(byte[] b, int off, int len) throws IOException {
                        response.getPortletOutputStream().write(b, off, len);
                    }

                    public void flush() throws IOException {
                        response.getPortletOutputStream().flush();
                    }
                };
            }

            // an included servlet cannot set the content type (PLT.16.3.3)
            public void setContentType(String type) {
            }

            public String getContentType() {
                return response.getContentType();
            }

            public String getCharacterEncoding() {
                return response.getCharacterEncoding();
            }

            public Locale getLocale() {
                return response.getLocale();
            }

            public String encodeURL(String url) {
                return response.encodeURL(url);
            }

            public int getBufferSize() {
                return response.getBufferSize();
            }

            public void flushBuffer() {
                try {
                    response.flushBuffer();
                } catch (IOException e) {
                    throw new IllegalStateException(e.toString());
                }
            }

            public void resetBuffer() {
                response.resetBuffer();
            }

            public void reset() {
                response.reset();
            }

            public boolean isCommitted() {
                return response.isCommitted();
            }
        };
    }

    /**
     * @param response an action response
     * @return a servlet view whose redirect is the action response's (output is discarded)
     */
    public static HttpServletResponse getHttpServletResponse(final ActionResponse response) {
        return new MockHttpServletResponse() {
            public void sendRedirect(String location) throws IOException {
                response.sendRedirect(location);
            }
        };
    }

    /**
     * The servlet view of a portlet request.
     */
    private static class ServletRequestView extends MockHttpServletRequest {

        private PortletRequest m_request;

        ServletRequestView(PortletRequest request) {
            m_request = request;
            setMethod(request instanceof ActionRequest ? "POST" : "GET");
        }

        public Object getAttribute(String name) {
            return m_request.getAttribute(name);
        }

        public Enumeration getAttributeNames() {
            return m_request.getAttributeNames();
        }

        public void setAttribute(String name, Object value) {
            if (value == null) {
                m_request.removeAttribute(name);
            } else {
                m_request.setAttribute(name, value);
            }
        }

        public void removeAttribute(String name) {
            m_request.removeAttribute(name);
        }

        public String getParameter(String name) {
            return m_request.getParameter(name);
        }

        public Enumeration getParameterNames() {
            return m_request.getParameterNames();
        }

        public String[] getParameterValues(String name) {
            return m_request.getParameterValues(name);
        }

        public Map getParameterMap() {
            return m_request.getParameterMap();
        }

        public Locale getLocale() {
            return m_request.getLocale();
        }

        public Enumeration getLocales() {
            return m_request.getLocales();
        }

        public String getContextPath() {
            return m_request.getContextPath();
        }

        public String getRemoteUser() {
            return m_request.getRemoteUser();
        }

        public Principal getUserPrincipal() {
            return m_request.getUserPrincipal();
        }

        public boolean isUserInRole(String role) {
            return m_request.isUserInRole(role);
        }

        public String getAuthType() {
            return m_request.getAuthType();
        }

        public boolean isSecure() {
            return m_request.isSecure();
        }

        public String getScheme() {
            return m_request.getScheme();
        }

        public String getServerName() {
            return m_request.getServerName();
        }

        public int getServerPort() {
            return m_request.getServerPort();
        }

        public HttpSession getSession() {
            return getSession(true);
        }

        public HttpSession getSession(boolean create) {
            final PortletSession session = m_request.getPortletSession(create);
            if (session == null) {
                return null;
            }
            // With a null servlet context, Spring's MockHttpSession creates a fresh empty
            // MockServletContext, so this session view's getServletContext is not the
            // application's context as in a container. Its creation time, last access time and max
            // inactive interval are also the mock's, not the portlet session's.
            return new MockHttpSession(null, session.getId()) {
                public Object getAttribute(String name) {
                    return session.getAttribute(name, PortletSession.APPLICATION_SCOPE);
                }

                public Enumeration getAttributeNames() {
                    return session.getAttributeNames(PortletSession.APPLICATION_SCOPE);
                }

                public void setAttribute(String name, Object value) {
                    if (value == null) {
                        removeAttribute(name);
                    } else {
                        session.setAttribute(name, value, PortletSession.APPLICATION_SCOPE);
                    }
                }

                public void removeAttribute(String name) {
                    session.removeAttribute(name, PortletSession.APPLICATION_SCOPE);
                }

                public void invalidate() {
                    session.invalidate();
                }
            };
        }

        public ServletInputStream getInputStream() {
            if (!(m_request instanceof ActionRequest)) {
                return super.getInputStream();
            }
            final InputStream in;
            try {
                in = ((ActionRequest) m_request).getPortletInputStream();
            } catch (IOException e) {
                throw new IllegalStateException(e.toString());
            }
            return new ServletInputStream() {
                public int read() throws IOException {
                    return in.read();
                }

                public int read(byte[] b, int off, int len) throws IOException {
                    return in.read(b, off, len);
                }
            };
        }

        public BufferedReader getReader() throws UnsupportedEncodingException {
            if (!(m_request instanceof ActionRequest)) {
                return super.getReader();
            }
            try {
                return ((ActionRequest) m_request).getReader();
            } catch (UnsupportedEncodingException e) {
                throw e;
            } catch (IOException e) {
                throw new IllegalStateException(e.toString());
            }
        }

        public String getHeader(String name) {
            // Only getHeader is forwarded, and it gives just the first value. getHeaders,
            // getHeaderNames, getIntHeader and getDateHeader see the mock's empty header set,
            // unlike a portlet container's view, where all header methods read the portlet
            // request's properties.
            return m_request.getProperty(name.toLowerCase());
        }

        public String getContentType() {
            return m_request instanceof ActionRequest ? ((ActionRequest) m_request).getContentType() : null;
        }

        public int getContentLength() {
            return m_request instanceof ActionRequest ? ((ActionRequest) m_request).getContentLength() : -1;
        }

        public String getCharacterEncoding() {
            return m_request instanceof ActionRequest ? ((ActionRequest) m_request).getCharacterEncoding() : null;
        }

        public String getServletPath() {
            String path = (String) getAttribute("javax.servlet.include.servlet_path");
            return path != null ? path : "";
        }

        public String getPathInfo() {
            return (String) getAttribute("javax.servlet.include.path_info");
        }

        public String getRequestURI() {
            String uri = (String) getAttribute("javax.servlet.include.request_uri");
            return uri != null ? uri : getContextPath() + getServletPath();
        }

        public String getQueryString() {
            return (String) getAttribute("javax.servlet.include.query_string");
        }
    }
}
