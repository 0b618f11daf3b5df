/*
 * Abstract bridge through which servlet and tag code reaches portlet functions: building portlet
 * URIs, encoding URLs and namespaces, forwarding, creating commands and including tiles. A
 * concrete subclass is installed with setUtilsInstance into one static slot, and callers fetch it
 * with getUtilsInstance, which returns null until then, so installation has to come before any
 * use. Portlet requests, responses and URLs travel as Object. The form-namescoping switch is
 * static as well, while the default portlet action name and the Struts action parameter name are
 * held per instance.
 */
package com.ibm.portal.struts.common;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

/**
 * The functions tag code uses to build portlet URLs and names, reached through the one instance
 * that the portlet installs with setUtilsInstance. Portlet objects are passed as Object, so that
 * callers need not depend on the portlet API.
 */
public abstract class PortletApiUtils
{
    /**
     * One slot for the whole class; a later setUtilsInstance call replaces the earlier instance
     * for every caller.
     */
    private static PortletApiUtils s_utilsInstance = null;

    /**
     * Static, so setNamescopeForm changes what isFormNamescoped reports on every instance, not
     * only on the installed one.
     */
    private static boolean s_namescopeForm = true;

    /**
     * Null until setDefaultPortletActionName is called; no default is assigned here.
     */
    private String m_defaultPortletActionName;

    private String m_strutsActionParameterName;

    public static void setUtilsInstance(PortletApiUtils utilsInstance)
    {
        s_utilsInstance = utilsInstance;
    }

    /**
     * @return the installed instance, or null before one is set
     */
    public static PortletApiUtils getUtilsInstance()
    {
        return s_utilsInstance;
    }

    /**
     * Turns the namescoping of form bean names on or off (on by default).
     */
    public static void setNamescopeForm(boolean namescopeForm)
    {
        s_namescopeForm = namescopeForm;
    }

    /**
     * Instance method reading static state: every instance gives the same answer, true unless
     * setNamescopeForm(false) was called.
     */
    public boolean isFormNamescoped()
    {
        return s_namescopeForm;
    }

    public String getDefaultPortletActionName()
    {
        return m_defaultPortletActionName;
    }

    public void setDefaultPortletActionName(String defaultPortletActionName)
    {
        m_defaultPortletActionName = defaultPortletActionName;
    }

    public String getStrutsActionParameterName()
    {
        return m_strutsActionParameterName;
    }

    public void setStrutsActionParameterName(String strutsActionParameterName)
    {
        m_strutsActionParameterName = strutsActionParameterName;
    }

    public abstract Object getPortletResponse(HttpServletRequest request);

    public abstract Object getPortletResponse(HttpServletResponse response, HttpServletRequest request);

    public abstract Object getPortletRequest(HttpServletRequest request);

    public abstract Object getHttpServletRequest(Object portletRequest);

    public abstract Object getHttpServletResponse(Object portletResponse);

    /**
     * The int type and PortletURIAttributes overloads are two ways to say what the URI carries,
     * the attributes form also holding window state and portlet mode; the result comes back as
     * Object for the caller to cast.
     */
    public abstract Object createPortletURI(Object response, int type);

    public abstract Object createPortletURI(Object response, PortletURIAttributes attributes);

    public abstract Object createPortletURIWithStrutsURL(Object response, String actionUrl, int type);

    public abstract Object createPortletURIWithStrutsURL(HttpServletRequest request, String actionUrl, int type);

    public abstract Object createPortletURIWithStrutsURL(HttpServletRequest request, String actionUrl, PortletURIAttributes attributes);

    public abstract Object createStrutsPortletURL(HttpServletRequest request, HttpServletResponse response, String actionUrl, PortletURIAttributes attributes);

    public abstract void addDefaultPortletAction(Object portletUrl);

    public abstract void addDefaultPortletAction(Object portletUrl, String actionName);

    public abstract void addStrutsActionUrlAsParameter(Object portletUrl, String value);

    public abstract void addParameter(Object portletUrl, String key, String value);

    /**
     * Both forward overloads declare ServletException, so servlet and tag callers handle it
     * without portlet exception types.
     */
    public abstract void forward(String path) throws ServletException;

    public abstract void forward(String path, HttpServletRequest request) throws ServletException;

    public abstract String encodeURL(String url, HttpServletRequest request);

    public abstract String encodeURL(String url, HttpServletResponse response);

    public abstract String encodeNamespace(String name, HttpServletRequest request);

    public abstract String getEncodedBeanName(String name, HttpServletRequest request);

    public abstract String addModulePrefix(String path, HttpServletRequest request);

    /**
     * The four createCommand overloads let a caller leave out the response, the target, or both.
     */
    public abstract void createCommand(String commandName, HttpServletRequest request, HttpServletResponse response, String target) throws ServletException;

    public abstract void createCommand(String commandName, HttpServletRequest request, HttpServletResponse response) throws ServletException;

    public abstract void createCommand(String commandName, HttpServletRequest request, String target) throws ServletException;

    public abstract void createCommand(String commandName, HttpServletRequest request) throws ServletException;

    public abstract void includeTile(String tileName, PageContext pageContext) throws ServletException;

    public abstract String encodeAction(String action, HttpServletRequest request);

    public abstract String getActionMappingURL(String action, PageContext pageContext);
}
