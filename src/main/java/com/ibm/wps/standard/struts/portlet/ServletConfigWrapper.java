package com.ibm.wps.standard.struts.portlet;

import com.ibm.wps.portlets.struts.logging.WpsStrutsTraceLogger;
import com.ibm.wps.standard.struts.util.WpsStrutsUtil;

import java.util.Enumeration;

import javax.portlet.PortletConfig;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

/**
 * A wrapper around the PortletConfig that makes it look like a 
 *	ServletConfig in order to drive code which is designed to run
 *	within the context of a servlet
 */

public class ServletConfigWrapper implements ServletConfig {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., (C) Copyright Example Corp. 2002 - All Rights reserved.";
	/**
	 * The name and context come from this servlet config; init parameters come from the portlet
	 * config.
	 */
	private ServletConfig m_servletConfig = null;
	private PortletConfig m_portletConfig = null;
	
    private static WpsStrutsTraceLogger s_traceLogger = new WpsStrutsTraceLogger(ServletConfigWrapper.class);
		
	/**
	 * portletConfig is kept for init parameters, and the servlet config is derived from it once by
	 * WpsStrutsUtil.
	 */
	public ServletConfigWrapper(PortletConfig portletConfig) {
		
		final String methodName = "ServletConfigWrapper";
		if(s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
			s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);        	
        }
		
		m_portletConfig = portletConfig;
		
		// getServletName and getServletContext both dereference this, so they need a non-null
		// result here.
		m_servletConfig = WpsStrutsUtil.getServletConfig(portletConfig);
		
		if(s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
			s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);        	
        }
	}
	
	/**
	 * Returns the name of this servlet instance.
	 *     The name may be provided via server administration, assigned in the
	 *     web application deployment descriptor, or for an unregistered
	 *     (anonymous) servlet, the servlet's class name.
	 *
	 * @return    the name of this servlet instance
	 */
	@Override
	public String getServletName() {
		return m_servletConfig.getServletName();
	}
	
	/**
	 * Returns a reference to the {@link ServletContext} in which the caller
	 * is executing.
	 *
	 * @return   a {@link ServletContext} object, used
	 *		  by the caller to interact with its servlet
	 *		  container
	 *
	 */
	@Override
	public ServletContext getServletContext() {
		return m_servletConfig.getServletContext();
	}
	
	/**
	 * Returns a  <code>String</code> containing the value of the named initialization
	 * parameter, or <code>null</code> if the parameter does not exist.<p>
	 * 
	 * <p>This method can make available to the caller environment 
	 * information used by the servlet when it is initialized.
	 *
	 * @param name     a <code>String</code> specifying the name			
	 *			of the initialization parameter
	 *
	 * @return		 a <code>String</code> containing the value	
	 *			 of the initialization parameter
	 *
	 */
	@Override
	public String getInitParameter(String name) {
		
		// Init parameters are read from the portlet config, not the servlet config, so
		// servlet-style code sees the portlet's own settings.
		return m_portletConfig.getInitParameter(name);
	}
	
	/**
	 * Returns the names of the servlet's initialization parameters
	 * as an <code>Enumeration</code> of <code>String</code> objects, 
	 * or an empty <code>Enumeration</code> if the servlet has
	 * no initialization parameters. 
	 *
	 *
	 * @return  		   an <code>Enumeration</code>  of <code>String</code>
	 *			   objects containing the names of the servlet's
	 *			   initialization parameters
	 */
	@Override
	public Enumeration getInitParameterNames() {
		
		// Names come from the same portlet config as getInitParameter, so every listed name
		// resolves there.
		return m_portletConfig.getInitParameterNames();
	}
}
