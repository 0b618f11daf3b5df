/*
 * Presents one object as both the servlet request that Struts code expects and the portlet request
 * it came from. Portlet methods, and the servlet methods that both APIs share, are answered by the
 * wrapped portlet request, and attributes are stored on it. Sessions are by default an HttpSession
 * view of the portlet session. Parameters live in a private map that is copied from the portlet
 * request at construction and that the framework can replace, add to, or cut back to the added
 * names after a redirect. Values can be HTML-escaped on the way out, and the processing phase
 * decides what getMethod reports.
 */
package com.ibm.wps.struts.pluto.base;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.portlet.PortalContext;
import javax.portlet.PortletMode;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;
import javax.portlet.WindowState;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

/**
 * The framework's request: a servlet request that is also the portlet request
 * it wraps. The portlet methods are the wrapped portlet request's; attributes
 * are kept on that portlet request (<code>javax.portlet.request</code> answers
 * this wrapper); parameters come from a modifiable map seeded from the portlet
 * request. The subclasses add the ActionRequest or RenderRequest interface.
 */
public abstract class StrutsPortletRequestWrapper extends HttpServletRequestWrapper
        implements PortletRequest, IStrutsPortletRequestWrapper {

    /**
     * Asking for this attribute yields the wrapper itself instead of whatever the portlet request
     * stores, so code that looks up the current portlet request gets the wrapper.
     */
    private static final String PORTLET_REQUEST = "javax.portlet.request";

    /** the wrapped portlet request: the attribute store and the source of the portlet methods */
    protected PortletRequest m_portletRequest;

    /** the current parameters: name -> String[] */
    private Map m_parameters;
    /** the names of the parameters added to this wrapper */
    private Set m_addedNames = new HashSet();

    /**
     * Defaults: sessions come from the portlet session, parameter values are returned unescaped,
     * and phase 0 leaves getMethod to the underlying request.
     */
    private boolean m_portletSessionMode = true;
    private boolean m_securityCssProtection = false;
    private int m_processingPhase = 0;

    /**
     * @param servletRequest the servlet view of the portlet request (the portlet request itself
     *        when it is a servlet request)
     * @param portletRequest the portlet request
     */
    protected StrutsPortletRequestWrapper(HttpServletRequest servletRequest, PortletRequest portletRequest) {
        super(servletRequest);
        m_portletRequest = portletRequest;
        // The wrapper gets its own copy of the parameters, so later changes do not touch the
        // portlet request; each value becomes a String[] and null values are dropped.
        m_parameters = copyParameters(BaseImplUtil.getParameterMap(portletRequest));
        // Only the session mode and the escaping flag are taken over from an inner wrapper; the
        // processing phase and the set of added names start fresh.
        if (portletRequest instanceof StrutsPortletRequestWrapper) {
            // a wrapper of a wrapper keeps its settings
            StrutsPortletRequestWrapper inner = (StrutsPortletRequestWrapper) portletRequest;
            m_portletSessionMode = inner.m_portletSessionMode;
            m_securityCssProtection = inner.m_securityCssProtection;
        }
    }

    // ---------------------------------------------------- settings

    public void setPortletSessionMode(boolean portletSessionMode) {
        m_portletSessionMode = portletSessionMode;
    }

    public void setSecurityCssProtection(boolean securityCssProtection) {
        m_securityCssProtection = securityCssProtection;
    }

    public void setRedirected(boolean redirected) {
        if (redirected) {
            // Keeps only the names recorded by addRawParameters, with their added values. Example:
            // original a and b plus added c leaves only c. Passing false changes nothing, so
            // removed parameters cannot be brought back this way.
            m_parameters.keySet().retainAll(m_addedNames);
        }
    }

    public void setProcessingPhase(int processingPhase) {
        // Any value other than 1 or 2 makes getMethod fall back to the underlying request.
        m_processingPhase = processingPhase;
    }

    // ---------------------------------------------------- parameters

    /**
     * @return a copy of the current parameters, not escaped (name -> String[])
     */
    Map getRawParameterMap() {
        // A shallow copy: the map is new, but its String[] arrays are the wrapper's own.
        return new LinkedHashMap(m_parameters);
    }

    /**
     * Replaces the current parameters.
     */
    void setRawParameterMap(Map parameters) {
        // The set of added names is not cleared, so a later setRedirected(true) still keeps any
        // earlier-added name that appears in the new map.
        m_parameters = copyParameters(parameters);
    }

    /**
     * Adds parameters, replacing the values of parameters of the same name.
     * @param parameters name -> String or String[]; a null value adds nothing
     */
    void addRawParameters(Map parameters) {
        for (Iterator it = parameters.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            // A String becomes a one-element array and a String[] is cloned, so the caller can
            // change its array afterwards without affecting the wrapper.
            String[] values = toValues(entry.getValue());
            if (values != null) {
                m_parameters.put(entry.getKey(), values);
                // Recording the name is what lets setRedirected keep this parameter.
                m_addedNames.add(entry.getKey());
            }
        }
    }

    @Override
    public String getParameter(String name) {
        String[] values = (String[]) m_parameters.get(name);
        // An empty array reads as a missing parameter; otherwise only the first value is returned,
        // escaped when protection is on.
        return (values == null || values.length == 0) ? null : escape(values[0]);
    }

    @Override
    public Enumeration getParameterNames() {
        // Enumerates a snapshot of the names, so parameters can change during the enumeration
        // without disturbing it.
        return Collections.enumeration(new ArrayList(m_parameters.keySet()));
    }

    @Override
    public String[] getParameterValues(String name) {
        // Returns null for an unknown name; otherwise always a new array, escaped or not, so
        // callers cannot change the stored values through it.
        return escape((String[]) m_parameters.get(name));
    }

    @Override
    public Map getParameterMap() {
        Map map = new LinkedHashMap();
        for (Iterator it = m_parameters.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            map.put(entry.getKey(), escape((String[]) entry.getValue()));
        }
        // Built fresh on each call from escaped copies and wrapped read-only, so callers cannot
        // change the wrapper's parameters through it.
        return Collections.unmodifiableMap(map);
    }

    private String[] escape(String[] values) {
        if (values == null) {
            return null;
        }
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = escape(values[i]);
        }
        return result;
    }

    private String escape(String value) {
        // With protection off, the value comes back unchanged. With protection on, a<b & "c"
        // becomes a&lt;b &amp; &quot;c&quot;.
        if (!m_securityCssProtection || value == null) {
            return value;
        }
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                // The ampersand is escaped too, so a value that is already escaped is escaped
                // again: &lt; becomes &amp;lt;.
                case '&': sb.append("&amp;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Keeps the source's iteration order and leaves out entries whose value is null; a null map
     * gives an empty copy.
     */
    private static Map copyParameters(Map parameters) {
        Map copy = new LinkedHashMap();
        if (parameters != null) {
            for (Iterator it = parameters.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                String[] values = toValues(entry.getValue());
                if (values != null) {
                    copy.put(entry.getKey(), values);
                }
            }
        }
        return copy;
    }

    private static String[] toValues(Object value) {
        if (value instanceof String[]) {
            return ((String[]) value).clone();
        }
        if (value != null) {
            return new String[] { value.toString() };
        }
        return null;
    }

    // ---------------------------------------------------- attributes

    @Override
    public Object getAttribute(String name) {
        if (PORTLET_REQUEST.equals(name)) {
            // Reads of this name always yield the wrapper; a value set under the name is stored on
            // the portlet request but never returned here.
            return this;
        }
        return m_portletRequest.getAttribute(name);
    }

    @Override
    public Enumeration getAttributeNames() {
        // The names come from the portlet request, so javax.portlet.request is listed only when
        // the portlet request itself holds it.
        return m_portletRequest.getAttributeNames();
    }

    @Override
    public void setAttribute(String name, Object value) {
        // A null value removes the attribute, as the servlet API defines setAttribute(name, null).
        if (value == null) {
            m_portletRequest.removeAttribute(name);
        } else {
            m_portletRequest.setAttribute(name, value);
        }
    }

    @Override
    public void removeAttribute(String name) {
        m_portletRequest.removeAttribute(name);
    }

    // ---------------------------------------------------- servlet methods

    @Override
    public HttpSession getSession() {
        // Creates a session when none exists, matching the servlet API's no-argument getSession.
        return getSession(true);
    }

    @Override
    public HttpSession getSession(boolean create) {
        // With portlet session mode off, the underlying servlet request supplies its own session.
        if (!m_portletSessionMode) {
            return super.getSession(create);
        }
        PortletSession session = m_portletRequest.getPortletSession(create);
        // A new view object is made on every call, so two calls return different objects over the
        // same application-scope attributes; null means the portlet request had no session and
        // create was false.
        return session == null ? null : new PortletSessionHttpSession(session);
    }

    @Override
    public String getMethod() {
        if (m_processingPhase == 2) {
            return "POST";
        }
        if (m_processingPhase == 1) {
            return "GET";
        }
        return super.getMethod();
    }

    // ---------------------------------------------------- methods of both APIs, answered by the portlet request

    @Override
    public String getAuthType() {
        // These shared servlet methods are answered by the portlet request, not the servlet
        // request, so both views agree on user, security, locale and server details.
        return m_portletRequest.getAuthType();
    }

    @Override
    public String getContextPath() {
        return m_portletRequest.getContextPath();
    }

    @Override
    public String getRemoteUser() {
        return m_portletRequest.getRemoteUser();
    }

    @Override
    public Principal getUserPrincipal() {
        return m_portletRequest.getUserPrincipal();
    }

    @Override
    public boolean isUserInRole(String role) {
        return m_portletRequest.isUserInRole(role);
    }

    @Override
    public boolean isSecure() {
        return m_portletRequest.isSecure();
    }

    @Override
    public String getRequestedSessionId() {
        return m_portletRequest.getRequestedSessionId();
    }

    @Override
    public boolean isRequestedSessionIdValid() {
        return m_portletRequest.isRequestedSessionIdValid();
    }

    @Override
    public Locale getLocale() {
        return m_portletRequest.getLocale();
    }

    @Override
    public Enumeration getLocales() {
        return m_portletRequest.getLocales();
    }

    @Override
    public String getScheme() {
        return m_portletRequest.getScheme();
    }

    @Override
    public String getServerName() {
        return m_portletRequest.getServerName();
    }

    @Override
    public int getServerPort() {
        return m_portletRequest.getServerPort();
    }

    // ---------------------------------------------------- portlet methods

    public boolean isWindowStateAllowed(WindowState state) {
        return m_portletRequest.isWindowStateAllowed(state);
    }

    public boolean isPortletModeAllowed(PortletMode mode) {
        return m_portletRequest.isPortletModeAllowed(mode);
    }

    public PortletMode getPortletMode() {
        return m_portletRequest.getPortletMode();
    }

    public WindowState getWindowState() {
        return m_portletRequest.getWindowState();
    }

    public PortletPreferences getPreferences() {
        return m_portletRequest.getPreferences();
    }

    public PortletSession getPortletSession() {
        return m_portletRequest.getPortletSession();
    }

    public PortletSession getPortletSession(boolean create) {
        // Goes to the portlet request directly, so the result does not depend on the portlet
        // session mode.
        return m_portletRequest.getPortletSession(create);
    }

    public String getProperty(String name) {
        return m_portletRequest.getProperty(name);
    }

    public Enumeration getProperties(String name) {
        return m_portletRequest.getProperties(name);
    }

    public Enumeration getPropertyNames() {
        return m_portletRequest.getPropertyNames();
    }

    public PortalContext getPortalContext() {
        return m_portletRequest.getPortalContext();
    }

    public String getResponseContentType() {
        return m_portletRequest.getResponseContentType();
    }

    public Enumeration getResponseContentTypes() {
        return m_portletRequest.getResponseContentTypes();
    }
}
