/*
 * Gives servlet-style code an HttpSession over a portlet session. Every attribute read, write,
 * removal and listing goes to the portlet session's APPLICATION_SCOPE, and the id, timing,
 * invalidation and newness calls pass straight through. The older value methods forward to their
 * attribute counterparts, so both sets of names see the same data. The wrapper holds nothing but
 * the session reference, so several wrappers over one portlet session all see the same attributes.
 */
package com.ibm.wps.struts.pluto.base;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import javax.portlet.PortletSession;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

/**
 * An HttpSession view of a portlet session: its attributes are those of the
 * portlet session's APPLICATION_SCOPE, as JSR-168 gives them to servlets.
 */
public class PortletSessionHttpSession implements HttpSession {

    private PortletSession m_session;

    /**
     * @param session the portlet session
     */
    public PortletSessionHttpSession(PortletSession session) {
        m_session = session;
    }

    public long getCreationTime() {
        return m_session.getCreationTime();
    }

    public String getId() {
        return m_session.getId();
    }

    public long getLastAccessedTime() {
        return m_session.getLastAccessedTime();
    }

    public ServletContext getServletContext() {
        return BaseImplUtil.getServletContext(m_session.getPortletContext());
    }

    public void setMaxInactiveInterval(int interval) {
        m_session.setMaxInactiveInterval(interval);
    }

    public int getMaxInactiveInterval() {
        return m_session.getMaxInactiveInterval();
    }

    /**
     * @deprecated as in the servlet API; there is no session context
     */
    public HttpSessionContext getSessionContext() {
        return null;
    }

    public Object getAttribute(String name) {
        // Only APPLICATION_SCOPE is read, so attributes the portlet stored in PORTLET_SCOPE are
        // not visible through this view.
        return m_session.getAttribute(name, PortletSession.APPLICATION_SCOPE);
    }

    public Object getValue(String name) {
        return getAttribute(name);
    }

    public Enumeration getAttributeNames() {
        return m_session.getAttributeNames(PortletSession.APPLICATION_SCOPE);
    }

    public String[] getValueNames() {
        // Collects the names into a list so they can be turned into an array; a session with no
        // application-scope attributes gives an empty array.
        ArrayList names = Collections.list(getAttributeNames());
        return (String[]) names.toArray(new String[names.size()]);
    }

    public void setAttribute(String name, Object value) {
        // A null value removes the attribute, following the HttpSession rule that
        // setAttribute(name, null) acts as removeAttribute(name).
        if (value == null) {
            removeAttribute(name);
        } else {
            m_session.setAttribute(name, value, PortletSession.APPLICATION_SCOPE);
        }
    }

    public void putValue(String name, Object value) {
        setAttribute(name, value);
    }

    public void removeAttribute(String name) {
        m_session.removeAttribute(name, PortletSession.APPLICATION_SCOPE);
    }

    public void removeValue(String name) {
        removeAttribute(name);
    }

    public void invalidate() {
        m_session.invalidate();
    }

    public boolean isNew() {
        return m_session.isNew();
    }
}
