package com.ibm.wps.standard.struts.attributes;

import com.ibm.portal.struts.command.IViewCommand;

import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;

/**
 * A saved view command: one per key, kept in the portlet session (portlet scope).
 */
public class ViewCommandsAttribute {

    private static final String ATTRIBUTE_PREFIX = "spf_ViewCommand.";

    private IViewCommand m_command;
    private String m_key;

    /**
     * @param request the portlet request
     * @param command the view command to keep
     * @param key the key of the command; may be null
     */
    public ViewCommandsAttribute(PortletRequest request, IViewCommand command, String key) {
        m_command = command;
        m_key = key;
    }

    /**
     * @param request the portlet request
     * @param key the key of the command; may be null
     * @return the command saved under the key, or null when none is saved
     */
    public static ViewCommandsAttribute get(PortletRequest request, String key) {
        PortletSession session = request.getPortletSession(false);
        if (session == null) {
            return null;
        }
        IViewCommand command = (IViewCommand) session.getAttribute(attributeName(key), PortletSession.PORTLET_SCOPE);
        if (command == null) {
            return null;
        }
        return new ViewCommandsAttribute(request, command, key);
    }

    public IViewCommand getCommand() {
        return m_command;
    }

    /**
     * Saves the command under its key, replacing the one saved before.
     */
    public void set(PortletRequest request) {
        request.getPortletSession(true).setAttribute(attributeName(m_key), m_command, PortletSession.PORTLET_SCOPE);
    }

    /**
     * Removes the command saved under the key.
     */
    public void remove(PortletRequest request) {
        PortletSession session = request.getPortletSession(false);
        if (session != null) {
            session.removeAttribute(attributeName(m_key), PortletSession.PORTLET_SCOPE);
        }
    }

    private static String attributeName(String key) {
        return ATTRIBUTE_PREFIX + ((key == null) ? "" : key);
    }
}
