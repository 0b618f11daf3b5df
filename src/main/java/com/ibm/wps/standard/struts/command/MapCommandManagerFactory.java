package com.ibm.wps.standard.struts.command;

import com.ibm.portal.struts.command.IViewCommand;
import com.ibm.portal.struts.plugins.CommandManagerFactory;
import com.ibm.wps.standard.struts.util.WpsStrutsUtil;

import java.util.HashMap;
import java.util.Map;

import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.portlet.PortletSession;

/**
 * Keeps the view commands in one map (key to command) held in the portlet session.
 * The methods without a key use the commands prefix of the request as key.
 *
 * @see CommandManagerFactory
 */
public class MapCommandManagerFactory extends CommandManagerFactory {

    private static final String COMMANDS_MAP = "spf_MapCommandManagerFactory.commands";

    public IViewCommand getCommand(PortletRequest request, PortletResponse response)
        throws PortletException
    {
        return getCommand(request, response, WpsStrutsUtil.getCommandsPrefix(request));
    }

    public IViewCommand getCommand(PortletRequest request, PortletResponse response, String key)
        throws PortletException
    {
        Map commands = getCommands(request, false);
        if (commands == null) {
            return null;
        }
        synchronized (commands) {
            return (IViewCommand) commands.get(key);
        }
    }

    public void setCommand(PortletRequest request, PortletResponse response, IViewCommand command)
        throws PortletException
    {
        setCommand(request, response, command, WpsStrutsUtil.getCommandsPrefix(request));
    }

    public void setCommand(PortletRequest request, PortletResponse response, IViewCommand command, String key)
        throws PortletException
    {
        Map commands = getCommands(request, true);
        synchronized (commands) {
            commands.put(key, command);
        }
        storeCommands(request, commands);
    }

    public void removeCommand(PortletRequest request, PortletResponse response, String key)
        throws PortletException
    {
        Map commands = getCommands(request, false);
        if (commands != null) {
            synchronized (commands) {
                commands.remove(key);
            }
            storeCommands(request, commands);
        }
    }

    /**
     * Returns the map of the portlet session; a new one, which storeCommands puts into the
     * session, when asked to create it, else null when there is none.
     */
    private Map getCommands(PortletRequest request, boolean create) {
        PortletSession session = request.getPortletSession(create);
        if (session == null) {
            return null;
        }
        Map commands = (Map) session.getAttribute(COMMANDS_MAP, PortletSession.PORTLET_SCOPE);
        return commands == null && create ? new HashMap() : commands;
    }

    /**
     * Sets the map (again), so that the session holds it and notices the change.
     */
    private void storeCommands(PortletRequest request, Map commands) {
        PortletSession session = request.getPortletSession(false);
        if (session != null) {
            session.setAttribute(COMMANDS_MAP, commands, PortletSession.PORTLET_SCOPE);
        }
    }
}
