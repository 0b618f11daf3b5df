package com.ibm.portal.struts.portlet;

import com.ibm.portal.struts.action.DispatchAction;
import com.ibm.portal.struts.action.IStrutsPrepareRender;
import com.ibm.portal.struts.action.NotImplementedForward;
import com.ibm.portal.struts.action.StrutsAction;
import com.ibm.portal.struts.action.StrutsActionForward;
import com.ibm.portal.struts.command.StrutsViewCommand;
import com.ibm.portal.struts.command.ViewCommandExecutionContext;
import com.ibm.portal.struts.common.ModuleContext;
import com.ibm.portal.struts.plugins.ViewCommandFactory;
import com.ibm.wps.standard.struts.portlet.PathData;
import com.ibm.wps.standard.struts.portlet.WpsMultipartRequestWrapper;
import com.ibm.wps.standard.struts.portlet.WpsStrutsCommandActionMapping;
import com.ibm.wps.standard.struts.util.WpsStrutsUtil;
import com.ibm.wps.struts.pluto.base.BaseImplUtil;
import com.ibm.wps.struts.pluto.base.IStrutsPortletRequestWrapper;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletContext;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.RequestProcessor;
import org.apache.struts.config.ActionConfig;
import org.apache.struts.config.ExceptionConfig;
import org.apache.struts.config.ForwardConfig;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.upload.MultipartRequestWrapper;
import org.apache.struts.util.MessageResources;
import org.apache.struts.util.RequestUtils;

/**
 * Implementation of {@link RequestProcessor} supporting the processing of portlet
 * requests by Struts actions (see {@link StrutsAction}) and view commands
 * (see {@link com.ibm.portal.struts.command.StrutsViewCommand}).
 * <p>
 * Forwards are not dispatched directly; they are handled as includes, which either
 * process a new action uri or create and save a view command.</p>
 * <p>
 * Struts actions implementing {@link IStrutsPrepareRender} result in a view command
 * being created for the current path instead of being executed.</p>
 */
public class WpRequestProcessor extends RequestProcessor {


	private final static String COPYRIGHT = "Licensed Materials - Property of Example Corp. - All Rights reserved.";

	protected static MessageResources messages = WpsStrutsUtil.getSPFDefaultMessageResources();
	private PortletContext m_portletContext = null;
	protected static Log log = LogFactory.getLog(WpRequestProcessor.class);
	private StrutsInfo m_strutsInfo;	//The StrutsInfo instance
	private String m_modulePrefix;	//The module prefix for this module
    private ServletContext m_servletContext;

	/**
	 * ModuleContext instance.
	 */
	private ModuleContext m_moduleContext;

    /**
     * Only a POST with a multipart/form-data content type is wrapped. Every other request,
     * including one with no content type, is returned unchanged.
     */
    protected HttpServletRequest processMultipart(HttpServletRequest request) {
        if (!"POST".equals(request.getMethod())) {
            return request;
        }

        String contentType = request.getContentType();

        if ((contentType != null) && contentType.startsWith("multipart/form-data")) {
            return new WpsMultipartRequestWrapper(request);
        } else {
            return request;
        }
    }


	/** Initialize this request processor instance
	 *
	 */

	public void init (ActionServlet servlet, ModuleConfig moduleConfig) throws ServletException {
		log.debug("entry - " + "WpRequestProcessor.init" );

		m_modulePrefix = moduleConfig.getPrefix();

		// The portlet context stays null unless the servlet supplies one; view command contexts
		// are then built with null.
		if ( servlet instanceof PortletInfoSupplier ) {
			m_portletContext = ((PortletInfoSupplier)servlet).getPortletContext();
		}
		log.debug("portletContext is " + m_portletContext );
		// The servlet context is stored before super.init runs.
		setServletContext(servlet.getServletContext());

		// StrutsInfo stays null unless the servlet is a WpActionServlet; doInclude passes it to
		// the servlet mapping match.
		if ( servlet instanceof WpActionServlet ) {
			m_strutsInfo = ((WpActionServlet)servlet).getStrutsInfo();
		}

        //setup the module ctx
        m_moduleContext = new ModuleContext(servlet, moduleConfig);

		log.debug(" strutsInfo is " + m_strutsInfo );
		super.init ( servlet, moduleConfig );

		log.debug("exit");
	}

    protected ModuleContext getModuleContext(){
            return m_moduleContext;
    }

    /**
	 * Override the <code>processActionPerform( HttpServletRequest request, HttpServletResponse response ...)</code>
     * method of the standard request processor to dispatch StrutsAction requests.
	 *
	 * Subclasses can override this method to intercept calls to the
	 * <code>execute()</code> method of the Action instance.</p>
     * <p>
     * If the action instance is instance of StrutsAction, the execute methods taking portlet requests are tried
     * first, falling back to the one taking servlet requests.
	 *
	 * @param request The servlet request we are processing
	 * @param response The servlet response we are creating
	 * @param action Action instance to be used to process this request
	 * @param form ActionForm instance for this request (if any)
	 * @param mapping ActionMapping for this request
	 *
	 * @exception IOException if an input/output error occurs
	 * @exception ServletException if a servlet exception occurs
	 */
    protected ActionForward processActionPerform(
		HttpServletRequest request,
		HttpServletResponse response,
        Action action,
		ActionForm form,
		ActionMapping mapping)
		throws IOException, ServletException {

		String methodName = "WpRequestProcessor.processActionPerform";

		if ( log.isDebugEnabled() )
		{
			log.debug("entry - " + methodName );
		}

		try {

			// Chaining is limited only when a spf_MaxLoopCount request attribute is present. The
			// count lives on the request, so it grows with every action chained inside one
			// request. With a maximum of 3, calls one to three pass and the fourth throws. The
			// resulting MaxChainingExceededException is caught below and goes through
			// processException.
			Integer spf_MaxLoopCount = (Integer) request.getAttribute( "spf_MaxLoopCount");
			if (spf_MaxLoopCount!=null) {
				Integer spf_LoopCount = (Integer) request.getAttribute( "spf_LoopCount");
				if(log.isDebugEnabled()) {
					log.debug("check the number of times of action chaining.");
				}
				if (spf_LoopCount == null) {
					spf_LoopCount = new Integer(1);
				} else {
					int intCount = spf_LoopCount.intValue();
					intCount = intCount + 1;
					spf_LoopCount = new Integer(intCount);
				}

				if (log.isDebugEnabled()) {
					log.debug("current count is "+ spf_LoopCount + " and max count is " + spf_MaxLoopCount.toString());
				}

				request.setAttribute(	"spf_LoopCount", spf_LoopCount);

				if ( spf_LoopCount.compareTo(spf_MaxLoopCount )>0) {
					log.debug("count has been exceeded");
					throw new MaxChainingExceededException();
				}

			}

			ActionForward forward = null;
			//We first check whether action is a StrutsAction instance
			if ( action instanceof StrutsAction ) {
				log.debug( " ++++  action is a StrutsAction  ++++ " );

                PortletResponse portletResponse = WpsStrutsUtil.getPortletResponse( response, request );
				log.debug ( "     request is a " + request.getClass().getName() );
                PortletRequest portletRequest = BaseImplUtil.getPortletRequest ( request );
				log.debug ( "  +++  PortletRequest is a " + portletRequest.getClass().getName() );

				// if this action is a dispatch action, the dispatch parameter is taken from the portlet request
				// and stored in the servlet request object

				if( action instanceof DispatchAction){
					// The dispatch value is copied from the portlet request into a servlet request
					// attribute of the same name. When the portlet request lacks it, the servlet
					// request parameter is added to the portlet request instead. That value may
					// itself be null.
					String parameter = mapping.getParameter();
					String value = portletRequest.getParameter( parameter );
					if ( value != null ) {
						request.setAttribute( parameter, value );
					}
					else {
						// Pass the parameter from the servlet request to the portlet request
						log.debug( "PK62710 parameter is not in the portlet request" );
						if( portletRequest instanceof IStrutsPortletRequestWrapper){
							log.debug ( "PK62710 portletRequest instance of IStrutsPortletRequestWrapper" );
						}

						log.debug ( "PK62710 attempting to add the parameter to the portletRequest" );
						Map parameters =  new HashMap();
						parameters.put( parameter, request.getParameter( parameter ) );
						BaseImplUtil.addParameters( portletRequest, parameters );
					}

				}

				// now just invoke the action ...

				if (portletRequest instanceof ActionRequest) {
					ActionRequest actionRequest = (ActionRequest) portletRequest;
					ActionResponse actionResponse = (ActionResponse) portletResponse;
					log.debug( "attempting to call execute method taking ActionRequest and ActionResponse parameters." );
					forward = ((StrutsAction)action).execute(mapping, form, actionRequest, actionResponse );
				}
				else if ( portletRequest instanceof RenderRequest) {
					RenderRequest renderRequest = (RenderRequest) portletRequest;
					RenderResponse renderResponse = (RenderResponse) portletResponse;
					log.debug( "attempting to call execute method taking RenderRequest and RenderResponse parameters." );
					forward = ((StrutsAction)action).execute(mapping, form, renderRequest, renderResponse );
				}

				if ( forward instanceof NotImplementedForward ) {
					log.debug( "execute method taking either ActionRequest/ActionResponse or RenderRequest/RenderResponse parameters is not implemented." );
					log.debug( "attempting to call execute method taking PortletRequest and PortletResponse parameters." );
					forward = ((StrutsAction)action).execute(mapping, form, portletRequest, portletResponse );
					if ( forward instanceof NotImplementedForward ) {
						log.debug( "execute methods are not implemented.");
						log.debug( "one last attempt to call execute method taking HttpServletRequest and HttpServletResponse parameters." );
						forward = ((StrutsAction)action).execute(mapping, form, request, response );
					}
				}

			} else {
				log.debug( "action is not a StrutsAction, calling execute with HttpServletRequest and HttpServletResponse parameters." );
				forward = action.execute( mapping, form, request, response);
			}

			if ( log.isDebugEnabled()) {
				log.debug("exit - " + methodName + " returning forward " + forward );
			}
			return forward;

		} catch (Exception e) {
			log.debug ( " WpRequestProcessor::processActionPerform exception is: " + e );
			return (processException(request, response, e, form, mapping));
		}
	}

	/**
	 * Forward to the specified destination. Redirects are processed
	 * as forwards.
	 *
	 * @param request The servlet request we are processing
	 * @param response The servlet response we are creating
	 * @param forward ForwardConfig controlling where we go next
	 *
	 * @exception IOException if an input/output error occurs
	 * @exception ServletException if a servlet exception occurs
	 */
	protected void processForwardConfig(
		HttpServletRequest request,
		HttpServletResponse response,
		ForwardConfig forward)
		throws IOException, ServletException {

        String methodName = "WpRequestProcessor.processForwardConfig";
		log.debug ( methodName );

		// If a ForwardConfig was returned, send navigation to its destination
		if (forward != null) {
			PortletRequest portletRequest = WpsStrutsUtil.getPortletRequest (request);
			// Determine where we are sending control
			String path = forward.getPath();

			// A redirect is only logged; it follows the same include path as a forward.
			if (forward.getRedirect()) {

				log.debug ( "Processing a redirect for path '" + path + "' as a forward. Redirects not supported in Portal");
			}

			if ((forward instanceof StrutsActionForward )){
				// The flag is stored as the string "true", not as a Boolean.
				if (((StrutsActionForward)forward).getRemoveOnModeChange()){
					request.setAttribute("RemoveOnModeChange", "true");
				}
			}

			// Context-relative paths are passed unchanged, and a different module is selected
			// first when the path's prefix differs from this processor's. Other absolute paths get
			// the prefix of the module the portlet request belongs to. Example: this module "/a",
			// request module "/b", path "/x.do" give "/b/x.do". Relative paths are passed
			// unchanged.
			if (path.startsWith("/")) {
				if (forward.getContextRelative()) {

					String modulePrefix = WpsStrutsUtil.getPrefixFromPath(path, portletRequest);
					//if the module prefix of this processor doesn't equal the path module prefix then select a new module
					if ( ! modulePrefix.equals(m_modulePrefix) ) {
						RequestUtils.selectModule(modulePrefix, request, m_servletContext);
						//selected a new module, now forward
						doForward(path, request, response);
					}else {
						//current module used
						doForward(path, request, response);
					}
				} else {
					// - "module_prefix/forward_path" is used to find the struts forward from the module
					// the current request comes from.
					// - "m_modulePrefix/forward_path" is used to find struts forward within current module.

					if ( ! m_modulePrefix.equals(WpsStrutsUtil.getModuleConfig(portletRequest).getPrefix() )) {
						// forward outside of current module. just a URI
						doForward(WpsStrutsUtil.getModuleConfig (portletRequest).getPrefix() + path, request, response);
					} else {
						// current module
						doForward(m_modulePrefix + path, request, response);
					}
				}
			} else {
				// relative path specified in struts config.
				doForward(path, request, response);

			}

		} else {
			log.debug ( "forward is null" );
		}
		log.debug ( "exit - " + methodName );
	}


	/**
	 * Override the <code>processException()</code> method of the request processor.
	 * The standard handling is used; if it fails, the root cause (or the exception
	 * itself when it has none) is logged and the exception is rethrown, except for a
	 * {@link StrutsException} without a configured handler, which ends in the 500 error view.
	 *
	 * @param request  The servlet request we are processing
	 * @param response The servlet response we are producing
	 * @param exception  Exception being processed
	 * @param form  ActionForm for the current request (if any)
	 * @param mapping   ActionMapping for the current request
	 *
	 * @exception IOException if an input/output error occurs
	 * @exception ServletException if a servlet exception occurs
	 */
    protected ActionForward processException(HttpServletRequest request, HttpServletResponse response, Exception exception, ActionForm form, ActionMapping mapping) throws IOException, ServletException
	{
        String methodName = "WpRequestProcessor.processException";
		log.debug("entry - " + methodName);

		// Is there a configured exception handler for this exception?
		ExceptionConfig config = mapping.findException(exception.getClass());

		ActionForward forward = null;
		try
		{
			forward = super.processException( request, response, exception, form, mapping );
		}
		catch (ServletException e)
		{
			// now it is time to log exception in our own trace mechanism
			if (config != null)
			{

				StringWriter s = new StringWriter();
				PrintWriter p = new PrintWriter(s);
				(e.getRootCause() != null ? e.getRootCause() : e).printStackTrace(p);
				log.error("Root cause: " + s.toString());

				throw e;
			}
			else
			{

				log.debug("Unhandled Exception: " + exception);

				// If its a special exception then suppress the stack trace
				if (!(exception instanceof StrutsException))
				{
					StringWriter s = new StringWriter();
					PrintWriter p = new PrintWriter(s);
					(e.getRootCause() != null ? e.getRootCause() : e).printStackTrace(p);
					log.error("Root cause: " + s.toString());

					throw e;
				}
				// Only a StrutsException without a configured handler reaches this point. It ends
				// with a 500 error view and no stack trace, and the method returns a null forward.
				// The servlet view of a portlet response has no error status, so the error is kept
				// for the portlet as an action's sendError keeps it.
				ErrorResponseInfo.setErrorResponse(WpsStrutsUtil.getPortletRequest(request), HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Unhandled Exception:"+ exception);

			}
		}

		log.debug("exit - " + methodName);

		return forward;
	}

	/**
	 * Override the <code>processMapping()</code> method.
	 * If the action of the mapping implements IStrutsPrepareRender and no struts view
	 * action is being processed, a view command is created for the current path
	 * and null is returned.</p>
	 * <p>
	 * Mappings of type WpsStrutsCommandActionMapping have their command executed.
	 *
	 * @param request  HTTP request being processed
	 * @param response HTTP response being created
	 * @param path   Lookup key for us to use
	 *
	 * @return the ActionMapping object or null if there is none.
	 */
    protected ActionMapping processMapping(HttpServletRequest request, HttpServletResponse response, String path) throws IOException {

		log.debug ( "entry - WpRequestProcessor.processMapping" );
		log.debug(" path is " + path );
		ActionMapping mapping = super.processMapping ( request, response, path );

		if ( mapping!= null && mapping.getForward() == null && mapping.getInclude() == null) {
			// The action instance is created here only to inspect its type before the standard
			// processing continues.
			Action action = processActionCreate (request, response, mapping);
			// When spf_StrutsViewAction is set, a view command is already executing.
			// IStrutsPrepareRender actions then run normally instead of producing another view
			// command.
			Object viewCommand = request.getAttribute("spf_StrutsViewAction");
			if (action!= null && action instanceof IStrutsPrepareRender) {
				log.debug( " action is instanceof IStrutsPrepareRender" );
				if (viewCommand==null ){
					PortletRequest portletRequest = WpsStrutsUtil.getPortletRequest( request );
					PortletResponse portletResponse = WpsStrutsUtil.getPortletResponse( response, request );
					log.debug( "PK62710 PortletRequest is of type " + portletRequest );
					// In the action phase, every request parameter is copied to the render
					// parameters so the view command sees the same values when rendering. Only the
					// first value of a multi-valued parameter is kept.
					if ( portletRequest instanceof ActionRequest){
						log.debug( "PK62710 Portlet request is an actionRequest" );
						Enumeration enumeration = portletRequest.getParameterNames();
						while ( enumeration.hasMoreElements()){
							String renderParam = (String) enumeration.nextElement();
							String value = portletRequest.getParameter( renderParam );
							((ActionResponse)portletResponse).setRenderParameter( renderParam , value );
						}
					}
					// The path is recomputed from the request and prefixed with the module
					// selected at this moment. Example: prefix "/shop" and path "/list.do" give
					// "/shop/list.do".
					String path_info = processUri( request, response);
					if(moduleConfig != null ){
						// Use the currently selected module to prefix the path_info
						path_info = moduleConfig.getPrefix() + path_info;
					}

					log.debug ( "request attribute StrutsViewAction is null, calling createViewCommand with newPath = " + path_info + " and returning null");
					// The flag exists only while createViewCommand runs and is removed right
					// after, so later processing of this request does not see it.
					request.setAttribute("IStrutsPrepareRenderAction",Boolean.TRUE);
					StrutsViewCommand sViewCmd = WpsStrutsUtil.createViewCommand(path_info, portletRequest, portletResponse);
					// clean up the request attribute again
					request.removeAttribute("IStrutsPrepareRenderAction");

					//Check if this is a portlet command request or an include tile request
					//If this is an include of a tile
					//then leave the command on the http request and don't save it in the portlet
					String portletInclude = (String)request.getAttribute("spf_IncludeTile");
					// For a tile include, the command stays on the request for the including code
					// to pick up; it is not saved in the portlet.
					if ( portletInclude != null && portletInclude.equals("true")) {
						log.debug ( "this is an include of a tile. Set the tile command in the request");
						request.setAttribute("spf_IncludeTileCommand", sViewCmd);
					} else {
						try{
							sViewCmd.saveCommand( portletRequest, portletResponse );
						}catch(PortletException e){
							// PortletException is turned into an IOException because this method
							// declares only IOException.
							throw new IOException(e.getMessage(), e);
						}
					}
                    log.debug("exit - WpRequestProcessor.processMapping returning null");
					// Returning null stops the standard Struts processing, so the
					// IStrutsPrepareRender action is not executed in this request. It runs later
					// through the saved view command.
					return null;

				}
				else{
					log.debug( " request attribute StrutsViewAction NOT null" );
				}
			}
			else{
				log.debug( " mapping NOT instanceof IStrutsPrepareRender" );
				if (viewCommand != null ){
					log.warn (messages.getMessage("warning.render.action", action ));
				}
			}
			//automatically execute the ActionCommand
			//Action Command mapping execution is hidden to end user
			if ( mapping instanceof WpsStrutsCommandActionMapping ) {
				log.debug("Executing command of WpsStrutsCommandActionMapping " + mapping );
				((WpsStrutsCommandActionMapping)mapping).execute( request );
			}
		}
		log.debug( "exit - WpRequestProcessor.processMapping returning mapping " + mapping );
		return mapping;
	}

	/**
	 * Override the processNoCache() method. No no-cache headers are set
	 * on the response by this processor.
	 *
	 * @param request  HTTP request being processed
	 * @param response HTTP response being created
	 */
	protected void processNoCache(HttpServletRequest request, HttpServletResponse response) {
        String methodName = "WpRequestProcessor.processNoCache";
		log.debug("entry - " + methodName);
		if (moduleConfig.getControllerConfig().getNocache()) {
		}

		log.debug("exit - " + methodName);
	}

    /**
	 * Forward to the specified URI by the specified mechanism
	 *
	 * @param uri The context-relative URI to forward to
	 * @param request The servlet request we are processing
	 * @param response The servlet response we are creating
	 *
	 * @exception IOException if an input/output error occurs
	 * @exception ServletException if a servlet exception occurs
	 */
	protected void doForward( String uri, HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException {
		String methodName = "WpRequestProcessor.doForward";
		log.debug("entry - " + methodName);
		log.debug(" uri is " + uri );
		// Forwards are never dispatched; they always become includes.
		doInclude ( uri, request, response);
		log.debug("exit - " + methodName);

	}
    /**
	 * "Include" the specified URI by the specified mechanism
	 *
	 * @param uri The context-relative URI to include
	 * @param request The servlet request we are processing
	 * @param response The servlet response we are creating
	 *
	 * @exception IOException if an input/output error occurs
	 * @exception ServletException if a servlet exception occurs
	 */
	protected void doInclude ( String uri, HttpServletRequest request, HttpServletResponse response )
			throws IOException, ServletException {

		/**
		 * When there is a forward, we do not actually forward, in fact we include.
		 * An action uri is processed again, otherwise a view command is included or created.
		 */

		String methodName = "WpRequestProcessor.doInclude";
		log.debug("entry - " + methodName);
		log.debug(" uri is " + uri );
		log.debug(" request class name is " + request.getClass().getName());
		HttpServletRequest httpServletRequest = request;
		// Attributes and portlet objects are read from the underlying request, not from the
		// multipart wrapper.
		if ( httpServletRequest instanceof MultipartRequestWrapper ) {
			log.debug("we have a multipart request, use the proxied request");
			httpServletRequest = ((MultipartRequestWrapper)request).getRequest();
        }

		// Only the query-free part of the uri is matched against the servlet mapping; the full
		// uri, query included, is processed.
		String pureURI = WpsStrutsUtil.extractUrlWithoutQuery(uri);
		if (WpsStrutsUtil.matchesServletMapping(pureURI, m_strutsInfo))
		{
			// Each nested action gets a fresh portlet request wrapper.
			PortletRequest pRequest = BaseImplUtil.createPortletRequestWrapper(WpsStrutsUtil.getPortletRequest(httpServletRequest));
			PortletResponse pResponse = WpsStrutsUtil.getPortletResponse (response, httpServletRequest);
			processNewActionUri (uri, pRequest, pResponse, getServletContext());

		} else {
			// With a view command already executing, the uri is included directly. The casts
			// require the render phase at this point.
			Object command = httpServletRequest.getAttribute("spf_StrutsViewAction");
			if ( command != null ) {
				//just execute the view command
				ViewCommandExecutionContext context = new ViewCommandExecutionContext(m_portletContext, m_moduleContext, getServletContext());
				PortletRequest portletRequest = WpsStrutsUtil.getPortletRequest(request);
				PortletResponse portletResponse = WpsStrutsUtil.getPortletResponse(response, request);
				try {
					WpsStrutsUtil.include(uri, (RenderRequest) portletRequest, (RenderResponse)portletResponse, context);
				} catch (PortletException e) {

					throw new ServletException(e);
				}

			}
			else {

				// The view command factory is created lazily on first use, and the error response
				// formatter is initialized before it.
				if ( ViewCommandFactory.getFactory(m_moduleContext) == null ) {
					log.debug ( " command factory needs to be created. ");
					WpsStrutsUtil.initializeErrorResponseFormatter( moduleConfig, m_moduleContext, servlet );

                    WpsStrutsUtil.initializeViewCommandFactory (moduleConfig, m_moduleContext, servlet);
                }
				PortletRequest portletRequest = WpsStrutsUtil.getPortletRequest( httpServletRequest );
				PortletResponse portletResponse = WpsStrutsUtil.getPortletResponse( response, httpServletRequest );
				StrutsViewCommand viewCommand = WpsStrutsUtil.createViewCommand(uri, portletRequest, portletResponse);
				// As in processMapping, a tile include leaves the command on the request instead
				// of saving it.
				String portletInclude = (String)httpServletRequest.getAttribute("spf_IncludeTile");
                                if ( portletInclude != null && portletInclude.equals("true")) {
					log.debug ( "this is an include of a tile. Set the tile command in the request");
					httpServletRequest.setAttribute("spf_IncludeTileCommand", viewCommand);
				} else {
					try{
						viewCommand.saveCommand( portletRequest, portletResponse );
					}catch(PortletException e){
						throw new ServletException(e);
					}
				}

			}
		}
		log.debug("exit - " + methodName);

	}

	/**
	 * Processes the given action uri with the request processor of the module selected
	 * by the uri's prefix. The path data of the request is restored afterwards.
	 */
	public static void processNewActionUri (String path, PortletRequest portletRequest, PortletResponse portletResponse,	ServletContext servletContext ) throws IOException, ServletException
	{
		String methodName = "WpRequestProcessor.processNewActionUri";
		log.debug("entry - " + methodName);
		log.debug(" uri is " + path );
		// The current path data is captured before the nested action runs and restored after it
		// completes normally.
		PathData oldPathData = PathData.getPathData( portletRequest );
		String modulePrefix = WpsStrutsUtil.getPrefixFromPath (path, portletRequest);
		HttpServletRequest httpServletRequest = null;
		if (portletRequest instanceof HttpServletRequestWrapper){
			httpServletRequest = (HttpServletRequest)portletRequest;
		} else {
			httpServletRequest = WpsStrutsUtil.getHttpServletRequest( portletRequest );
		}
		HttpServletResponse httpServletResponse = null;
		if (portletResponse instanceof HttpServletResponseWrapper){
			httpServletResponse = (HttpServletResponse)portletResponse;
		} else {
			httpServletResponse = WpsStrutsUtil.getHttpServletResponse ( portletResponse );
		}

		// Change the field in the servlet context to reselect the module
		RequestUtils.selectModule(modulePrefix, httpServletRequest, servletContext );
		PathData newPathData = new PathData( portletRequest, oldPathData, path );
		log.debug ( " oldPathData is " + oldPathData );
		log.debug ( " newPathData is " + newPathData );
		log.debug( " calling requestProcessor.process for uri " + path );
		//first remove the tiles definition attribute if it exists as it may value may have been set during
		//action execution.  This would cause the view to be determined by the attribute and ignore the action
		//from the url.
		portletRequest.removeAttribute( "spf_TilesDefinition" );

		//invoke the getRequestProcessor factory method.
		RequestProcessor requestProcessor = WpsStrutsUtil.getRequestProcessor (portletRequest, servletContext);
		HttpServletRequest servletRequest = WpsStrutsUtil.getHttpServletRequest ( portletRequest );
		// A missing request processor ends with a ServletException that carries no message.
		if (requestProcessor != null){
			requestProcessor.process(servletRequest, httpServletResponse );
			PathData.restorePathData (portletRequest, oldPathData );
			log.debug("exit - " + methodName);
		} else {
			log.debug( "could not find a request processor" );
			throw new  ServletException();
		}
		return;
	}



	/**
	 * Set the ServletContext in which this servlet is being run.  This
	 * method is called by our <code>init()</code> method.</p>
	 *
	 * Default behavior simply stores servlet context in an instance variable.
	 *
	 * @param servletContext The servlet context we are associated with
	 */
	public void setServletContext(ServletContext servletContext) {
		this.m_servletContext = servletContext;
	}

	/**
	 * Return the servlet context in which this servlet is being run.
	 */
	protected ServletContext getServletContext() {
		return m_servletContext;
	}

	/**
	 * Return the StrutsInfo instance
	 *
	 * For internal use only.
	 *
	 */

	public StrutsInfo getStrutsInfo () {

		return m_strutsInfo;

	}

	/**
	 * Return the application prefix
	 *
	 * For internal use only.
	 *
	 */

	public String getApplicationPrefix () {

		return m_modulePrefix;

	}

	/**
	 * Try to match ActionMapping by URI
	 *
	 * For internal use only.
	 *
	 */

	ActionMapping getMapping (HttpServletRequest request, HttpServletResponse response, String path	) throws IOException {

		// An exact path match wins. Otherwise the first mapping marked unknown is used, and null
		// comes back when there is none.
		ActionConfig config = moduleConfig.findActionConfig(path);
		ActionMapping mapping = (ActionMapping)config;

		if (config == null) {
			// fall back to the mapping marked as unknown
			ActionConfig[] actionConfigs = moduleConfig.findActionConfigs();
			for (int i = 0; (mapping == null) && (i < actionConfigs.length)	; i++) {
				if (actionConfigs[i].getUnknown()) {
					mapping = (ActionMapping)actionConfigs[i];
                }
            }
		}

		return mapping;

	}

	/**
	 * Ensure that the user is authorized to perform the requested operation
	 * by invoking our configured RequestProcessor (if there is one).
	 *
	 *
	 * @param request The servlet request we are processing
	 * @param response The servlet response we are creating
	 * @param mapping The last matching action mapping
	 *
	 * @exception IOException if an input/output error occurs
	 * @exception ServletException if a servlet exception occurs
	 */
	protected boolean processRoles(HttpServletRequest request, HttpServletResponse response, ActionMapping mapping) throws IOException, ServletException
	{
		return super.processRoles(request, response, mapping);
	}

	/**
	 * {@inheritDoc}<br>
	 * If the multipart maximum length was exceeded, the remaining request input is read and discarded.
	 */
	protected void processPopulate(HttpServletRequest request, HttpServletResponse response, ActionForm form, ActionMapping mapping) throws ServletException {

		log.debug( "processPopulate" );
		super.processPopulate(request, response, form, mapping);
		// After the upload maximum length is exceeded, the rest of the body is read and discarded.
		// Read errors are ignored because the request is already rejected.
		Boolean exceeded = (Boolean)request.getAttribute("org.apache.struts.upload.MaxLengthExceeded");
		if (exceeded != null && exceeded.booleanValue()) {
			log.debug( "processPopulate - maxLengthExceeded" );
			try {
				ServletInputStream inputStream = request.getInputStream();
				while ( inputStream.read () != -1 ) {
					//need to empty incoming buffer
				}
			} catch (Exception e) {
				//ignored
			}
			return;
		}

	}

	protected String processUri(HttpServletRequest request,	HttpServletResponse response) throws IOException {

		String path = null;
		// Include attributes take precedence over the request's own values, so an included request
		// resolves the included path. An empty path info counts as absent.
		path = (String) request.getAttribute("javax.servlet.include.path_info");
		if( path == null )
			path = request.getPathInfo();
		if (path != null && path.length()>0){
			log.debug ( "processUri returning path from pathInfo " + path );
			return path;
		}

		String servletPath = (String) request.getAttribute("javax.servlet.include.servlet_path");
		log.debug ( "request.getAttribute ( javax.servlet.include.servlet_path ) is " + servletPath );
		if (servletPath == null) {
			servletPath = request.getServletPath();
			log.debug ( "request.getServletPath: " + servletPath );
		}


		String prefix = moduleConfig.getPrefix();
		log.debug( "prefix: " + prefix );

		// The servlet path must start with the module prefix; otherwise a 400 is sent and null
		// returned. Example: prefix "/admin" and servlet path "/admin/edit.do" give "/edit.do".
		if (!servletPath.startsWith(prefix)) {
			log.error (getInternal().getMessage("processUri", request.getRequestURI()));
			response.sendError(HttpServletResponse.SC_BAD_REQUEST,
			getInternal().getMessage("processUri", request.getRequestURI()));
			return (null);
		}

		path = servletPath.substring(prefix.length());
		log.debug ( "processUri returning path from servletPath " + path );
		return path;

	}


	/**
	 * Left empty so this processor sets no content type on the response.
	 */
	protected void processContent(HttpServletRequest request, HttpServletResponse response) {

	}

}
