package com.ibm.portal.struts.portlet;

import java.io.Serializable;

import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;

/**
 * An error status code and text that an action sends instead of a view. The
 * pending error is kept in the portlet session, so that an error set in the
 * action phase is shown by the following render.
 */
public class ErrorResponseInfo implements Serializable {

    /**
     * Name of the portlet session attribute (portlet scope) holding the pending error.
     */
    private static final String ERROR_RESPONSE_KEY = "spf_ErrorResponseInfo";

    private int m_errorCode;
    private String m_errorText;

    /**
     * @param code the error status code
     * @param text the error text; may be null
     */
    public ErrorResponseInfo(int code, String text) {
        m_errorCode = code;
        m_errorText = text;
    }

    public int getErrorCode() {
        return m_errorCode;
    }

    public String getErrorText() {
        return m_errorText;
    }

    /**
     * Makes the given error the pending error of the portlet.
     */
    public static void setErrorResponse(PortletRequest request, int code, String text) {
        request.getPortletSession(true).setAttribute(ERROR_RESPONSE_KEY, new ErrorResponseInfo(code, text),
                PortletSession.PORTLET_SCOPE);
    }

    /**
     * Makes the given error code, without text, the pending error of the portlet.
     */
    public static void setErrorResponse(PortletRequest request, int code) {
        setErrorResponse(request, code, null);
    }

    /**
     * @return the pending error of the portlet, or null when there is none
     */
    public static ErrorResponseInfo getErrorResponse(PortletRequest request) {
        PortletSession session = request.getPortletSession(false);
        if (session == null) {
            return null;
        }
        return (ErrorResponseInfo) session.getAttribute(ERROR_RESPONSE_KEY, PortletSession.PORTLET_SCOPE);
    }

    /**
     * Drops the pending error of the portlet.
     */
    public static void clearErrorResponse(PortletRequest request) {
        PortletSession session = request.getPortletSession(false);
        if (session != null) {
            session.removeAttribute(ERROR_RESPONSE_KEY, PortletSession.PORTLET_SCOPE);
        }
    }
}
