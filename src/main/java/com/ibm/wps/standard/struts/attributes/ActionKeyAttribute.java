package com.ibm.wps.standard.struts.attributes;

import javax.portlet.PortletRequest;

/**
 * The Struts path a request asks for: the encoded Struts path, with its query,
 * of the request parameter <code>spf_strutsAction</code>.
 */
public class ActionKeyAttribute {

    private static final String PARAMETER_NAME = "spf_strutsAction";

    private String m_value;

    private ActionKeyAttribute(String value) {
        m_value = value;
    }

    /**
     * @param request the portlet request
     * @return the attribute of the request, or null when the request names no Struts path
     */
    public static ActionKeyAttribute get(PortletRequest request) {
        String value = request.getParameter(PARAMETER_NAME);
        if (value == null) {
            return null;
        }
        return new ActionKeyAttribute(value);
    }

    /**
     * @return the encoded Struts path with its query
     */
    public String getValue() {
        return m_value;
    }
}
