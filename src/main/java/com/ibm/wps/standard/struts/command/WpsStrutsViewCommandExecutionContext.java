package com.ibm.wps.standard.struts.command;

import com.ibm.portal.struts.command.ViewCommandExecutionContext;
import com.ibm.portal.struts.common.ModuleContext;

import javax.portlet.PortletContext;
import javax.servlet.ServletContext;

/**
 * Implements the context information needed to do Struts execution
 * 
 */
public class WpsStrutsViewCommandExecutionContext 
    extends ViewCommandExecutionContext 
{

    private static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor, 5724-B88, "+
                                            "(C) Copyright Sample Vendor 2002 - All Rights reserved.";

    /**
     * Creates the WpsStrutsViewCommandExecutionContext object.
     * 
     * @param portletContext My portlet context.
     * @param moduleContext The module context
     * @param servletContext The servlet context from my portlet context
     */
    public WpsStrutsViewCommandExecutionContext(
		PortletContext portletContext,
		ModuleContext moduleContext,
		ServletContext servletContext)
    {
		super (portletContext, moduleContext, servletContext);
	}
}
