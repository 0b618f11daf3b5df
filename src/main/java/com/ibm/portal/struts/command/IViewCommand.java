package com.ibm.portal.struts.command;

import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

/**
 * A view command executed during render request processing.
 */

public interface IViewCommand
{
	
/**
 * Part of the public interface, so every implementation inherits this constant.
 */
public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-B88, (C) Copyright Example Corp. 2002 - All Rights reserved.";

	/**
	* Executes the command.
	*
	* @param request The current render request
	* @param response The current render response
	* @param context The current execution context
	*
	* @throws PortletException if the render phase fails
	*/

	public void execute ( RenderRequest request, RenderResponse response, ViewCommandExecutionContext context ) throws  PortletException;

}
