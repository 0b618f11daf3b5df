package com.ibm.portal.struts.common;

/**
 * What a portlet URI is to carry besides its parameters: the URI type and the window state and
 * portlet mode names (null leaves them unchanged).
 */
public class PortletURIAttributes
{
    private String m_uriType;

    private String m_windowState;

    private String m_portletMode;

    public PortletURIAttributes()
    {
    }

    public void setUriType(String uriType)
    {
        m_uriType = uriType;
    }

    public String getWindowState()
    {
        return m_windowState;
    }

    public void setWindowState(String windowState)
    {
        m_windowState = windowState;
    }

    public String getPortletMode()
    {
        return m_portletMode;
    }

    public void setPortletMode(String portletMode)
    {
        m_portletMode = portletMode;
    }
}
