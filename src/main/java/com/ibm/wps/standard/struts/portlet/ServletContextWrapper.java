package com.ibm.wps.standard.struts.portlet;

import com.ibm.wps.portlets.struts.logging.WpsStrutsTraceLogger;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import javax.portlet.PortletConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

/**
 * Wraps a servlet context and keeps the attributes set through it in a
 * namespace prefixed with the portlet name.
 */
public class ServletContextWrapper implements ServletContext {
    private static final String COPYRIGHT =
        "Licensed Materials - Property of Example Corp., 0000-A00, "
            + "(C) Copyright Example Corp. - All Rights reserved.";

    // ========================================================
    // Instance variables.

    /** The underlying servlet context. */
    private ServletContext m_servletContext;

    /** 
     * A String that is used as a prefix to be applied to attribute names, to
     * ensure they are unique per portlet.
     */
    private String m_prefix;

    /**
     * This logger must stay declared above the static block: static initializers run in source
     * order, and the catch clauses below use it.
     */
    private static WpsStrutsTraceLogger s_traceLogger = new WpsStrutsTraceLogger(ServletContextWrapper.class);
    
    /*
     * Get methods that may or may not be present in the version of servlet
     * jar file that we compiled against.
     */
    private static Method s_servletContext_getServletContextName = null;
    private static Method s_servletContext_getResourcePaths = null;
    static {
        
        // Each method is looked up once, when the class loads. If a lookup fails, its field stays
        // null, and the matching wrapper method returns its default instead of calling through.
        Class servletContextClass = ServletContext.class;
        try {
            s_servletContext_getServletContextName = servletContextClass.getMethod("getServletContextName");
        } catch (Exception e) {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "static", "could not get ServletContext.getServletContextName method");
            }
        }
        try {
            s_servletContext_getResourcePaths = servletContextClass.getMethod("getResourcePaths", new Class[]{String.class});
        } catch (Exception e) {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "static", "could not get ServletContext.getResourcePaths method");
            }            
        }
    }
    
    // ========================================================
    // Constructors.

    /**
     * Construct a new wrapper around the specified servlet context.
     *
     * @param servletContext The ServletContext to wrap
     * @param config A PortletConfig for this Portlet, used to obtain the Portlet name.
     */
    public ServletContextWrapper(ServletContext servletContext, PortletConfig config) {
        String methodName = "ServletContextWrapper";
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
        }
        m_servletContext = servletContext;
        // The prefix is fixed for the wrapper's lifetime and is prepended with no separator. For
        // example, portlet name "MyPortlet" and key "foo" are stored as "MyPortletfoo". The config
        // must be non-null.
        m_prefix = this.getUniquePrefix(config);
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "unique prefix is " + m_prefix);
            s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
        }
    } 

    // ========================================================
    // Public methods.

    /**
     * Return the servlet context attribute with the specified name, if any;
     * otherwise return <code>null</code>.
     *
     * @param name Name of the requested attribute
     * 
     * @return The attribute stored under the prefixed name, if found.
     * Otherwise, unless the name starts with <code>org.apache.struts</code>,
     * the attribute stored under the plain name.  If a value is not found,
     * null is returned instead.
     */
    @Override
    public Object getAttribute(String name) {
        
        String methodName = "ServletContextWrapper.getAttribute";
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "get attribute " + name);
        }
        
        // The prefixed name is tried first, so this portlet's own value shadows an unprefixed
        // attribute of the same name.
        Object obj = m_servletContext.getAttribute(m_prefix + name);
        
        if (obj == null) {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "did not find attribute in prefixed namespace " + name);
            }
            // Names starting with org.apache.struts never fall back. A portlet without its own
            // Struts attribute gets null rather than a value stored unprefixed in the shared
            // context.
            if (!name.startsWith("org.apache.struts")) {
                /*
                 * Fall back to try to look for non-prefixed attribute.
                 */
                obj = m_servletContext.getAttribute(name);
            }
        } else {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "found attribute " + m_prefix + name);
            }
        }
            
        // The value's toString is called only when tracing is on.
        if (obj != null) {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, obj.toString());
            }
        }
        
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
        }
        return (obj);
    }

    /**
     * Return an enumeration of the names of servlet context attributes.
     * 
     * @return The returned enumeration contains the names, with the prefix
     *         removed, of the servlet context attributes stored under this
     *         wrapper's prefix.  The enumeration does not include the
     *         non-prefixed servlet context attributes.
     */
    @Override
    public Enumeration getAttributeNames() {
        String methodName = "ServletContextWrapper.getAttributeNames";
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
        }
        /*
         * We cannot just return the enumeration from the underlying servlet
         * context, since we may have prefixed some servlet context attributes.
         */
        Hashtable attributes = new Hashtable();
        // Only names starting with the prefix are listed, so unprefixed attributes that
        // getAttribute can still return through the fallback do not appear. Each entry is keyed by
        // its full name, so every stored attribute appears once.
        Enumeration attNames = m_servletContext.getAttributeNames();
        while (attNames.hasMoreElements()) {
            String attName = (String)attNames.nextElement();
            if (attName.startsWith(m_prefix)) {
                String strippedAttName = attName.substring(m_prefix.length());
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "add attribute name " + strippedAttName);
                }
                attributes.put(attName, strippedAttName);
            }
        }
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
        }
        // The enumeration reads a private copy taken during this call. Later changes to the
        // servlet context are not reflected in it.
        return (attributes.elements());
    }

    /**
     * Return a servlet context of another web application.
     * @param uripath serverRoot including context root (e.g. /rootContext/someContext)
     * @return Calls method on original ServletContext object.
     */
    @Override
    public ServletContext getContext(String uripath) {
        // The returned context is not wrapped, so attribute names used on it are not prefixed.
        return m_servletContext.getContext(uripath);
    }

    /**
     * @return Calls method on original ServletContext object.
     */
    @Override
    public String getContextPath() {
        return m_servletContext.getContextPath();
    }

    /**
     * @param name
     * @return Calls method on original ServletContext object.
     */
    @Override
    public String getInitParameter(String name) {
        return m_servletContext.getInitParameter(name);
    }

    /**
     * @return Calls method on original ServletContext object.
     */
    @Override
    public Enumeration getInitParameterNames() {
        return m_servletContext.getInitParameterNames();
    }

    /**
     * @return Calls method on original ServletContext object.
     */
    @Override
    public int getMajorVersion() {
        return m_servletContext.getMajorVersion();
    }

    /**
     * @param file
     * @return Calls method on original ServletContext object.
     */
    @Override
    public String getMimeType(String file) {
        return m_servletContext.getMimeType(file);
    }

    /**
     * @return Calls method on original ServletContext object.
     */
    @Override
    public int getMinorVersion() {
        return m_servletContext.getMinorVersion();
    }

    /**
     * @param name
     * @return Calls method on original ServletContext object.
     */
    @Override
    public RequestDispatcher getNamedDispatcher(String name) {
        return m_servletContext.getNamedDispatcher(name);
    }

    /**
     * @param path
     * @return Calls method on original ServletContext object.
     */
    @Override
    public String getRealPath(String path) {
        return m_servletContext.getRealPath(path);
    }

    /**
     * Return a RequestDispatcher for the specified resource path.
     *
     * @param path Server-relative path of the requested resource
     * @return The result of calling the getRequestDispatcher method on the
     * wrapped servlet context is returned.
     */
    @Override
    public RequestDispatcher getRequestDispatcher(String path) {
        return m_servletContext.getRequestDispatcher(path);
    }

    /**
     * @param path
     * @return Calls method on original ServletContext object.
     */
    @Override
    public URL getResource(String path) throws MalformedURLException {
        return m_servletContext.getResource(path);
    }

    /**
     * @param path
     * @return Calls method on original ServletContext object.
     */
    @Override
    public InputStream getResourceAsStream(String path) {
        return m_servletContext.getResourceAsStream(path);
    }

    /** 
     * Method that may not be present in the servlet API in use; it is called
     * by reflection.
     * @param resourcePath
     * @return Calls method on original ServletContext object, or an empty set
     * if that is not possible.
     */
    public Set getResourcePaths(String resourcePath) {
        // A new empty set is returned when the method was not found or the invocation throws. If
        // the underlying call itself returns null, null is passed through.
        Set paths = new HashSet();
        if (s_servletContext_getResourcePaths != null)
        {
            try {
                Object[] args = new Object[1];
                args[0] = resourcePath;
                paths = (Set)s_servletContext_getResourcePaths.invoke(m_servletContext, args);
            } catch (Exception e) {
            }
        }
        return (paths);
    }
    
    /**
     * @return Calls method on original ServletContext object.
     */
    @Override
    public String getServerInfo() {
        return m_servletContext.getServerInfo();
    }

    /**
     * @deprecated
     * @param name
     * @return Calls method on original ServletContext object.
     */
    @Override
    public Servlet getServlet(String name) throws ServletException {
        return m_servletContext.getServlet(name);
    }

    /**
     * Get the value of the servlet context name.  This method may not be
     * present in the servlet API in use; it is called by reflection.
     * 
     * @return value as returned by calling the getServletContextName method on the underlying servlet context,
     * or an empty string if that is not possible
     */
    public String getServletContextName()
    {
        // The result is an empty string when the method was not found or the invocation throws. A
        // null from the underlying call is passed through.
        String name = "";
        if (s_servletContext_getServletContextName != null) {
            try {
                name = (String)s_servletContext_getServletContextName.invoke(m_servletContext, new Object[0]);
            } catch (Exception e) {
            }
        }
        return (name);
    }

    /**
     * @deprecated
     * @return Calls method on original ServletContext object.
     */
    @Override
    public Enumeration getServletNames() {
        return m_servletContext.getServletNames();
    }

    /**
     * @deprecated
     * @return Calls method on original ServletContext object.
     */
    @Override
    public Enumeration getServlets() {
        return m_servletContext.getServlets();
    }

    /**
     * Calls method on original ServletContext object.
     * @deprecated
     * @param exception
     * @param message
     */
    @Override
    public void log(Exception exception, String message) {
        m_servletContext.log(exception, message);
    }

    /**
     * Calls method on original ServletContext object.
     * @param message
     */
    @Override
    public void log(String message) {
        m_servletContext.log(message);
    }

    /**
     * Calls method on original ServletContext object.
     * @param message
     * @param throwable
     */
    @Override
    public void log(String message, Throwable throwable) {
        m_servletContext.log(message, throwable);
    }

    /**
     * Remove the servlet context attribute with the specified name, if there is one.
     *
     * @param key Servlet context attribute key, which is prefixed with the portlet name of the Portlet 
     */
    @Override
    public void removeAttribute(String key) {
        // Only the prefixed entry is removed. An unprefixed attribute of the same name stays, and
        // getAttribute may still return it through the fallback.
        m_servletContext.removeAttribute(m_prefix + key);
    }

    /**
     * Associate the specified value with the specified name in the servlet context.
     * Multiple portlets may share the same servlet context, so the key is
     * prefixed with the portlet name of the Portlet in order to keep it unique.
     *
     * @param key Servlet context attribute key, which is prefixed with the portlet name of the Portlet
     * @param value Servlet context attribute value
     */
    @Override
    public void setAttribute(String key, Object value) {
        String methodName = "ServletContextWrapper.setAttribute";
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "set attribute " + key);
        }
            
        // Under the servlet API, setting a null value has the same effect as removeAttribute on
        // the prefixed name.
        m_servletContext.setAttribute(m_prefix + key, value);
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
        }
    }

    /**
     * Generate a unique prefix for a servlet context attribute.
     * 
     * @param config Configuration information for this Portlet
     * 
     * @return A unique prefix for the PortletConfig instance
     */
    protected String getUniquePrefix(PortletConfig config) {
        // This is called from the constructor, so an override runs before a subclass's own fields
        // are initialized. The returned name becomes the attribute namespace.
        return (config.getPortletName());
    } 
}
