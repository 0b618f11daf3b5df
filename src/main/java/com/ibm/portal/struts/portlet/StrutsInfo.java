package com.ibm.portal.struts.portlet;

import javax.servlet.ServletContext;

/**
 * Facts about the Struts application that the portlet runs: the Struts servlet
 * mapping, the context path of the current request and the context root of the
 * web application.
 */
public class StrutsInfo {

    /**
     * The servlet mapping used when none is configured.
     */
    private static final String DEFAULT_SERVLET_MAPPING = "*.do";

    private String m_strutsServletMapping = DEFAULT_SERVLET_MAPPING;
    private String m_contextRoot;
    private String m_contextPath;

    /**
     * @param servletContext the servlet context of the web application
     * @param contextRoot the context root of the web application (the context path
     *        of that servlet context)
     */
    public StrutsInfo(ServletContext servletContext, String contextRoot) {
        m_contextRoot = contextRoot;
        m_contextPath = (contextRoot == null) ? "" : contextRoot;
    }

    /**
     * @return the Struts servlet mapping, e.g. <code>*.do</code> or <code>/do/*</code>
     */
    public String getStrutsServletMapping() {
        return m_strutsServletMapping;
    }

    /**
     * Sets the Struts servlet mapping; null keeps the current one.
     */
    public void setStrutsServletMapping(String strutsServletMapping) {
        if (strutsServletMapping != null) {
            m_strutsServletMapping = strutsServletMapping;
        }
    }

    /**
     * @return the context path of the current request, never null
     */
    public String getContextPath() {
        return m_contextPath;
    }

    /**
     * Sets the context path of the current request; null counts as the empty path.
     */
    public void setContextPath(String contextPath) {
        m_contextPath = (contextPath == null) ? "" : contextPath;
    }

    /**
     * Returns the part of the web application's context root that the current
     * context path does not already hold, so that context path + context name
     * give the context root. Null when the context path is the context root.
     */
    public String getContextName() {
        if (m_contextRoot == null || m_contextRoot.length() == 0 || m_contextRoot.equals(m_contextPath)) {
            return null;
        }
        if (m_contextPath.length() > 0 && m_contextRoot.startsWith(m_contextPath + "/")) {
            return m_contextRoot.substring(m_contextPath.length());
        }
        return m_contextRoot;
    }
}
