package com.ibm.portal.struts.portlet;

import com.ibm.wps.portlets.struts.logging.WpsStrutsTraceLogger;

import java.util.Enumeration;

import javax.portlet.PortletConfig;
import javax.portlet.PortletContext;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.apache.struts.action.ActionServlet;

/**
 * Extension of the ActionServlet for use in a portlet environment.
 * <p>
 * The servlet name, servlet config, servlet context and portlet information
 * are taken from the objects this servlet was constructed with instead of
 * the servlet container.
 */
public class WpActionServlet extends ActionServlet implements PortletInfoSupplier {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-B88, (C) Copyright Example Corp. 2002 - All Rights reserved.";

  /**
   * The request attribute holding the include servlet path.
   */
  public static final String INCLUDE_SERVLET_PATH =
    "javax.servlet.include.servlet_path";

  private PortletConfig       m_portletConfig;
  private ServletContext      m_servletContext;
  private PortletContext      m_portletContext;
  private ServletConfig       m_servletConfig;

  private StrutsInfo          m_strutsInfo;
  /**
   * Stays null until setStrutsRoot is called, so callers of getStrutsRoot must handle null.
   */
  private String              m_strutsRoot = null;

  // Trace logging
  private static WpsStrutsTraceLogger s_traceLogger =
    new WpsStrutsTraceLogger(WpActionServlet.class);

  /**
   * Creates the servlet from the given servlet and portlet objects.
   *
   * @param servletContext - The servlet context
   * @param servletConfig - The servlet config
   * @param portletConfig - The portlet config that this servlet was constructed with
   * @param strutsInfo - The Struts information
   */
  public WpActionServlet(ServletContext servletContext,
                         ServletConfig servletConfig,
                         PortletConfig portletConfig,
                         StrutsInfo strutsInfo) {
      String               traceName = "WpActionServlet.ctr";
      // The guard avoids building trace strings when tracing is off.
      if(s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
          s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, traceName);
          s_traceLogger.text(WpsStrutsTraceLogger.TRACE, traceName, "servletContext is " + servletContext);
          s_traceLogger.text(WpsStrutsTraceLogger.TRACE, traceName, "portletConfig is " + portletConfig);
      }

      
      m_servletContext = servletContext;
      m_portletConfig  = portletConfig;
      // The portlet config must not be null, because the portlet context is read from it here and
      // construction fails otherwise.
      m_portletContext = portletConfig.getPortletContext();
      m_strutsInfo     = strutsInfo;
      m_servletConfig  = servletConfig;

      Enumeration          attributeNames = servletContext.getAttributeNames();
      if(s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
          s_traceLogger.text(WpsStrutsTraceLogger.TRACE, traceName, "portletContext is " + m_portletContext);
          s_traceLogger.text(WpsStrutsTraceLogger.TRACE, traceName, "servletContext attributes are " + attributeNames);
          s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, traceName);
      }
  }



  public String getServletName() {
    // Struts sees the portlet name as the servlet name, not a name from the servlet container.
    return m_portletConfig.getPortletName();
  }

  /**
   * Returns the config given to the constructor, so GenericServlet init parameter lookups go
   * through it rather than through a container-supplied config.
   */
  public ServletConfig getServletConfig() {
    return m_servletConfig;
  }

  @Override
  public PortletConfig getPortletConfig() {
    return m_portletConfig;
  }

  @Override
  public ServletContext getServletContext() {
    // Returns the context given to the constructor, which need not be the one the servlet config
    // reports.
    return m_servletContext;
  }

  @Override
  public PortletContext getPortletContext() {
    return m_portletContext;
  }

  public StrutsInfo getStrutsInfo() {
    return m_strutsInfo;
  }



  public String getStrutsRoot() {
    return m_strutsRoot;
  }



  public void setStrutsRoot( String strutsRoot) {
    m_strutsRoot = strutsRoot;
  }



  // ---------------------------------------------------------- Public Methods


  /**
   * Traces the servlet context and initializes the ActionServlet.
   *
   * @exception ServletException if the initialization fails
   */
  @Override
  public void init() throws ServletException {
    if(s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) {
      s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "init", "servletContext is " + getServletContext());
    }
    // ActionServlet initialization reads its name, config and context through the overridden
    // getters, so the constructor must have set these fields before init is called.
    super.init();
  }




}
