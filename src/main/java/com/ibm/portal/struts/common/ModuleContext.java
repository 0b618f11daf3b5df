package com.ibm.portal.struts.common;

import javax.servlet.ServletContext;

import org.apache.struts.action.ActionServlet;
import org.apache.struts.config.ModuleConfig;

/**
 * The servlet context and prefix of one Struts module. Objects stored through a module context
 * are servlet-context attributes keyed by name + module prefix, so that every instance made for
 * the same context and prefix finds them.
 */
public class ModuleContext
{
    private ServletContext m_servletContext;

    private String m_prefix;

    /**
     * @param servletContext the servlet context of the Struts application
     * @param prefix the module prefix ("" for the default module)
     */
    public ModuleContext(ServletContext servletContext, String prefix)
    {
        m_servletContext = servletContext;
        m_prefix = prefix;
    }

    /**
     * @param servlet the action servlet, whose servlet context is used
     * @param config the module config; when null the prefix is null
     */
    public ModuleContext(ActionServlet servlet, ModuleConfig config)
    {
        this(servlet.getServletContext(), config == null ? null : config.getPrefix());
    }

    public String getPrefix()
    {
        return m_prefix;
    }

    public void setPrefix(String prefix)
    {
        m_prefix = prefix;
    }

    public ServletContext getServletContext()
    {
        return m_servletContext;
    }

    /**
     * @return the object stored for this module under the name, or null
     */
    public Object getObject(String name)
    {
        return m_servletContext.getAttribute(getKey(name));
    }

    /**
     * Stores the object for this module under the name.
     */
    public void storeObject(String name, Object object)
    {
        m_servletContext.setAttribute(getKey(name), object);
    }

    /**
     * The attribute key: the name followed by the module prefix (a null prefix counts as the
     * default module's "").
     */
    private String getKey(String name)
    {
        return name + (m_prefix == null ? "" : m_prefix);
    }
}
