package com.ibm.wps.standard.struts.portlet;

import com.ibm.wps.portlets.struts.logging.WpsStrutsTraceLogger;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>Enables WSVC XML rendering in a Struts application.</p>
 * <p>Sets the following request-scoped attributes, when the matching property is set:</p>
 * <ul>
 *   <li>ID: wps_struts_stylesheet_uri (string)
 *   <p>The URI of a stylesheet for the WSVC XML rendering.</p> 
 *   <li>ID: wps_struts_stylesheet_homeAction (string)
 *   <p>The url that returns the user to the initial Struts view.</p>
 *   <li>ID: wps_struts_stylesheet_homeActionImage (string)
 *   <p>The home action icon.</p>
 *   <li>ID: wps_struts_stylesheet_homeActionText (string)
 *   <p>The home action text.</p>
 * </ul>
 */
public class WpsStrutsXmlActionMapping extends WpsStrutsCommandActionMapping {
    private static final String COPYRIGHT =
        "Licensed Materials - Property of Example Corp., 0000-A00, "
            + "(C) Copyright Example Corp. - All Rights reserved.";

    /**  The URI to the stylesheet to use for the XML rendering portrait. */
    public static final String STYLESHEET_URI = "wps_struts_stylesheet_uri";

    /** The fully qualified base url to return to the initial Struts view of the application. */
    public static final String HOME_ACTION = "wps_struts_stylesheet_homeAction";

    /** The text to display in the WPS stylesheet. */
    public static final String HOME_ACTION_TEXT = "wps_struts_stylesheet_homeActionText";
    
    /** The icon to display in the WPS stylesheet. */
    public static final String HOME_ACTION_IMAGE = "wps_struts_stylesheet_homeActionImage";

    /** The URI to the stylesheet to use for the XML rendering portrait. */
    private String m_stylesheetUri;

    /** The fully qualified base url to return to the initial Struts view of the application. */
    private String m_homeAction;

    /** The text to display in the WPS stylesheet. */
    private String m_homeActionText;
    
    /** The icon to display in the WPS stylesheet. */
    private String m_homeActionImage;

    private static WpsStrutsTraceLogger s_traceLogger = new WpsStrutsTraceLogger(WpsStrutsXmlActionMapping.class);

    /**
     * Gets the stylesheet URI.
     */
    public String getStylesheetUri() {
        return m_stylesheetUri;
    }

    /**
     * Sets the stylesheet URI.
     */
    public void setStylesheetUri(String stylesheetUri) {
        m_stylesheetUri = stylesheetUri;
    }

    /**
     * Gets the action mapping of the fully qualified base url
     * to the initial Struts view of the application.
     */
    public String getHomeAction() {
        return m_homeAction;
    }

    /**
     * Sets the action mapping of fully qualified base url
     * to the initial Struts view of the application.
     */
    public void setHomeAction(String homeAction) {
        m_homeAction = homeAction;
    }

    /**
     * Gets the home action image icon.
     */
    public String getHomeActionImage() {
        return m_homeActionImage;
    }
    
    /**
     * Sets the home action image icon.
     */
    public void setHomeActionImage(String homeActionImage) {
        m_homeActionImage = homeActionImage;
    }
    
    /**
     * Gets the text associated with the home action link.
     */
    public String getHomeActionText() {
        return m_homeActionText;
    }

    /**
     * Sets the text associated with the home action link.
     */
    public void setHomeActionText(String homeActionText) {
        m_homeActionText = homeActionText;
    }

    /**
     * Sets the request scoped attributes to use the specified stylesheet
     * for WSVC portrait XML rendering.
     *
     * @param request an HttpServletRequest 
     */
    @Override
    public void execute(HttpServletRequest request) {
        // The stylesheet URI is traced only when tracing is enabled. The other properties are not
        // traced.
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "execute", "entered, stylesheetUri is " + m_stylesheetUri);
        }

        // Each attribute is set only when its property is non-null. A null property neither sets
        // nor removes the attribute, so a value already in the request under that name stays.
        if (m_stylesheetUri != null) {
            request.setAttribute(WpsStrutsXmlActionMapping.STYLESHEET_URI, m_stylesheetUri);
        }

        if (m_homeAction != null) {
            request.setAttribute(WpsStrutsXmlActionMapping.HOME_ACTION, m_homeAction);
        }
        
        if (m_homeActionImage!= null) {
            request.setAttribute(WpsStrutsXmlActionMapping.HOME_ACTION_IMAGE, m_homeActionImage);
        }

        // The four attributes are independent. Any subset may be set, and their order does not
        // affect the result.
        if (m_homeActionText != null) {
            request.setAttribute(WpsStrutsXmlActionMapping.HOME_ACTION_TEXT, m_homeActionText);
        }
    }
}
