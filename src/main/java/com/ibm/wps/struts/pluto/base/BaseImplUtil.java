package com.ibm.wps.struts.pluto.base;

import com.ibm.wsspi.portletcontainer.portlet.PortletUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletContext;
import javax.portlet.PortletMode;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * The adapter between the portlet container and the framework: servlet
 * objects for portlet objects, the request and response wrappers, the portlet
 * objects of the current thread, and client facts for module and file search.
 */
public class BaseImplUtil {

    /** the release of this adapter layer (WpsStrutsUtil asks for at least 1) */
    private static final int BASE_RELEASE_NUMBER = 1;

    private static final String PORTLET_REQUEST = "javax.portlet.request";
    private static final String PORTLET_RESPONSE = "javax.portlet.response";
    private static final String ENCODING = "UTF-8";

    private static final ThreadLocal s_request = new ThreadLocal();
    private static final ThreadLocal s_response = new ThreadLocal();
    private static final ThreadLocal s_config = new ThreadLocal();

    // ---------------------------------------------------- servlet objects

    /**
     * @param portletContext the portlet context
     * @return the servlet context of the portlet application, from the container's public
     *         <code>getServletContext()</code> method of the portlet context
     */
    public static ServletContext getServletContext(PortletContext portletContext) {
        try {
            Method method = portletContext.getClass().getMethod("getServletContext", new Class[0]);
            method.setAccessible(true);
            return (ServletContext) method.invoke(portletContext, new Object[0]);
        } catch (Exception e) {
            throw new IllegalStateException("the portlet context " + portletContext.getClass().getName()
                + " gives no servlet context: " + e);
        }
    }

    /**
     * @param portletConfig the portlet config
     * @return a servlet config named after the portlet, with the portlet application's servlet
     *         context and the portlet's init parameters
     */
    public static ServletConfig getServletConfig(final PortletConfig portletConfig) {
        final ServletContext servletContext = getServletContext(portletConfig.getPortletContext());
        return new ServletConfig() {
            public String getServletName() {
                return portletConfig.getPortletName();
            }

            public ServletContext getServletContext() {
                return servletContext;
            }

            public String getInitParameter(String name) {
                return portletConfig.getInitParameter(name);
            }

            public Enumeration getInitParameterNames() {
                return portletConfig.getInitParameterNames();
            }
        };
    }

    /**
     * @param portletConfig the portlet config
     * @return the context path of the portlet application
     */
    public static String getContextRoot(PortletConfig portletConfig) {
        return getServletContext(portletConfig.getPortletContext()).getContextPath();
    }

    // ---------------------------------------------------- the current thread

    /**
     * Binds the request, response and config to the current thread.
     */
    public static void setup(PortletRequest request, PortletResponse response, PortletConfig config) {
        s_request.set(request);
        s_response.set(response);
        s_config.set(config);
    }

    /**
     * @return the portlet request bound to the current thread, or null
     */
    public static PortletRequest getCurrentPortletRequest() {
        return (PortletRequest) s_request.get();
    }

    /**
     * @return the portlet response bound to the current thread, or null
     */
    public static PortletResponse getCurrentPortletResponse() {
        return (PortletResponse) s_response.get();
    }

    /**
     * @param request a servlet request of the framework
     * @return the request itself when it is a portlet request, else its attribute
     *         <code>javax.portlet.request</code>, else the current thread's portlet request
     */
    public static PortletRequest getPortletRequest(HttpServletRequest request) {
        if (request instanceof PortletRequest) {
            return (PortletRequest) request;
        }
        PortletRequest portletRequest = null;
        if (request != null) {
            portletRequest = (PortletRequest) request.getAttribute(PORTLET_REQUEST);
        }
        return portletRequest != null ? portletRequest : getCurrentPortletRequest();
    }

    /**
     * @param request a servlet request of the framework
     * @return the request's attribute <code>javax.portlet.response</code>, else the current
     *         thread's portlet response
     */
    public static PortletResponse getPortletResponse(HttpServletRequest request) {
        PortletResponse portletResponse = null;
        if (request != null) {
            portletResponse = (PortletResponse) request.getAttribute(PORTLET_RESPONSE);
        }
        return portletResponse != null ? portletResponse : getCurrentPortletResponse();
    }

    // ---------------------------------------------------- wrappers

    /**
     * @param request a portlet request (may itself be a wrapper)
     * @return a new wrapper of the request: a servlet request, the same kind of portlet request
     *         (ActionRequest or RenderRequest) and an {@link IStrutsPortletRequestWrapper}
     */
    public static PortletRequest createPortletRequestWrapper(PortletRequest request) {
        if (request == null) {
            return null;
        }
        HttpServletRequest servletRequest;
        if (request instanceof HttpServletRequest) {
            servletRequest = (HttpServletRequest) request;
        } else {
            servletRequest = PortletUtils.createIncludedServletRequest(request);
        }
        if (request instanceof ActionRequest) {
            return new StrutsActionRequestWrapper(servletRequest, (ActionRequest) request);
        }
        return new StrutsRenderRequestWrapper(servletRequest, (RenderRequest) request);
    }

    /**
     * Wraps a portlet response and makes the wrapper the request's
     * <code>javax.portlet.response</code>, where {@link #getPortletResponse(HttpServletRequest)}
     * finds it.
     *
     * @param response the portlet response (an ActionResponse or a RenderResponse)
     * @param request its portlet request; may be null
     * @return a servlet response that is also the same kind of portlet response
     */
    public static PortletResponse wrapPortletResponse(PortletResponse response, PortletRequest request) {
        PortletResponse wrapper;
        if (response instanceof StrutsPortletResponseWrapper) {
            wrapper = response;
        } else if (response instanceof ActionResponse) {
            wrapper = new StrutsActionResponseWrapper(
                PortletUtils.getHttpServletResponse((ActionResponse) response), (ActionResponse) response);
        } else {
            wrapper = new StrutsRenderResponseWrapper(
                PortletUtils.getHttpServletResponse((RenderResponse) response), (RenderResponse) response);
        }
        if (request != null) {
            request.setAttribute(PORTLET_RESPONSE, wrapper);
        }
        return wrapper;
    }

    // ---------------------------------------------------- parameters

    /**
     * @param request a portlet request
     * @return the request's current parameters (name -> String[]), not escaped
     */
    public static Map getParameterMap(PortletRequest request) {
        if (request instanceof StrutsPortletRequestWrapper) {
            return ((StrutsPortletRequestWrapper) request).getRawParameterMap();
        }
        return new LinkedHashMap(request.getParameterMap());
    }

    /**
     * Replaces the parameters of a request wrapper. Only the framework's wrappers have
     * modifiable parameters; other requests are left as they are.
     *
     * @param request a portlet request
     * @param parameters name -> String[] (or String); null leaves the parameters unchanged
     */
    public static void setParameterMap(PortletRequest request, Map parameters) {
        if (parameters != null && request instanceof StrutsPortletRequestWrapper) {
            ((StrutsPortletRequestWrapper) request).setRawParameterMap(parameters);
        }
    }

    /**
     * Adds parameters to a request wrapper, replacing parameters of the same name. Only the
     * framework's wrappers have modifiable parameters; other requests are left as they are.
     *
     * @param request a portlet request
     * @param parameters name -> String or String[]; a null value adds nothing
     */
    public static void addParameters(PortletRequest request, Map parameters) {
        if (parameters != null && request instanceof StrutsPortletRequestWrapper) {
            ((StrutsPortletRequestWrapper) request).addRawParameters(parameters);
        }
    }

    // ---------------------------------------------------- encoding of Struts paths

    /**
     * @param path a Struts path, possibly with a query
     * @param request the portlet request
     * @return the path URL-encoded (UTF-8) for use as a single parameter value; "/" stays readable
     */
    public static String encode(String path, PortletRequest request) {
        if (path == null) {
            return null;
        }
        try {
            return URLEncoder.encode(path, ENCODING).replaceAll("%2F", "/").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /**
     * @param value an encoded Struts path, or a plain one
     * @param request the portlet request
     * @return the decoded path; a plain path comes back unchanged
     */
    public static String decode(String value, PortletRequest request) {
        if (value == null || value.indexOf('%') < 0) {
            return value;
        }
        try {
            // "+" is not taken for a space: encode never writes one for a space
            return URLDecoder.decode(value.replaceAll("\\+", "%2B"), ENCODING);
        } catch (IllegalArgumentException e) {
            // not an encoded value
            return value;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /**
     * @param request a portlet request
     * @param name a name
     * @return the name prefixed with the namespace of the current render response; the name
     *         itself when there is no namespace
     */
    public static String getEncodedName(PortletRequest request, String name) {
        String namescope = getNamescope(request);
        return namescope != null ? namescope + name : name;
    }

    /**
     * @return the release number of this adapter layer
     */
    public static int getBaseReleaseNumber() {
        return BASE_RELEASE_NUMBER;
    }

    // ---------------------------------------------------- modes and client facts

    /**
     * @param request a portlet request
     * @return the request's mode: the PortletMode constant for view, edit and help
     */
    public static PortletMode getPortletMode(PortletRequest request) {
        PortletMode mode = request.getPortletMode();
        if (mode == null) {
            return null;
        }
        if (PortletMode.VIEW.equals(mode)) {
            return PortletMode.VIEW;
        }
        if (PortletMode.EDIT.equals(mode)) {
            return PortletMode.EDIT;
        }
        if (PortletMode.HELP.equals(mode)) {
            return PortletMode.HELP;
        }
        return new PortletMode(mode.toString());
    }

    /**
     * @param request a portlet request
     * @return the markup of the response content type: html, wml, xhtml, else its subtype; null
     *         when there is no content type
     */
    public static String getMarkupName(PortletRequest request) {
        String contentType = request.getResponseContentType();
        if (contentType == null) {
            return null;
        }
        int semicolon = contentType.indexOf(';');
        if (semicolon >= 0) {
            contentType = contentType.substring(0, semicolon);
        }
        contentType = contentType.trim().toLowerCase();
        if (contentType.equals("text/html")) {
            return "html";
        }
        if (contentType.equals("text/vnd.wap.wml")) {
            return "wml";
        }
        if (contentType.equals("application/xhtml+xml")) {
            return "xhtml";
        }
        int slash = contentType.indexOf('/');
        return slash >= 0 ? contentType.substring(slash + 1) : contentType;
    }

    /**
     * @return the product of the client's user agent ("Product/Version (Model; ...)"), or null
     */
    public static String getManufacturer(PortletRequest request) {
        return parseUserAgent(request)[0];
    }

    /**
     * @return the version of the client's user agent ("Product/Version (Model; ...)"), or null
     */
    public static String getVersion(PortletRequest request) {
        return parseUserAgent(request)[1];
    }

    /**
     * @return the model of the client's user agent ("Product/Version (Model; ...)"), or null
     */
    public static String getModel(PortletRequest request) {
        return parseUserAgent(request)[2];
    }

    /**
     * @return { product, version, model } of the user-agent request property; null entries
     *         for missing parts
     */
    private static String[] parseUserAgent(PortletRequest request) {
        String[] result = new String[3];
        String userAgent = request.getProperty("user-agent");
        if (userAgent == null) {
            userAgent = request.getProperty("User-Agent");
        }
        if (userAgent == null) {
            return result;
        }
        String product = userAgent;
        int open = userAgent.indexOf('(');
        if (open >= 0) {
            product = userAgent.substring(0, open);
            int close = userAgent.indexOf(')', open);
            String comment = userAgent.substring(open + 1, close >= 0 ? close : userAgent.length());
            int semicolon = comment.indexOf(';');
            result[2] = emptyToNull(semicolon >= 0 ? comment.substring(0, semicolon) : comment);
        }
        product = product.trim();
        int space = product.indexOf(' ');
        if (space >= 0) {
            product = product.substring(0, space);
        }
        int slash = product.indexOf('/');
        if (slash >= 0) {
            result[0] = emptyToNull(product.substring(0, slash));
            result[1] = emptyToNull(product.substring(slash + 1));
        } else {
            result[0] = emptyToNull(product);
        }
        return result;
    }

    private static String emptyToNull(String value) {
        value = value.trim();
        return value.length() > 0 ? value : null;
    }

    /**
     * @param request a portlet request
     * @return the namespace of the current thread's render response, or null
     */
    public static String getNamescope(PortletRequest request) {
        return getNamescope(request, getCurrentPortletResponse());
    }

    /**
     * @param request a portlet request
     * @param response a portlet response
     * @return the namespace of the response when it is a render response, else null
     */
    public static String getNamescope(PortletRequest request, PortletResponse response) {
        if (response instanceof RenderResponse) {
            return ((RenderResponse) response).getNamespace();
        }
        return null;
    }

    /**
     * @return the server name of the request
     */
    public static String getHost(PortletRequest request) {
        return request.getServerName();
    }

    /**
     * @return the name of the portlet of the current thread, or null
     */
    public static String getConcretePortletName(PortletRequest request) {
        PortletConfig config = (PortletConfig) s_config.get();
        return config != null ? config.getPortletName() : null;
    }

    /**
     * @param request a servlet request of the framework
     * @return the common names of the user's groups, from the entry <code>groups</code> of the
     *         user information (names separated by ";"; of a distinguished name its
     *         <code>cn=</code> value); empty when there are none
     */
    public static String[] getCommonNameGroups(HttpServletRequest request) {
        ArrayList groups = new ArrayList();
        PortletRequest portletRequest = getPortletRequest(request);
        Map userInfo = portletRequest != null
            ? (Map) portletRequest.getAttribute(PortletRequest.USER_INFO) : null;
        Object value = userInfo != null ? userInfo.get("groups") : null;
        if (value != null) {
            StringTokenizer tokens = new StringTokenizer(value.toString(), ";");
            while (tokens.hasMoreTokens()) {
                String group = commonName(tokens.nextToken().trim());
                if (group.length() > 0) {
                    groups.add(group);
                }
            }
        }
        return (String[]) groups.toArray(new String[groups.size()]);
    }

    private static String commonName(String name) {
        StringTokenizer parts = new StringTokenizer(name, ",");
        while (parts.hasMoreTokens()) {
            String part = parts.nextToken().trim();
            if (part.regionMatches(true, 0, "cn=", 0, 3)) {
                return part.substring(3).trim();
            }
        }
        return name;
    }

    /**
     * @param request a servlet request of the framework
     * @return the content length of the action request behind the request, else the request's own
     */
    public static int getProxiedContentLength(HttpServletRequest request) {
        PortletRequest portletRequest = getPortletRequest(request);
        if (portletRequest instanceof ActionRequest) {
            return ((ActionRequest) portletRequest).getContentLength();
        }
        return request.getContentLength();
    }

    // ---------------------------------------------------- search paths and files

    /**
     * @param searchPath a comma separated list of tokens; may be null
     * @return the trimmed tokens, or null for a null search path
     */
    public static ArrayList parseSearchPath(String searchPath) {
        if (searchPath == null) {
            return null;
        }
        ArrayList tokens = new ArrayList();
        StringTokenizer tokenizer = new StringTokenizer(searchPath, ",");
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken().trim();
            if (token.length() > 0) {
                tokens.add(token);
            }
        }
        return tokens;
    }

    /**
     * @return the path when it exists in the portlet context, else null
     */
    public static String findFile(String path, RenderRequest request, PortletContext context) {
        return exists(context, path) ? path : null;
    }

    /**
     * @param path a context-relative path
     * @param request the render request, source of the client facts
     * @param context the portlet context
     * @param searchPath the parsed search path
     * @param modeMappings PortletMode -> label
     * @return the most specific variant of the path for the client (see
     *         {@link ClientPathDispenser}), else the path itself, that exists in the portlet
     *         context; null when none exists
     */
    public static String findFile(String path, RenderRequest request, PortletContext context,
            ArrayList searchPath, HashMap modeMappings) {
        ClientPathDispenser candidates =
            new ClientPathDispenser(searchPath, getPortletMode(request), request, path, modeMappings);
        while (candidates.hasNext()) {
            String candidate = (String) candidates.next();
            if (exists(context, candidate)) {
                return candidate;
            }
        }
        return findFile(path, request, context);
    }

    /**
     * @param context the portlet context
     * @param path a context-relative path, possibly with a query
     * @return true when the resource exists in the portlet context
     */
    public static boolean exists(PortletContext context, String path) {
        if (path == null) {
            return false;
        }
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        InputStream in = context.getResourceAsStream(path);
        if (in == null) {
            return false;
        }
        try {
            in.close();
        } catch (IOException e) {
            // the resource exists all the same
        }
        return true;
    }

    /**
     * @param servletContext the servlet context of the application
     * @return the welcome files of /WEB-INF/web.xml, in their order; null when web.xml cannot
     *         be read
     */
    public static Vector getWelcomeFileList(ServletContext servletContext) {
        InputStream in = servletContext.getResourceAsStream("/WEB-INF/web.xml");
        if (in == null) {
            return null;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setValidating(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // no DTD is fetched
            builder.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            Document document = builder.parse(in);
            NodeList files = document.getElementsByTagName("welcome-file");
            Vector welcomeFiles = new Vector();
            for (int i = 0; i < files.getLength(); i++) {
                String file = files.item(i).getTextContent().trim();
                if (file.length() > 0) {
                    welcomeFiles.add(file);
                }
            }
            return welcomeFiles;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing more to read
            }
        }
    }
}
