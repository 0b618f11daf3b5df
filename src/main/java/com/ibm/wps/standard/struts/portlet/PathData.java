package com.ibm.wps.standard.struts.portlet;

import com.ibm.portal.struts.portlet.StrutsInfo;
import com.ibm.wps.portlets.struts.logging.WpsStrutsTraceLogger;
import com.ibm.wps.standard.struts.attributes.ActionKeyAttribute;
import com.ibm.wps.standard.struts.util.WpsStrutsUtil;
import com.ibm.wps.struts.pluto.base.BaseImplUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.portlet.PortletRequest;

import org.apache.struts.config.ModuleConfig;

/**
 * Determine the paths and correct/add request parameters
 * based on the Struts path. This necessitates modifying
 * the request object.
 */
public class PathData {

    private static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5724-B88, (C) Copyright IBM Corp. 2002 - All Rights reserved.";

    // Include attribute defined by the servlet spec
    private static final String INCLUDE_PATH_INFO = "javax.servlet.include.path_info";
    // Include attribute defined by the servlet spec
    private static final String INCLUDE_SERVLET_PATH = "javax.servlet.include.servlet_path";
    // Include attribute defined by the servlet spec
    private static final String INCLUDE_REQUEST_URI = "javax.servlet.include.request_uri";
    // Include attribute defined by the servlet spec
    private static final String INCLUDE_CONTEXT_PATH = "javax.servlet.include.context_path";
    // Include attribute defined by the servlet spec
    private static final String INCLUDE_QUERY_STRING = "javax.servlet.include.query_string";
    
    /**
     * The five original values are the include attributes found when this object is first built.
     * Any of them may be null because the request need not carry them. restorePathData writes them
     * back.
     */
    private String m_originalServletPath;
    private String m_originalPathInfo;
    private String m_originalRequestURI;
    private String m_originalContextPath;
    private String m_originalQueryString;
    /**
     * Both stay null until reconstitutePath is given a non-empty Struts URI, for example while
     * rendering.
     */
    private String m_strutsPath;
    private String m_strutsQueryString;
    /**
     * Only filled on the PathData passed to the second constructor. It holds the parameters from
     * before that constructor added query parameters.
     */
    private Map m_clonedParmMap;
    private StrutsInfo m_strutsInfo;
    private String m_strutsRoot;
    
    private static WpsStrutsTraceLogger s_traceLogger = new WpsStrutsTraceLogger(PathData.class);

    /**
     * Constructor.
     * @param request The request to be modified
     * @param strutsInfo Data about Struts
     * @param strutsRoot The root directory of the Struts application
     */
    public PathData(PortletRequest request, StrutsInfo strutsInfo, String strutsRoot) {
        String methodName = "PathData.ctr(1)";
       
        if (s_traceLogger.isLogging(s_traceLogger.TRACE)) {
            s_traceLogger.entry(s_traceLogger.TRACE, methodName);
        }
        m_strutsInfo = strutsInfo;
        m_strutsRoot = strutsRoot;
        // do we need to check for null?
        // remember, spec doesn't guarantee that these will
        // be there!
        m_originalRequestURI =
            (String) request.getAttribute(INCLUDE_REQUEST_URI);
        m_originalContextPath =
            (String) request.getAttribute(INCLUDE_CONTEXT_PATH);
        m_originalQueryString =
            (String) request.getAttribute(INCLUDE_QUERY_STRING);
        m_originalServletPath =
            (String) request.getAttribute(INCLUDE_SERVLET_PATH);
        m_originalPathInfo =
            (String) request.getAttribute(INCLUDE_PATH_INFO);
        if (s_traceLogger.isLogging(s_traceLogger.TRACE)) {
            s_traceLogger.text(
                s_traceLogger.TRACE,
                methodName,
                "original servlet path is " + m_originalServletPath);
            s_traceLogger.text(
                s_traceLogger.TRACE,
                methodName,
                "original request URI is " + m_originalRequestURI);
            s_traceLogger.text(
                s_traceLogger.TRACE,
                methodName,
                "original context path is " + m_originalContextPath);
            s_traceLogger.text(
                s_traceLogger.TRACE,
                methodName,
                "original path info is " + m_originalPathInfo);
        }
        // pick up stored value consisting of JSP name and possibly
        // an encoded query string
        ActionKeyAttribute keyAttr = ActionKeyAttribute.get(request);
        // Stays empty when no ActionKeyAttribute is present. That makes reconstitutePath do
        // nothing and leaves the Struts path and query string null.
        String strutsAction = "";
        if (keyAttr != null) {
            // The stored value is encoded and is only used after decoding it against this request.
            String value = keyAttr.getValue();
            if (s_traceLogger.isLogging(s_traceLogger.TRACE)) {
                s_traceLogger.text(
                    s_traceLogger.TRACE,
                    methodName,
                    "strutsAction is " + value);
            }
            // and now de-encode it
            strutsAction = BaseImplUtil.decode(value, request);
            if (s_traceLogger.isLogging(s_traceLogger.TRACE)) {
                s_traceLogger.text(
                    s_traceLogger.TRACE,
                    methodName,
                    "strutsAction is " + strutsAction);
            }
        }
        
        // Order matters. reconstitutePath sets m_strutsPath and m_strutsQueryString, which
        // setRequestAttributesForInclude reads. The include attributes that it overwrites were
        // already saved above. Registering under spf_pathData lets getPathData find this object
        // later.
        reconstitutePath(request, strutsAction, strutsInfo, strutsRoot);
        setRequestAttributesForInclude(request, m_strutsInfo, m_strutsRoot);
        request.setAttribute("spf_pathData", this);
        if (s_traceLogger.isLogging(s_traceLogger.TRACE)) {
            s_traceLogger.exit(s_traceLogger.TRACE, methodName);
        }
    }

    /**
     * Constructor that takes a stored set of path data and reconstitutes it.
     * @param request the request to be modified.
     * @param pathData the path data to reconstruct from.
     * @param strutsUri a new Struts URI.
     */
    public PathData(
        PortletRequest request,
        PathData pathData,
        String strutsUri) {

        String methodName = "PathData.ctr(2)";
       
        if (s_traceLogger.isLogging(s_traceLogger.TRACE)) {
            s_traceLogger.entry(s_traceLogger.TRACE, methodName);
        }
        m_strutsInfo = pathData.m_strutsInfo;
        m_strutsRoot = pathData.m_strutsRoot;
        // do we need to check for null?
        // remember, spec doesn't guarantee that these will
        // be there!
        m_originalRequestURI = pathData.m_originalRequestURI;
        m_originalContextPath = pathData.m_originalContextPath;
        m_originalQueryString = pathData.m_originalQueryString;
        m_originalServletPath = pathData.m_originalServletPath;
        m_originalPathInfo = pathData.m_originalPathInfo;
        if (s_traceLogger.isLogging(s_traceLogger.TRACE)) {
            s_traceLogger.text(
                s_traceLogger.TRACE,
                methodName,
                "original servlet path is " + m_originalServletPath);
            s_traceLogger.text(
                s_traceLogger.TRACE,
                methodName,
                "original request URI is " + m_originalRequestURI);
            s_traceLogger.text(
                s_traceLogger.TRACE,
                methodName,
                "original context path is " + m_originalContextPath);
            s_traceLogger.text(
                s_traceLogger.TRACE,
                methodName,
                "original path info is " + m_originalPathInfo);
        }
        // The following can fail
        try {
            Map params = BaseImplUtil.getParameterMap(request);
            // The copy goes to the source pathData, not to this object. It must be taken before
            // reconstitutePath adds query parameters, so restorePathData(request, pathData) can
            // bring back the earlier parameters. The values are put as the same objects. If
            // getParameterMap throws, the source keeps its previous map. If the loop throws, the
            // map is only partly filled.
            pathData.m_clonedParmMap = new HashMap();
            if (params != null) {
                Set keys = params.keySet();
                for (Iterator iter = keys.iterator(); iter.hasNext();) {
                    String key = (String) iter.next();
                    pathData.m_clonedParmMap.put(
                        key,
                        params.get(key));
                }
            }

        } catch (Exception ex) {
            if (s_traceLogger.isLogging(s_traceLogger.TRACE)) {
                s_traceLogger.text(
                    s_traceLogger.TRACE,
                    methodName, "could not get old parameter map");
            }

        }
        // Unlike the first constructor, this one does not register itself under spf_pathData.
        reconstitutePath(
            request,
            strutsUri,
            m_strutsInfo,
            m_strutsRoot);
        String currentStrutsMapping = m_strutsInfo.getStrutsServletMapping();
        if (s_traceLogger.isLogging(s_traceLogger.TRACE)) {
            s_traceLogger.text(
                s_traceLogger.TRACE,
                methodName, " servlet mapping is " + currentStrutsMapping);
        }
        setRequestAttributesForInclude(request, m_strutsInfo, m_strutsRoot);

        if (s_traceLogger.isLogging(s_traceLogger.TRACE)) {
            s_traceLogger.exit(s_traceLogger.TRACE, methodName);
        }
    }

    /**
     * The original path
     * @return path to associated JSP
     */
    public String getOriginalServletPath() {
        return this.m_originalServletPath;
    }
    
    /**
     * The Struts path
     * @return path to associated JSP
     */
    public String getStrutsPath() {
        return this.m_strutsPath;
    }

    /**
     * The Struts query string
     * @return query string for associated JSP
     */
    public String getStrutsQueryString() {
        return this.m_strutsQueryString;
    }

    /**
     * Static accessor to get this from somewhere.
     * @param request The portlet request
     * @return The Struts path data for this JSP
     */
    public static PathData getPathData(PortletRequest request) {
        // Null unless the first constructor or restorePathData has run on this request.
        return (PathData) request.getAttribute(
            "spf_pathData");
    }

    /**
     * Restore the original request with cloned data.
     * @param request The request to be restored
     * @param pathData Struts patch data.
     */
    public static void restorePathData(
        PortletRequest request,
        PathData pathData) {
        // Puts back the parameter map cloned by the second constructor. The field is null if
        // nothing was cloned.
        BaseImplUtil.setParameterMap(request, pathData.m_clonedParmMap);

        request.setAttribute(
            INCLUDE_REQUEST_URI,
            pathData.m_originalRequestURI);
        request.setAttribute(
            INCLUDE_CONTEXT_PATH,
            pathData.m_originalContextPath);
        // The attributes are written even when null, which on a portlet request removes them,
        // so a Struts query string set for the include does not stay in place.
        request.setAttribute(
            INCLUDE_QUERY_STRING,
            pathData.m_originalQueryString);
        request.setAttribute(
            INCLUDE_SERVLET_PATH,
            pathData.m_originalServletPath);
        request.setAttribute(
            INCLUDE_PATH_INFO,
            pathData.m_originalPathInfo);
        // Makes getPathData return the restored object again.
        request.setAttribute(
            "spf_pathData",
            pathData);
    }

    /**
     * Determine the paths
     */
    private void reconstitutePath(
        PortletRequest request,
        String strutsUri,
        StrutsInfo strutsInfo,
        String strutsRoot) {
        String methodName = "reconstitutePath";
                
        String strutsAction = strutsUri;
        // This can be null if we are rendering the page
        if (strutsAction != null && strutsAction.length() > 0) {
            if (s_traceLogger.isLogging(s_traceLogger.TRACE)) {
                s_traceLogger.text(
                    s_traceLogger.TRACE,
                    methodName, "struts URI is " + strutsAction);
            }

            // Extract the action's forward and action path, isolating any query string
            m_strutsQueryString = WpsStrutsUtil.extractQueryString(strutsAction);
            if (s_traceLogger.isLogging(s_traceLogger.TRACE)) {
                s_traceLogger.text(
                    s_traceLogger.TRACE,
                    methodName,
                    " queryString is " + m_strutsQueryString);
            }
            // The extracted query string is taken to be non-null here. Parameters are only added
            // to the request when it is non-empty.
            if (m_strutsQueryString.length() > 0) {
                Map qMap =
                    WpsStrutsUtil.extractQueryParameters(strutsAction);
                BaseImplUtil.addParameters(request, qMap);
            }
            String strutsPath = WpsStrutsUtil.extractUrlWithoutQuery(strutsAction);
            if (s_traceLogger.isLogging(s_traceLogger.TRACE)) {
                s_traceLogger.text(
                    s_traceLogger.TRACE,
                    methodName,
                    " struts action after removing query is "
                        + strutsPath);
            }

            // fix up the URL for websphere
            strutsAction =
                WpsStrutsUtil.fixupURL(
                    request,
                    strutsPath);
            if (s_traceLogger.isLogging(s_traceLogger.TRACE)) {
                s_traceLogger.text(
                    s_traceLogger.TRACE,
                    methodName,
                    "struts URI is now " + strutsAction);
            }

            //  Make sure it starts at the context root
            String currentContextPath = strutsInfo.getContextPath();
            // Both strips below are plain string prefix tests, first on the context path and then
            // on the Struts root. Example: context "/ctx", URL "/ctx/root/edit.do" and root
            // "/root" give "/root/edit.do" and then "/edit.do". An empty context path or a null
            // root is skipped.
            if (currentContextPath.length() > 0
                && strutsAction.startsWith(currentContextPath)) {
                strutsAction =
                    strutsAction.substring(currentContextPath.length());
            }
            if (s_traceLogger.isLogging(s_traceLogger.TRACE)) {
                s_traceLogger.text(
                    s_traceLogger.TRACE,
                    methodName,
                    "struts URI after removing context root is "
                        + strutsAction);
            }
            String currentUrl = strutsAction;   
                if (s_traceLogger.isLogging(s_traceLogger.TRACE)) {
                    s_traceLogger.text(
                        s_traceLogger.TRACE,
                        "PageData.reconstitutePath",
                        "StrutsRoot is " + strutsRoot);
                }
            if (strutsRoot != null
                && currentUrl.startsWith(strutsRoot)) {
                currentUrl = currentUrl.substring(strutsRoot.length());
            }
            m_strutsPath = currentUrl;
            if (s_traceLogger.isLogging(s_traceLogger.TRACE)) {
                s_traceLogger.text(s_traceLogger.TRACE, methodName,
                    " m_strutsPath is " + m_strutsPath);
            }
        }

    }

    
    /**
     * Get the Struts info for this.
     */
    public StrutsInfo getStrutsInfo() {
        return m_strutsInfo;
    }
    
    /**
     * Process this Struts path.
     * @param request The portlet request that hold the struts path.
     * @param moduleConfig The moduleConfig for the over-ridden path prefix
     * @return The path that has been processed.
     */
    public String processPath(PortletRequest request, ModuleConfig moduleConfig) {
        // Prefers the include attribute and falls back to the request's own path info.
        String path =
            (String) request.getAttribute(INCLUDE_PATH_INFO);
        if (path == null) {
            path = WpsStrutsUtil.getPathInfo(request);
        }
        if (s_traceLogger.isLogging(s_traceLogger.TRACE)) {
            s_traceLogger.text(
                s_traceLogger.TRACE,
                "processPath",
                " INCLUDE_PATH_INFO " + path);
        }
        // if this is not null, we probably have prefix mapping
        if (path != null && path.length() > 0) {
            return path;
        }
        // process for extension mapping
        if (s_traceLogger.isLogging(s_traceLogger.TRACE)) {
            s_traceLogger.text(
                s_traceLogger.TRACE,
                "PageData.processPath",
                "looks like extension mapping");
        }
        String servletPath =
            (String) request.getAttribute(INCLUDE_SERVLET_PATH);
        if (s_traceLogger.isLogging(s_traceLogger.TRACE)) {
            s_traceLogger.text(
                s_traceLogger.TRACE,
                "processPath",
                " INCLUDE_SERVLET_PATH " + servletPath);
        }
        if (servletPath == null) {
            servletPath = WpsStrutsUtil.getServletPath(request);
        }

        // A servlet path outside the module prefix yields null. Example: prefix "/admin" and
        // servlet path "/admin/edit.do" give "/edit.do", and the extension step below turns that
        // into "/edit".
        String modulePrefix = moduleConfig.getPrefix();
        if (modulePrefix != null) {
            if (!servletPath.startsWith(modulePrefix)) {
                return null;
            }

            servletPath = servletPath.substring(modulePrefix.length());
        }
        // we want the path info from the servlet path. Note that there
        // may be no extension. If there is, lop it off.

        int pos = servletPath.lastIndexOf("/");
        // Only a dot after the last slash counts as an extension, so "/v1.2/edit" stays as it is.
        int dotPos = servletPath.lastIndexOf(".");
        if (dotPos >= 0 && dotPos > pos) {
            servletPath = servletPath.substring(0, dotPos);
        }
        // servlet path with no extension
        return servletPath;

    }
    
    /**
     * Set the relevant attributes in the original request for the Struts ApplicationDispatcher .
     */
    private void setRequestAttributesForInclude(
        PortletRequest request,
        StrutsInfo strutsInfo,
        String strutsRoot) {
        String methodName = "setRequestAttributesForInclude";
       
        String uriContextPath = strutsInfo.getContextPath();
        String originalContextName = strutsInfo.getContextName();
        String queryString = m_strutsQueryString;
        String servletPath = m_strutsPath;
        String pathInfo = null;
        
        
        // determine what type of mapping we have
        
        String currentStrutsMapping = strutsInfo.getStrutsServletMapping();
        
        if (s_traceLogger.isLogging(s_traceLogger.TRACE)) {
            s_traceLogger.text(
                s_traceLogger.TRACE,
                methodName, " servlet mapping is " + currentStrutsMapping);
        }

        if (s_traceLogger.isLogging(s_traceLogger.TRACE)) {
            s_traceLogger.text(
                s_traceLogger.TRACE,
                methodName,
                "context_path is " + uriContextPath);
            s_traceLogger.text(
                s_traceLogger.TRACE,
                methodName,
                "queryString is " + queryString);

            s_traceLogger.text(
                s_traceLogger.TRACE,
                methodName,
                "servletPath is " + servletPath);
            s_traceLogger.text(
                s_traceLogger.TRACE,
                methodName,
                "strutsRoot is " + strutsRoot);
        }
        String prefixMappingSuffix = "/*";
        if (currentStrutsMapping.endsWith(prefixMappingSuffix)) {
            if (s_traceLogger.isLogging(s_traceLogger.TRACE)) {
                s_traceLogger.text(
                    s_traceLogger.TRACE,
                    methodName, " we have prefix mapping");
            }

            // strip the trailing "/*" to get the prefix root
            int numToRemove = prefixMappingSuffix.length();
            String strutsMapping =
                currentStrutsMapping.substring(
                    0,
                    currentStrutsMapping.length() - numToRemove);
            if (s_traceLogger.isLogging(s_traceLogger.TRACE)) {
                s_traceLogger.text(
                    s_traceLogger.TRACE,
                    methodName,
                    " prefix root is  " + strutsMapping);
            }

            // Struts path info is servlet path stripped of context and servlet mapping root
            // if we do have a prefix mapping, this means we have to parse this out
            // keep in mind null servlet path for JSP renderrng...don't use string ops for this.
            if (m_strutsPath != null) {
                if (m_strutsPath.startsWith(strutsMapping)) {
                    pathInfo =
                        m_strutsPath.substring(strutsMapping.length());
                    servletPath = strutsMapping;
                } else {
                    pathInfo = m_strutsPath;
                }
            }
        } else {
            // With extension mapping the path info stays null, so the servlet path is the whole
            // Struts path.
            if (s_traceLogger.isLogging(s_traceLogger.TRACE)) {
                s_traceLogger.text(
                    s_traceLogger.TRACE,
                    methodName, " we have extension mapping");
            }
            servletPath = m_strutsPath;
        }
        // Each attribute is only set when its value is non-null. Otherwise whatever the request
        // already holds, such as the originals, stays in place.
        if (uriContextPath != null) {
            request.setAttribute(
                INCLUDE_CONTEXT_PATH,
                uriContextPath);
        }
        if (queryString != null) {
            request.setAttribute(
                INCLUDE_QUERY_STRING,
                queryString);
        }
        if (servletPath != null) {
            request.setAttribute(
                INCLUDE_SERVLET_PATH,
                servletPath);
        }
        if (pathInfo != null) {
            request.setAttribute(
                INCLUDE_PATH_INFO,
                pathInfo);
        }
        // The request URI is always set. Its parts are joined with no separator added, so "/ctx" +
        // "/app" + "/edit" gives "/ctx/app/edit". With extension mapping there is no path info, so
        // the URI ends at the context name.
        String uriPath = "";
        if (uriContextPath != null) {
            uriPath += uriContextPath;
        }
        if (originalContextName != null) {
            uriPath += originalContextName;
        }
        if (pathInfo != null) {
            uriPath += pathInfo;
        }

        request.setAttribute(
            INCLUDE_REQUEST_URI,
            uriPath);
        if (s_traceLogger.isLogging(s_traceLogger.TRACE)) {
            s_traceLogger.text(
                s_traceLogger.TRACE,
                methodName,
                "include.context_path is "
                    + request.getAttribute(INCLUDE_CONTEXT_PATH));
            s_traceLogger.text(
                s_traceLogger.TRACE,
                methodName,
                "include.query_string is "
                    + request.getAttribute(INCLUDE_QUERY_STRING));
            s_traceLogger.text(
                s_traceLogger.TRACE,
                methodName,
                "include.servlet_path is "
                    + request.getAttribute(INCLUDE_SERVLET_PATH));
            s_traceLogger.text(
                s_traceLogger.TRACE,
                methodName,
                "include.path_info is "
                    + request.getAttribute(INCLUDE_PATH_INFO));
            s_traceLogger.text(
                s_traceLogger.TRACE,
                methodName,
                "include.request_uri is "
                    + request.getAttribute(INCLUDE_REQUEST_URI));
        }
    }
    
    /**
     * Make this a bit more useful.
     * @return A String representation of this object.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("original servlet path=\"");
        sb.append(this.getOriginalServletPath());
        sb.append("\", ");
        sb.append("Struts path=\"");
        sb.append(this.getStrutsPath());
        sb.append("\", ");
        sb.append("Struts query string=\"");
        sb.append(this.getStrutsQueryString());
        sb.append("\", ");
        sb.append("Cloned parameter map=\"");
        sb.append(this.m_clonedParmMap);
        sb.append("\"}");
        return sb.toString();
    }

}
