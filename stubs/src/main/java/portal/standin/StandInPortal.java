// Stands in for the portal and its portlet container (a program built on spring-test's mock objects).
package portal.standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import javax.portlet.Portlet;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletRequest;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.WindowState;
import javax.servlet.ServletContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.tiles.ComponentContext;
import org.apache.struts.upload.FormFile;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.mock.web.MockServletContext;
import org.springframework.mock.web.portlet.MockActionRequest;
import org.springframework.mock.web.portlet.MockActionResponse;
import org.springframework.mock.web.portlet.MockPortalContext;
import org.springframework.mock.web.portlet.MockPortletConfig;
import org.springframework.mock.web.portlet.MockPortletContext;
import org.springframework.mock.web.portlet.MockPortletPreferences;
import org.springframework.mock.web.portlet.MockPortletRequest;
import org.springframework.mock.web.portlet.MockPortletSession;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Stands in for the portal and its portlet container: runs the portlets of a web application
 * folder (its WEB-INF/portlet.xml) and serves them request lines read from standard input.
 * <pre>
 *   render [options] [name=value ...]
 *   action [options] name=value ...      (a value @file uploads that file as multipart/form-data)
 *   quit
 * options: @portlet-name --mode=edit --state=maximized --locale=de --user=name --groups=a;b
 * </pre>
 * Mode and window state stay with the portlet window, user, groups and locale with the user, until
 * an option (or an action response) changes them. A render line without parameters keeps the
 * window's render parameters, as a page reload does. For an upload, the {@code spf_} parameters
 * travel in the action URL (request parameters), the other fields and the files in the body.
 * JSPs are not run: their include prints {@code [include /path.jsp]} and the request attributes
 * the page would show (form beans with their fields, message keys, the application's own values;
 * not the container's or the framework's internal ones).
 */
public class StandInPortal {

    /** Attribute store and files of the web application, shared by both contexts. */
    private final MockServletContext servletContext;

    private final StandInPortletContext portletContext;

    private final MockPortalContext portalContext;

    private final List windows = new ArrayList();

    private final PrintStream out;

    private Locale userLocale = Locale.ENGLISH;

    private String user;

    private String groups;

    /** One portlet window: the portlet and what the portal keeps for it during the run. */
    private static class Window {
        String name;
        String className;
        Portlet portlet;
        MockPortletConfig config;
        MockPortletSession session;
        /**
         * Preferences live only in this object for the run and nothing is persisted, unlike a
         * portal, which keeps stored preferences across sessions.
         */
        MockPortletPreferences preferences = new MockPortletPreferences();
        List locales = new ArrayList();
        PortletMode mode = PortletMode.VIEW;
        WindowState state = WindowState.NORMAL;
        Map renderParameters = new HashMap();
        String unavailable;
    }

    /**
     * Starts the portlets of the web application in that folder.
     */
    public StandInPortal(File folder, PrintStream out) throws Exception {
        this.out = out;
        String base = "file:" + folder.getCanonicalPath();
        String contextPath = "/" + folder.getCanonicalFile().getName();
        servletContext = new MockServletContext(base, new DefaultResourceLoader()) {
            public String getMimeType(String path) {
                return URLConnection.guessContentTypeFromName(path);
            }
        };
        servletContext.setContextPath(contextPath);
        servletContext.setServletContextName(contextPath.substring(1));
        // Only the context-param entries of web.xml are read; its servlets, filters and listeners
        // are never started, as a servlet container would start them.
        File webXml = new File(folder, "WEB-INF/web.xml");
        if (webXml.exists()) {
            Element webApp = parse(webXml);
            for (Iterator it = children(webApp, "context-param").iterator(); it.hasNext();) {
                Element param = (Element) it.next();
                servletContext.addInitParameter(text(param, "param-name"), text(param, "param-value"));
            }
        }
        portletContext = new StandInPortletContext(base);
        portletContext.setPortletContextName(servletContext.getServletContextName());
        portalContext = new MockPortalContext(
                Arrays.asList(new PortletMode[] {PortletMode.VIEW, PortletMode.EDIT, PortletMode.HELP,
                        new PortletMode("config")}),
                Arrays.asList(new WindowState[] {WindowState.NORMAL, WindowState.MAXIMIZED,
                        WindowState.MINIMIZED}));

        Element app = parse(new File(folder, "WEB-INF/portlet.xml"));
        for (Iterator it = children(app, "portlet").iterator(); it.hasNext();) {
            windows.add(createWindow((Element) it.next()));
        }
        for (Iterator it = windows.iterator(); it.hasNext();) {
            Window window = (Window) it.next();
            try {
                window.portlet = (Portlet) Class.forName(window.className, true, loader()).newInstance();
                window.portlet.init(window.config);
            } catch (Throwable t) {
                t.printStackTrace();
                window.unavailable = describe(t);
                out.println("[error init " + window.name + ": " + window.unavailable + "]");
            }
        }
    }

    private Window createWindow(Element p) {
        final Window window = new Window();
        window.name = text(p, "portlet-name");
        window.className = text(p, "portlet-class");
        final String bundleName = text(p, "resource-bundle");
        Element info = child(p, "portlet-info");
        final Object[][] titles = info == null ? new Object[0][] : new Object[][] {
            {"javax.portlet.title", orEmpty(text(info, "title"))},
            {"javax.portlet.short-title", orEmpty(text(info, "short-title"))},
            {"javax.portlet.keywords", orEmpty(text(info, "keywords"))}};
        window.config = new MockPortletConfig(portletContext, window.name) {
            public ResourceBundle getResourceBundle(Locale locale) {
                if (bundleName != null) {
                    try {
                        return ResourceBundle.getBundle(bundleName, locale, loader());
                    } catch (MissingResourceException e) {
                        // fall back to the portlet-info titles
                    }
                }
                return new ListResourceBundle() {
                    protected Object[][] getContents() {
                        return titles.length > 0 ? titles
                                : new Object[][] {{"javax.portlet.title", window.name}};
                    }
                };
            }
        };
        for (Iterator it = children(p, "init-param").iterator(); it.hasNext();) {
            Element param = (Element) it.next();
            window.config.addInitParameter(text(param, "name"), text(param, "value"));
        }
        for (Iterator it = children(p, "supported-locale").iterator(); it.hasNext();) {
            window.locales.add(locale(((Element) it.next()).getTextContent().trim()));
        }
        Element prefs = child(p, "portlet-preferences");
        if (prefs != null) {
            for (Iterator it = children(prefs, "preference").iterator(); it.hasNext();) {
                Element pref = (Element) it.next();
                List values = new ArrayList();
                for (Iterator v = children(pref, "value").iterator(); v.hasNext();) {
                    values.add(((Element) v.next()).getTextContent().trim());
                }
                try {
                    window.preferences.setValues(text(pref, "name"), (String[]) values.toArray(new String[0]));
                } catch (javax.portlet.ReadOnlyException e) {
                    throw new IllegalStateException(e.toString());
                }
                window.preferences.setReadOnly(text(pref, "name"), "true".equals(text(pref, "read-only")));
            }
        }
        // Each window gets its own portlet session with no timeout, so portlets of one application
        // do not share APPLICATION_SCOPE attributes. In a portal, a user's session is shared by
        // all portlets of the web application.
        window.session = new MockPortletSession(portletContext);
        return window;
    }

    /**
     * Reads request lines until {@code quit} or the end of input, then destroys the portlets.
     */
    public void run(Reader in) throws IOException {
        BufferedReader reader = new BufferedReader(in);
        String line;
        while ((line = reader.readLine()) != null && request(line)) {
            // next line
        }
        destroy();
    }

    /** Calls destroy on every portlet that was started. */
    public void destroy() {
        for (Iterator it = windows.iterator(); it.hasNext();) {
            Window window = (Window) it.next();
            if (window.unavailable == null) {
                try {
                    window.portlet.destroy();
                } catch (Throwable t) {
                    out.println("[error destroy " + window.name + ": " + describe(t) + "]");
                }
            }
        }
    }

    /**
     * Serves one request line and prints its result.
     *
     * @return false for {@code quit}
     */
    public boolean request(String line) {
        List tokens = tokenize(line);
        if (tokens.isEmpty() || ((String) tokens.get(0)).startsWith("#")) {
            return true;
        }
        String kind = (String) tokens.get(0);
        if ("quit".equals(kind)) {
            return false;
        }
        if (!"render".equals(kind) && !"action".equals(kind)) {
            out.println("[error unknown request: " + line + "]");
            return true;
        }
        Window window = windows.isEmpty() ? null : (Window) windows.get(0);
        PortletMode mode = null;
        WindowState state = null;
        Map parameters = new LinkedHashMap();
        for (Iterator it = tokens.subList(1, tokens.size()).iterator(); it.hasNext();) {
            String token = (String) it.next();
            if (token.startsWith("@")) {
                window = null;
                for (Iterator w = windows.iterator(); w.hasNext();) {
                    Window candidate = (Window) w.next();
                    if (candidate.name.equals(token.substring(1))) {
                        window = candidate;
                    }
                }
            } else if (token.startsWith("--mode=")) {
                mode = mode(token.substring(7));
            } else if (token.startsWith("--state=")) {
                state = new WindowState(token.substring(8));
            } else if (token.startsWith("--locale=")) {
                userLocale = locale(token.substring(9));
            } else if (token.startsWith("--user=")) {
                user = token.substring(7);
            } else if (token.startsWith("--groups=")) {
                groups = token.substring(9);
            } else {
                int eq = token.indexOf('=');
                String name = eq < 0 ? token : token.substring(0, eq);
                String value = eq < 0 ? "" : token.substring(eq + 1);
                List values = (List) parameters.get(name);
                if (values == null) {
                    parameters.put(name, values = new ArrayList());
                }
                values.add(value);
            }
        }
        if (window == null) {
            out.println("[error no such portlet: " + line + "]");
            return true;
        }
        window.mode = mode != null ? mode : window.mode;
        window.state = state != null ? state : window.state;
        if (window.unavailable != null) {
            out.println("[error " + window.name + " unavailable: " + window.unavailable + "]");
            return true;
        }
        if ("action".equals(kind)) {
            if (!action(window, parameters)) {
                return true;
            }
        } else if (!parameters.isEmpty()) {
            window.renderParameters = toArrays(parameters);
        }
        render(window);
        return true;
    }

    /** Runs processAction; false when no render is to follow (redirect or error). */
    private boolean action(Window window, Map parameters) {
        MockActionRequest request = new MockActionRequest(portalContext, portletContext);
        MockActionResponse response = new MockActionResponse(portalContext);
        setup(window, request);
        boolean upload = false;
        for (Iterator it = parameters.values().iterator(); it.hasNext();) {
            for (Iterator v = ((List) it.next()).iterator(); v.hasNext();) {
                upload |= ((String) v.next()).startsWith("@");
            }
        }
        try {
            if (upload) {
                Map fields = new LinkedHashMap();
                for (Iterator it = parameters.entrySet().iterator(); it.hasNext();) {
                    Map.Entry entry = (Map.Entry) it.next();
                    if (((String) entry.getKey()).startsWith("spf_")) {
                        request.setParameter((String) entry.getKey(),
                                (String[]) ((List) entry.getValue()).toArray(new String[0]));
                    } else {
                        fields.put(entry.getKey(), entry.getValue());
                    }
                }
                String boundary = "----StandInPortalBoundary" + System.nanoTime();
                byte[] body = multipartBody(fields, boundary);
                request.setContent(body);
                request.setContentType("multipart/form-data; boundary=" + boundary);
                request.setCharacterEncoding("UTF-8");
                // the HTTP headers, which a portlet request shows as its properties
                request.setProperty("content-type", request.getContentType());
                request.setProperty("content-length", String.valueOf(body.length));
            } else {
                request.setParameters(toArrays(parameters));
            }
            window.portlet.processAction(request, response);
        } catch (Throwable t) {
            t.printStackTrace();
            out.println("[error action " + window.name + ": " + describe(t) + "]");
            return false;
        } finally {
            window.session.setNew(false);
        }
        if (response.getRedirectedUrl() != null) {
            out.println("[redirect " + response.getRedirectedUrl() + "]");
            return false;
        }
        if (response.getPortletMode() != null) {
            window.mode = response.getPortletMode();
        }
        if (response.getWindowState() != null) {
            window.state = response.getWindowState();
        }
        window.renderParameters = new HashMap(response.getRenderParameterMap());
        return true;
    }

    /** Runs render and prints its output. */
    private void render(Window window) {
        MockRenderRequest request = new MockRenderRequest(portalContext, portletContext);
        final String namespace = "PC_" + window.name.replaceAll("\\W", "_") + "_";
        MockRenderResponse response = new MockRenderResponse(portalContext) {
            public String getNamespace() {
                return namespace;
            }
        };
        response.setCharacterEncoding("UTF-8");
        setup(window, request);
        request.setParameters(window.renderParameters);
        out.println("[render " + window.name + " " + window.mode + " " + window.state + "]");
        Throwable error = null;
        try {
            window.portlet.render(request, response);
        } catch (Throwable t) {
            t.printStackTrace();
            error = t;
        } finally {
            window.session.setNew(false);
        }
        try {
            String content = response.getContentAsString();
            out.print(content);
            if (content.length() > 0 && !content.endsWith("\n")) {
                out.println();
            }
        } catch (IOException e) {
            error = e;
        }
        if (error != null) {
            out.println("[error render " + window.name + ": " + describe(error) + "]");
        }
        out.flush();
    }

    /** What every request of the window carries: mode, state, user, locale, session, preferences. */
    private void setup(Window window, MockPortletRequest request) {
        request.setContextPath(servletContext.getContextPath());
        request.setPortletMode(window.mode);
        request.setWindowState(window.state);
        request.setSession(window.session);
        request.setPreferences(window.preferences);
        request.addPreferredLocale(supportedLocale(window));
        if (user != null) {
            request.setRemoteUser(user);
            final String name = user;
            request.setUserPrincipal(new java.security.Principal() {
                public String getName() {
                    return name;
                }
            });
        }
        // No roles are ever set on the mock request, so isUserInRole is false for every role
        // whatever --user or --groups say. The groups text reaches the portlet only as the one
        // USER_INFO entry "groups", unsplit.
        if (user != null || groups != null) {
            Map info = new HashMap();
            if (groups != null) {
                info.put("groups", groups);
            }
            request.setAttribute(PortletRequest.USER_INFO, info);
        }
    }

    /** The user's locale when the portlet supports it (or its language), else the portlet's first. */
    private Locale supportedLocale(Window window) {
        if (window.locales.isEmpty() || window.locales.contains(userLocale)) {
            return userLocale;
        }
        for (Iterator it = window.locales.iterator(); it.hasNext();) {
            Locale locale = (Locale) it.next();
            if (locale.getLanguage().equals(userLocale.getLanguage())) {
                return locale;
            }
        }
        return (Locale) window.locales.get(0);
    }

    private byte[] multipartBody(Map fields, String boundary) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Iterator it = fields.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            for (Iterator v = ((List) entry.getValue()).iterator(); v.hasNext();) {
                String value = (String) v.next();
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                        + entry.getKey() + "\"").getBytes("UTF-8"));
                if (value.startsWith("@")) {
                    File file = new File(value.substring(1));
                    if (!file.exists()) {
                        file = new File(servletContext.getRealPath("/"), value.substring(1));
                    }
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    body.write(("; filename=\"" + file.getName() + "\"\r\nContent-Type: "
                            + (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes("UTF-8"));
                    body.write(Files.readAllBytes(file.toPath()));
                } else {
                    body.write(("\r\n\r\n" + value).getBytes("UTF-8"));
                }
                body.write("\r\n".getBytes("UTF-8"));
            }
        }
        body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        return body.toByteArray();
    }

    /**
     * The portlet context over the web application folder: files, attributes and init parameters
     * are the servlet context's, and its request dispatcher is the stand-in's.
     */
    public class StandInPortletContext extends MockPortletContext {

        StandInPortletContext(String base) {
            super(base, new DefaultResourceLoader());
        }

        /** The servlet context of the web application (the framework calls this by reflection). */
        public ServletContext getServletContext() {
            return servletContext;
        }

        public PortletRequestDispatcher getRequestDispatcher(String path) {
            String file = path.indexOf('?') < 0 ? path : path.substring(0, path.indexOf('?'));
            // Only a path naming an existing file gets a dispatcher. A path that web.xml maps to a
            // servlet, such as an extension mapping, gets null here, where a container would
            // dispatch to that servlet.
            if (!path.startsWith("/") || servletContext.getRealPath(file) == null
                    || !new File(servletContext.getRealPath(file)).isFile()) {
                return null;
            }
            return new Dispatcher(path, file);
        }

        /**
         * Always null, so no servlet can be included by name, whereas a portlet container returns
         * a dispatcher for a servlet the application declares.
         */
        public PortletRequestDispatcher getNamedDispatcher(String name) {
            return null;
        }

        public InputStream getResourceAsStream(String path) {
            return servletContext.getResourceAsStream(path);
        }

        public URL getResource(String path) throws java.net.MalformedURLException {
            return servletContext.getResource(path);
        }

        public Set getResourcePaths(String path) {
            return servletContext.getResourcePaths(path);
        }

        public String getRealPath(String path) {
            return servletContext.getRealPath(path);
        }

        public String getMimeType(String file) {
            return servletContext.getMimeType(file);
        }

        public Object getAttribute(String name) {
            return servletContext.getAttribute(name);
        }

        public Enumeration getAttributeNames() {
            return servletContext.getAttributeNames();
        }

        public void setAttribute(String name, Object value) {
            servletContext.setAttribute(name, value);
        }

        public void removeAttribute(String name) {
            servletContext.removeAttribute(name);
        }

        public String getInitParameter(String name) {
            return servletContext.getInitParameter(name);
        }

        public Enumeration getInitParameterNames() {
            return servletContext.getInitParameterNames();
        }
    }

    /**
     * Includes a file into any RenderResponse: a static file's bytes, or for a JSP (which only a
     * servlet container could run) a line naming it and the request attributes the page receives.
     */
    private class Dispatcher implements PortletRequestDispatcher {
        private final String path;

        private final String file;

        Dispatcher(String path, String file) {
            this.path = path;
            this.file = file;
        }

        public void include(RenderRequest request, RenderResponse response) throws PortletException, IOException {
            String lower = file.toLowerCase();
            if (!lower.endsWith(".jsp") && !lower.endsWith(".jspf") && !lower.endsWith(".jspx")) {
                byte[] bytes = Files.readAllBytes(new File(servletContext.getRealPath(file)).toPath());
                try {
                    OutputStream stream = response.getPortletOutputStream();
                    stream.write(bytes);
                    stream.flush();
                } catch (IllegalStateException e) {
                    String charset = response.getCharacterEncoding();
                    response.getWriter().write(new String(bytes, charset == null ? "ISO-8859-1" : charset));
                    response.getWriter().flush();
                }
                return;
            }
            PrintWriter writer = response.getWriter();
            writer.println("[include " + path + "]");
            Map attributes = new TreeMap();
            for (Enumeration names = request.getAttributeNames(); names.hasMoreElements();) {
                String name = (String) names.nextElement();
                attributes.put(name, request.getAttribute(name));
            }
            for (Iterator it = attributes.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                String shown = show(entry.getValue());
                if (shown != null && (!hidden((String) entry.getKey(), INTERNAL_NAMES)
                        || entry.getValue() instanceof ActionForm || entry.getValue() instanceof ActionMessages
                        || entry.getValue() instanceof ComponentContext)) {
                    writer.println("  " + entry.getKey() + " = " + shown);
                }
            }
            PortletSession session = request.getPortletSession(false);
            if (session != null) {
                attributes.clear();
                for (Enumeration names = session.getAttributeNames(PortletSession.APPLICATION_SCOPE);
                        names.hasMoreElements();) {
                    String name = (String) names.nextElement();
                    attributes.put(name, session.getAttribute(name, PortletSession.APPLICATION_SCOPE));
                }
                for (Iterator it = attributes.entrySet().iterator(); it.hasNext();) {
                    Map.Entry entry = (Map.Entry) it.next();
                    if (entry.getValue() instanceof ActionForm) {
                        writer.println("  session " + entry.getKey() + " = " + show(entry.getValue()));
                    }
                }
            }
            writer.flush();
        }
    }

    /**
     * What a page would show of an attribute value: a form bean's fields, the keys of messages,
     * a Tiles component context's attributes, plain values and the application's own objects;
     * null for the containers' and frameworks' objects.
     */
    static String show(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof ActionForm) {
            try {
                Map fields = new TreeMap(PropertyUtils.describe(value));
                fields.keySet().removeAll(Arrays.asList(new String[] {"class", "servletWrapper",
                        "multipartRequestHandler", "dynaClass", "map"}));
                StringBuffer text = new StringBuffer(value.getClass().getName()).append(" {");
                for (Iterator it = fields.entrySet().iterator(); it.hasNext();) {
                    Map.Entry field = (Map.Entry) it.next();
                    text.append(field.getKey()).append('=').append(showField(field.getValue()));
                    text.append(it.hasNext() ? ", " : "");
                }
                return text.append('}').toString();
            } catch (Exception e) {
                return value.toString();
            }
        }
        if (value instanceof ActionMessages) {
            ActionMessages messages = (ActionMessages) value;
            List keys = new ArrayList();
            for (Iterator p = messages.properties(); p.hasNext();) {
                String property = (String) p.next();
                for (Iterator m = messages.get(property); m.hasNext();) {
                    String key = ((ActionMessage) m.next()).getKey();
                    keys.add(property.startsWith("org.apache.struts.action.GLOBAL_") ? key : property + ":" + key);
                }
            }
            return keys.toString();
        }
        if (value instanceof ComponentContext) {
            Map attributes = new TreeMap();
            ComponentContext context = (ComponentContext) value;
            for (Iterator it = context.getAttributeNames(); it.hasNext();) {
                String name = (String) it.next();
                attributes.put(name, context.getAttribute(name));
            }
            return "Tiles context " + attributes;
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof Character) {
            return value.toString();
        }
        return hidden(value.getClass().getName(), INTERNAL_TYPES) ? null : value.toString();
    }

    /** Packages of the containers' and frameworks' objects, which a page does not show. */
    private static final String[] INTERNAL_TYPES = {"java.", "javax.", "com.sun.", "sun.", "org.apache.",
        "org.springframework.", "com.ibm.", "portal.standin."};

    /** Names of the container's and the framework's own request attributes. */
    private static final String[] INTERNAL_NAMES = {"javax.", "org.apache.struts.", "com.ibm.", "spf_",
        "StrutsView", "WpsStruts"};

    private static boolean hidden(String name, String[] prefixes) {
        for (int i = 0; i < prefixes.length; i++) {
            if (name.startsWith(prefixes[i])) {
                return true;
            }
        }
        return false;
    }

    private static String showField(Object value) {
        if (value instanceof FormFile) {
            FormFile file = (FormFile) value;
            return file.getFileName() + " (" + file.getFileSize() + " bytes)";
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value).toString();
        }
        return String.valueOf(value);
    }

    private static String describe(Throwable t) {
        StringBuffer text = new StringBuffer(t.toString());
        for (int depth = 0; depth < 5; depth++) {
            Throwable cause = t instanceof javax.servlet.ServletException
                    ? ((javax.servlet.ServletException) t).getRootCause() : t.getCause();
            if (cause == null || cause == t) {
                break;
            }
            text.append("; caused by ").append(cause);
            t = cause;
        }
        return text.toString();
    }

    private static Map toArrays(Map parameters) {
        Map map = new LinkedHashMap();
        for (Iterator it = parameters.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            map.put(entry.getKey(), ((List) entry.getValue()).toArray(new String[0]));
        }
        return map;
    }

    private static PortletMode mode(String name) {
        PortletMode mode = new PortletMode(name);
        PortletMode[] known = {PortletMode.VIEW, PortletMode.EDIT, PortletMode.HELP};
        for (int i = 0; i < known.length; i++) {
            if (known[i].equals(mode)) {
                return known[i];
            }
        }
        return mode;
    }

    private static Locale locale(String text) {
        String[] parts = text.split("[_-]");
        return new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
    }

    /** Splits a line at blanks; double quotes keep blanks in a token. */
    private static List tokenize(String line) {
        List tokens = new ArrayList();
        StringBuffer token = null;
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                quoted = !quoted;
                token = token == null ? new StringBuffer() : token;
            } else if (Character.isWhitespace(c) && !quoted) {
                if (token != null) {
                    tokens.add(token.toString());
                }
                token = null;
            } else {
                token = token == null ? new StringBuffer() : token;
                token.append(c);
            }
        }
        if (token != null) {
            tokens.add(token.toString());
        }
        return tokens;
    }

    private static ClassLoader loader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : StandInPortal.class.getClassLoader();
    }

    private static Element parse(File file) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        // DTDs are not fetched (no network): every external entity reads as empty
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        Document document = builder.parse(file);
        return document.getDocumentElement();
    }

    private static List children(Element parent, String name) {
        List list = new ArrayList();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            String nodeName = node.getNodeName();
            if (node instanceof Element && nodeName.substring(nodeName.indexOf(':') + 1).equals(name)) {
                list.add(node);
            }
        }
        return list;
    }

    private static Element child(Element parent, String name) {
        List list = children(parent, name);
        return list.isEmpty() ? null : (Element) list.get(0);
    }

    private static String text(Element parent, String name) {
        Element child = child(parent, name);
        return child == null ? null : child.getTextContent().trim();
    }

    private static String orEmpty(String text) {
        return text == null ? "" : text;
    }

    /**
     * Runs the web application in the folder named by the argument (default {@code example}) on
     * the request lines of standard input.
     */
    public static void main(String[] args) throws Exception {
        File folder = new File(args.length > 0 ? args[0] : "example");
        StandInPortal portal = new StandInPortal(folder, System.out);
        portal.run(new InputStreamReader(System.in, "UTF-8"));
    }
}
