package com.ibm.portal.struts.action;

import com.ibm.portal.struts.portlet.ErrorResponseInfo;

import java.io.IOException;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This is a starting class for developing portlet-struts based actions
 * 
 * This class (or interface) must be subclassed in order to 
 * to create new actions that can be placed in struts-config.xml
 *
 * This could be subclassed each of the portlet modes - that is:
 * One subclass for View, One subclass for Edit and one subclass
 * for Help.
 */

public class StrutsAction extends Action {

  private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-B88, (C) Copyright Example Corp. 2002 - All Rights reserved.";
 
  /**
   * This class is used as a return code and must never be used a means to invoke command. 
   * To call an Action, use corresponding execute method with the same signature.
   */
  private NotImplementedForward notImplemented = new NotImplementedForward();

	/**
	* This method is invoked for a generic portlet request
	* 
	* @param mapping The ActionMapping used to select this instance
	* @param form The ActionForm bean for this request (if any)
	* @param request The portlet request we are processing
	* @return the not implemented forward
	*/

	public ActionForward execute(
		ActionMapping mapping,
		ActionForm form,
		PortletRequest request,
		PortletResponse response)
		throws Exception {
		// Returning the sentinel instead of null lets the caller tell "not overridden" apart from
		// an action that returned no forward.
		return notImplemented;
	}

	/**
	* Process an action request
	* 
	* @param mapping The ActionMapping used to select this instance
	* @param form The ActionForm bean for this request (if any)
	* @param request The action request we are processing
	* @return the not implemented forward
	*/
	public ActionForward execute(
		ActionMapping mapping,
		ActionForm form,
		ActionRequest request,
		ActionResponse response)
		throws Exception {
		// Actions that implement the marker interface flag it as a render parameter, so the
		// following render phase can see it. This happens even though the method is not
		// overridden.
		if( this instanceof IStrutsSingleAction ) {
			response.setRenderParameter("IStrutsSingleAction","true");
		}
		// Subclasses that override this method skip the flag above unless they call super.
		return notImplemented;
	}

	/**
	* Process a render request
	* 
	* @param mapping The ActionMapping used to select this instance
	* @param form The ActionForm bean for this request (if any)
	* @param request The render request we are processing
	* @return the not implemented forward
	*/

	public ActionForward execute(
		ActionMapping mapping,
		ActionForm form,
		RenderRequest request, 
		RenderResponse response)
		throws Exception {
		// Render requests get the same sentinel. Subclasses must override to produce a real
		// forward.
		return notImplemented;
	}


	/**
	* Delegates to the Struts implementation
	* 
	* @param mapping The ActionMapping used to select this instance
	* @param form The ActionForm bean for this request (if any)
	* @param request The servlet request we are processing
	* @return ActionForward returned by the Struts implementation
	*/

	public ActionForward execute(
		ActionMapping mapping,
		ActionForm form,
		ServletRequest request, 
		ServletResponse response)
		throws Exception {
		// Servlet requests keep the plain Struts behaviour. Both servlet variants defer to
		// Action.execute.
		return super.execute(mapping,form,request,response);
	}

	/**
	* Delegates to the Struts implementation
	* 
	* @param mapping The ActionMapping used to select this instance
	* @param form The ActionForm bean for this request (if any)
	* @param request The HTTP request we are processing
	* @return ActionForward returned by the Struts implementation
	*/

	public ActionForward execute(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request, 
		HttpServletResponse response)
		throws Exception {
		return super.execute(mapping,form,request,response);
	}


  /**
   * Set the status code and error message for this response.
   * @param statusCode An integer code of an error
   * @param message The error message; may be null.
   */

  public void sendError( PortletRequest request, int statusCode, String message ) throws IOException 
  {
    // The portlet response has no status API, so the status and message are stored against the
    // request for later handling.
    ErrorResponseInfo.setErrorResponse(request,statusCode,message);
  }
	
  /**
   * Set the status code and error message for this response.
   * @param statusCode An integer code of an error
   * @param message The error message; may be null.
   */

  public void sendError( ActionRequest request, int statusCode, String message ) throws IOException 
  {
    // A separate ActionRequest overload means callers with an ActionRequest static type, such as
    // DispatchAction, bind here without a cast.
    ErrorResponseInfo.setErrorResponse(request,statusCode,message);
  }


  /**
   * Set the status code and error message for this response.
   * @param statusCode An integer code of an error
   * @param message The error message; may be null.
   */

  public void sendError( RenderRequest request, int statusCode, String message ) throws IOException 
  {
    ErrorResponseInfo.setErrorResponse(request,statusCode,message);
  }


 /**
  * Set the status code for this response without an error message.
  * @param statusCode An integer code of an error
  */

  public void sendError( PortletRequest request, int statusCode ) throws IOException
  {
    // Same as above, without a message.
    ErrorResponseInfo.setErrorResponse( request, statusCode );
  }

 /**
  * Set the status code for this response without an error message.
  * @param statusCode An integer code of an error
  */
  public void sendError( ActionRequest request, int statusCode ) throws IOException
  {
    ErrorResponseInfo.setErrorResponse( request, statusCode );
  }

 /**
  * Set the status code for this response without an error message.
  * @param statusCode An integer code of an error
  */
  public void sendError( RenderRequest request, int statusCode ) throws IOException
  {
    ErrorResponseInfo.setErrorResponse( request, statusCode );
  }
}
