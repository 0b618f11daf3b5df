package com.ibm.portal.struts.plugins;

import com.ibm.portal.struts.command.IViewCommand;

import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.servlet.ServletContext;

/**
 * Keeps the view commands of a portlet between its requests, one per key. The forms without a
 * key use WpsStrutsUtil.getCommandsPrefix(request). One factory serves a servlet context; it is
 * kept as an attribute of that context.
 */
public abstract class CommandManagerFactory
{
    private static final String FACTORY_KEY = "spf_CommandManagerFactory";

    /**
     * @return the factory set for the servlet context, or null before one is set
     */
    public static CommandManagerFactory getFactory(ServletContext servletContext)
    {
        return (CommandManagerFactory) servletContext.getAttribute(FACTORY_KEY);
    }

    public static void setFactory(ServletContext servletContext, CommandManagerFactory factory)
    {
        servletContext.setAttribute(FACTORY_KEY, factory);
    }

    /**
     * @param response the portlet response, may be null
     * @return the command kept for the request's key, or null
     */
    public abstract IViewCommand getCommand(PortletRequest request, PortletResponse response)
        throws PortletException;

    /**
     * @return the command kept under the key, or null
     */
    public abstract IViewCommand getCommand(PortletRequest request, PortletResponse response, String key)
        throws PortletException;

    public abstract void setCommand(PortletRequest request, PortletResponse response, IViewCommand command)
        throws PortletException;

    public abstract void setCommand(PortletRequest request, PortletResponse response, IViewCommand command, String key)
        throws PortletException;

    public abstract void removeCommand(PortletRequest request, PortletResponse response, String key)
        throws PortletException;
}
