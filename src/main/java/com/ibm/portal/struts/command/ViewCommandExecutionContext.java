package com.ibm.portal.struts.command;

import com.ibm.portal.struts.common.ModuleContext;

import javax.portlet.PortletContext;
import javax.servlet.ServletContext;
import javax.servlet.jsp.PageContext;

/**
 * Holds what a view command needs while it executes: the portlet context, the module context,
 * the servlet context and, when the command runs from a JSP, its page context.
 */
public class ViewCommandExecutionContext
{
    private PortletContext m_portletContext;

    private ModuleContext m_moduleContext;

    private ServletContext m_servletContext;

    private PageContext m_pageContext;

    public ViewCommandExecutionContext(PortletContext portletContext, ModuleContext moduleContext, ServletContext servletContext)
    {
        this(portletContext, moduleContext, servletContext, null);
    }

    public ViewCommandExecutionContext(PortletContext portletContext, ModuleContext moduleContext, ServletContext servletContext,
            PageContext pageContext)
    {
        m_portletContext = portletContext;
        m_moduleContext = moduleContext;
        m_servletContext = servletContext;
        m_pageContext = pageContext;
    }

    public PortletContext getPortletContext()
    {
        return m_portletContext;
    }

    public ModuleContext getModuleContext()
    {
        return m_moduleContext;
    }

    public void setModuleContext(ModuleContext moduleContext)
    {
        m_moduleContext = moduleContext;
    }

    public ServletContext getServletContext()
    {
        return m_servletContext;
    }

    /**
     * @return the page context, or null when the command does not run from a JSP
     */
    public PageContext getPageContext()
    {
        return m_pageContext;
    }
}
