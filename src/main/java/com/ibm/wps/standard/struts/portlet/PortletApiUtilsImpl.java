package com.ibm.wps.standard.struts.portlet;

import com.ibm.portal.struts.common.PortletApiUtils;
import com.ibm.portal.struts.common.PortletURIAttributes;
import com.ibm.struts.util.WpsRequestUtils;
import com.ibm.wps.portlets.struts.logging.WpsStrutsTraceLogger;
import com.ibm.wps.standard.struts.util.WpsStrutsUtil;
import com.ibm.wps.struts.pluto.base.BaseImplUtil;

import java.lang.reflect.Method;

import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletModeException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.portlet.PortletURL;
import javax.portlet.RenderResponse;
import javax.portlet.WindowState;
import javax.portlet.WindowStateException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

import org.apache.struts.action.ActionServlet;
import org.apache.struts.config.ModuleConfig;

/**
 * Functions which are used by the Struts tag handler to decide what kind of functions are called dependent 
 * on whether the portlet bridge or the framework for IBM WebSphere Portal Struts will be used.
 * This is the portlet specific version
 */
public class PortletApiUtilsImpl extends PortletApiUtils {
	
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., (C) Copyright Example Corp. 2002 - All Rights reserved."; 
	private static WpsStrutsTraceLogger s_traceLogger = new WpsStrutsTraceLogger(PortletApiUtilsImpl.class);
	
	/* (non-Javadoc)
	 * @see com.ibm.portal.struts.common.PortletApiUtils#getPortletResponse(javax.servlet.http.HttpServletRequest)
	 */
	public Object getPortletResponse(HttpServletRequest request) {
		// Returned as Object to fit the untyped PortletApiUtils contract; callers cast the result
		// to PortletResponse.
		return WpsStrutsUtil.getPortletResponse(request);
	} 
    
	/* (non-Javadoc)
	 * @see com.ibm.portal.struts.common.PortletApiUtils#getPortletResponse(javax.servlet.http.HttpServletResponse, javax.servlet.http.HttpServletRequest)
	 */
	public Object getPortletResponse(HttpServletResponse response, HttpServletRequest request) {
		return WpsStrutsUtil.getPortletResponse(response, request);
	} 

	/* (non-Javadoc)
	 * @see com.ibm.portal.struts.common.PortletApiUtils#getPortletRequest(javax.servlet.http.HttpServletRequest)
	 */
	public Object getPortletRequest(HttpServletRequest request) {
		return WpsStrutsUtil.getPortletRequest(request);
	}
	public Object getHttpServletRequest(Object portletRequest) {
		// portletRequest must be a javax.portlet.PortletRequest; any other type fails this cast
		// with ClassCastException.
		return WpsStrutsUtil.getHttpServletRequest((PortletRequest)portletRequest);
	}
	public Object getHttpServletResponse(Object portletResponse) {
		return WpsStrutsUtil.getHttpServletResponse((PortletResponse)portletResponse);
	}

	/**
	 * Create a Portlet URI. 
	 * @param response the RenderResponse used to create the URL
	 * @param type the response type; type 2 marks the URI as a "return" URI
	 * @return Object representing a Portlet URI (javax.portlet.PortletURL)
	 */
	public Object createPortletURI(Object response, int type) {
		PortletURIAttributes attributes = new PortletURIAttributes();
		// Only type 2 changes the attributes; any other value leaves them as newly constructed.
		if ( type == 2 ) {
			attributes.setUriType("return");
		}
	    // This overload reads only window state and portlet mode from the attributes, so the uri
	    // type set above does not change the URL it builds.
	    return this.createPortletURI(response, attributes);
	}
	

	/**
	 * convert string to a WindowState object.  If state is not a standard portlet
	 * window state, a new one with the string is created, since no information
	 * is available about a portlet container vendor defined window state.
	 * @param windowState name of the window state, may be null
	 * @return the window state, or null if windowState is null
	 */
	private WindowState getWindowStateFrom(String windowState) {
		
		WindowState wps_ws = null;
				
		if (windowState != null) {
			
			// Matching ignores case, so "Maximized" resolves to the shared WindowState.MAXIMIZED
			// constant rather than a new instance.
			if (windowState.equalsIgnoreCase(WindowState.NORMAL.toString())){
				wps_ws = WindowState.NORMAL;
			}
			else if (windowState.equalsIgnoreCase(WindowState.MAXIMIZED.toString())){
				wps_ws = WindowState.MAXIMIZED;
			}
			else if (windowState.equalsIgnoreCase(WindowState.MINIMIZED.toString())){
				wps_ws = WindowState.MINIMIZED;
			}
			else {
				//try to get a new window state name
				wps_ws = new WindowState(windowState);
			}
		}
		return wps_ws;
	}
	
	
	/**
	 * use this when no action or path is involved, but the special attributes 
	 * like portlet window state & mode need to be set
	 * @param response the RenderResponse used to create the URL
	 * @param attributes window state and portlet mode to set on the URL
	 * @return the created action URL
	 */
	public Object createPortletURI(Object response, PortletURIAttributes attributes)
	{
		String methodName = "createPortletURI";
		if(s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
			s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);        	
        }

		Object uri = null;
		// response must be a RenderResponse, since an ActionResponse fails this cast. Every URL
		// made here is an action URL.
		PortletURL portletURL = ((RenderResponse)response).createActionURL();
		
		if (portletURL != null) {
			
	        // attributes must be non-null. A rejected state is only traced, and the URL is still
	        // returned without it.
	        WindowState ws = getWindowStateFrom(attributes.getWindowState());
	        if (ws != null) {
	        	try {

	        		portletURL.setWindowState(ws);
	        	}
	        	catch (WindowStateException wse) {
	        		if(s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
	                {
	                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "could not set window state " + ws);
	                }
	        	}
	        }
	        
	        
	        // Mode is applied independently of state, so a rejected window state does not stop the
	        // mode from being set.
	        PortletMode pm = getPortletModeFrom(attributes.getPortletMode());
	        if (pm != null) {
	        	try {
	        		
	        		portletURL.setPortletMode(pm);
	        	}
	        	catch (PortletModeException pse) {
	        		if(s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
	                {
	                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "could not set portlet mode " + pm);
	                }
	        	}
	        }
		}
		
		// If createActionURL returned null, null is returned and no attributes are applied.
		uri = portletURL;
		
		if(s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
			s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);        	
        }
		
		return uri;
	}

	/**
	 * Create a Struts command (URL) within a Portlet URI. The scope for parameters within the Struts command
	 * is the Portlet (or Module) instance. 
	 * @param response the RenderResponse used to create the URL
	 * @param actionUrl
	 * @param type
	 * @return
	 */
	public Object createPortletURIWithStrutsURL(Object response, String actionUrl, int type)
	{
		PortletURL uri = (PortletURL) createPortletURI(response, type);
		if ( uri != null ) {
			// spf_ActionName is set on every URL, even when actionUrl is null.
			uri.setParameter("spf_ActionName", this.getDefaultPortletActionName());
			if(actionUrl != null)
			{
				// Need to escape the url.
				PortletRequest portletRequest = BaseImplUtil.getCurrentPortletRequest();
				if (portletRequest != null) {
					
					String contextPath = portletRequest.getContextPath();
					// The context path is removed only as a leading prefix and only when
					// non-empty. For example, "/app" with "/app/login.do" gives "/login.do".
					if ((contextPath.length() > 0) && actionUrl.startsWith(contextPath)) {
						actionUrl = actionUrl.substring(contextPath.length());
					}
				
					// Encoding follows stripping, so the context path never enters the encoded
					// value. Without a current portlet request, actionUrl is stored unencoded.
					actionUrl = com.ibm.wps.struts.pluto.base.BaseImplUtil.encode(actionUrl, portletRequest);
				}
				uri.setParameter(this.getStrutsActionParameterName(), actionUrl);
			}
		}
		return uri;
	}
	
	/**
	 * Create a Struts command (URL) within a Portlet URI. The scope for parameters within the Struts command
	 * is the Portlet (or Module) instance
	 * @param request
	 * @param actionUrl
	 * @param type
	 * @return
	 */
	public Object createPortletURIWithStrutsURL(HttpServletRequest request, String actionUrl, int type)
	{
		// Both portlet objects are resolved from the servlet request. createPortletURI needs the
		// response to be a RenderResponse.
		PortletResponse portletResponse = (PortletResponse)this.getPortletResponse(request);
		PortletRequest portletRequest = (PortletRequest)this.getPortletRequest(request);
		
		PortletURL uri = (PortletURL) createPortletURI(portletResponse, type);
		if ( uri != null ) {
			uri.setParameter("spf_ActionName", this.getDefaultPortletActionName());
			if(actionUrl != null)
			{
				// Need to escape the url.
				if( request != null ) {
					// The context path is taken from the servlet request, and encoding uses the
					// portlet request.
					String contextPath = request.getContextPath();
					if ((contextPath.length() > 0) && actionUrl.startsWith(contextPath)) {
						actionUrl = actionUrl.substring(contextPath.length());
					}
				}
				if (portletRequest != null) {
					actionUrl = com.ibm.wps.struts.pluto.base.BaseImplUtil.encode(actionUrl, portletRequest);
				}
				uri.setParameter(this.getStrutsActionParameterName(), actionUrl);
			}
		}
		return uri;
	}
	
	/**
	 * Create a Struts command (URL) within a Portlet URI. The scope for parameters within the Struts command
	 * is the Portlet (or Module) instance
	 * @param request
	 * @param actionUrl
	 * @param attributes
	 * @return
	 */
	@Override
	public Object createPortletURIWithStrutsURL(HttpServletRequest request, String actionUrl, PortletURIAttributes attributes)
	{
		String methodName = "createPortletURIWithStrutsURL";
		
		if(s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
			s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
			
			s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "request is a " + request.getClass().getName());
        }
		
		PortletResponse portletResponse = (PortletResponse)this.getPortletResponse(request);
		PortletRequest portletRequest = (PortletRequest)this.getPortletRequest(request);		
		
		// Unlike the int overload, the attributes carry window state and portlet mode onto the
		// URL.
		PortletURL uri = (PortletURL) createPortletURI(portletResponse, attributes);
		if ( uri != null ) {
			uri.setParameter("spf_ActionName", this.getDefaultPortletActionName());
			if(actionUrl != null) {
				
				if( request != null ) {
					String contextPath = request.getContextPath();
					if ((contextPath.length() > 0) && actionUrl.startsWith(contextPath)) {
						actionUrl = actionUrl.substring(contextPath.length());
					}
				}
				if (portletRequest != null) {
				
					actionUrl = com.ibm.wps.struts.pluto.base.BaseImplUtil.encode(actionUrl, portletRequest);
				}
				
				if(s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
		        {
		            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "add action " + this.getDefaultPortletActionName());
		        }				
				uri.setParameter(this.getStrutsActionParameterName(), actionUrl);
			}
		}
		
		if(s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
			s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
        }
		return uri;
	}
	
	
	/**
	 * Create an internal Struts command (URL) within a Portlet URI.
	 * @param request
	 * @param response
	 * @param actionUrl
	 * @param attributes window state and portlet mode to set on the URL
	 * @return the created action URL
	 */
	public Object createStrutsPortletURL(HttpServletRequest request, HttpServletResponse response, String actionUrl, PortletURIAttributes attributes)
	{
		String methodName = "createStrutsPortletURL";
		
		if(s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
			s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
			s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "request is a " + request.getClass().getName());
        }
		

		PortletResponse portletResponse = (PortletResponse)this.getPortletResponse(request);
		PortletRequest portletRequest = (PortletRequest)this.getPortletRequest(request);		
		
		// The steps below follow createPortletURIWithStrutsURL with attributes: strip the context
		// path, encode, then set the Struts action parameter.
		PortletURL uri = (PortletURL) createPortletURI(portletResponse, attributes);
		if ( uri != null ) {
			uri.setParameter("spf_ActionName", this.getDefaultPortletActionName());
			if(actionUrl != null) {
				// Need to escape the url.
				
				if( request != null ) {
					String contextPath = request.getContextPath();
					if ((contextPath.length() > 0) && actionUrl.startsWith(contextPath)) {
						actionUrl = actionUrl.substring(contextPath.length());
					}
				}
				if (portletRequest != null) {
				
					actionUrl = com.ibm.wps.struts.pluto.base.BaseImplUtil.encode(actionUrl, portletRequest);
				}
				
				if(s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
		        {
		            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "add action " + this.getDefaultPortletActionName());
		        }				
				uri.setParameter(this.getStrutsActionParameterName(), actionUrl);
			}
		}
		
		if(s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
			s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
        }

		return uri;
	}
	
	public void addDefaultPortletAction(Object portletUrl){
		this.addDefaultPortletAction(portletUrl, this.getDefaultPortletActionName());
	}
	
	public void addDefaultPortletAction(Object portletUrl, String actionName) {
		return;
	}
	
	public void addStrutsActionUrlAsParameter(Object portletUrl, String value) {
		this.addParameter(portletUrl, this.getStrutsActionParameterName(), value);
	}
	
	public void addParameter(Object portletUrl, String key, String value)
	{
		// A null value is skipped rather than set, so any earlier value under key stays on the
		// URL.
		if(value != null) {
			((PortletURL)portletUrl).setParameter(key, value);
		}
	}
	
	public void forward(String path) throws javax.servlet.ServletException {
		// The request and response come from the BaseImplUtil current lookup, not from any caller
		// argument.
		PortletRequest portletRequest = BaseImplUtil.getCurrentPortletRequest();
		PortletResponse portletResponse = BaseImplUtil.getCurrentPortletResponse();
		WpsStrutsUtil.forward(path, portletRequest, portletResponse);
	}
	
	
	public void forward(String path, HttpServletRequest request) throws javax.servlet.ServletException {
		WpsStrutsUtil.forward(path, (PortletRequest)this.getPortletRequest(request), (PortletResponse)this.getPortletResponse(request));
	}
	
	public String encodeURL(String url, HttpServletRequest request)
	{
		String methodName = "encodeURL";
		
		if(s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
			s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
			
			s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "request is a " + request.getClass().getName());
        }
		
		// Starts as the input, so any failure, including a null portlet response, returns url
		// unchanged.
		String encodedURL = url;
		
		try {
			PortletResponse portletResponse = (PortletResponse)this.getPortletResponse(request);
			if(s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
	        {
				s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "PortletResponse is a " + portletResponse.getClass().getName());
	        }

			// A null or failing portletResponse lands in the catch below, and the unencoded url is
			// returned.
			encodedURL = portletResponse.encodeURL(url);
		}
		catch(Exception e){
			//return the original value
		}
		if(s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
			s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
        }
		return encodedURL;
	}
	
	public String encodeURL(String url, HttpServletResponse response)
	{
		String methodName = "encodeURL";
		
		if(s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
			s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
			
			s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "response is a " + response.getClass().getName());
        }
		
		String encodedURL = url;
		
		try {
			if(s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
	        {
	            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "encoded the follwing URL " + url);
	        }
			// On any exception the original url is returned and the error is only traced.
			encodedURL = response.encodeURL(url);
			
			if(s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
	        {
	            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "encodedURL is " + encodedURL);
	        }
		}
		catch(Exception e){
			if(s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "error with encodeURL, " + e.toString());
            }
		}
		
		if(s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
			s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
        }
		return encodedURL;
	}

	public String encodeNamespace(String name, HttpServletRequest request)
	{
		String newName = name;
		try{
			PortletResponse portletResponse = (PortletResponse)this.getPortletResponse(request);
			if (portletResponse != null) {
				
				// The cast requires a RenderResponse. Any other type, or any failure, returns name
				// without a namespace. For example, namespace "P1_" with "form" gives "P1_form".
				String namespace = ((RenderResponse)portletResponse).getNamespace();

				newName = namespace + name;
			}
		}
		catch(Exception e){
			//return the original name
		}
		return newName;
	}
	
	public String getEncodedBeanName(String name, HttpServletRequest request)
	{
		String newName = name;
		// Without form namescoping, the bean name is returned as given.
		if(isFormNamescoped())
		{
			try{
				// Only the first character is capitalised before namespacing, so "loginForm"
				// becomes namespace + "LoginForm". An empty or null name throws here, and the
				// catch returns it unchanged.
				newName = name.substring(0, 1).toUpperCase() + name.substring(1);
				newName = encodeNamespace(newName, request);
			}
			catch(Exception ex)
			{
				// If an error occurs, just return the original bean name.
			}
		}
		return newName;
	}
	
	public String addModulePrefix(String path, HttpServletRequest request)
	{
		String newPath = path;
		// Struts keeps the current ModuleConfig under this request attribute. With none set, the
		// path is returned without a prefix.
		ModuleConfig moduleConfig = (ModuleConfig)request.getAttribute("org.apache.struts.action.MODULE");
		if (moduleConfig!=null)
		{
			// For example, prefix "/admin" with "/edit.do" gives "/admin/edit.do".
			newPath = moduleConfig.getPrefix() + path;
		}
		return newPath;
	}
	
	public void createCommand(String commandName, HttpServletRequest request, HttpServletResponse response, String target) throws ServletException {
		
		try {
			WpsStrutsUtil.createCommand(commandName, (PortletRequest)this.getPortletRequest(request), (PortletResponse)this.getPortletResponse(response, request), target);
		}
		catch(PortletException ex){
			// Wrapped so callers only handle ServletException; the PortletException is kept as the
			// cause.
			throw new ServletException(ex);
		}
	}
	
	public void createCommand(String commandName, HttpServletRequest request, HttpServletResponse response) throws ServletException {
		try {
			WpsStrutsUtil.createCommand(commandName, (PortletRequest)this.getPortletRequest(request), (PortletResponse)this.getPortletResponse(response, request));
		}
		catch(PortletException ex){
			throw new ServletException(ex);
		}
	}
	
	public void createCommand(String commandName, HttpServletRequest request, String target) throws ServletException {
		try{
			WpsStrutsUtil.createCommand(commandName, (PortletRequest)this.getPortletRequest(request), (PortletResponse)this.getPortletResponse(request), target);
		}
		catch(PortletException ex){
			throw new ServletException(ex);
		}
	}
	
	public void createCommand(String commandName, HttpServletRequest request) throws ServletException {
		try {
			WpsStrutsUtil.createCommand(commandName, (PortletRequest)this.getPortletRequest(request), (PortletResponse)this.getPortletResponse(request));
		}
		catch(PortletException ex){
			throw new ServletException(ex);
		}
	}
	
	/**
	 * convert string to a PortletMode object.  If is not a standard portlet
	 * mode, a new one with the string is created, since no information
	 * is available about a portlet container vendor defined portlet mode.
	 * @param modeName name of the portlet mode, may be null
	 * @return the portlet mode, or null if modeName is null
	 */
	private PortletMode getPortletModeFrom(String modeName) {
		
		PortletMode pm = null;
				
		if (modeName != null) {
			
			// Matching ignores case, as with window states, so standard names map to the shared
			// PortletMode constants.
			if (modeName.equalsIgnoreCase(PortletMode.VIEW.toString())){
				pm = PortletMode.VIEW;
			}
			else if (modeName.equalsIgnoreCase(PortletMode.EDIT.toString())){
				pm = PortletMode.EDIT;
			}
			else if (modeName.equalsIgnoreCase(PortletMode.HELP.toString())){
				pm = PortletMode.HELP;
			}
			else {
				//try to get a new portlet mode name
				pm = new PortletMode(modeName);
			}
		}
		return pm;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.portal.struts.common.PortletApiUtils#includeTile(java.lang.String, javax.servlet.jsp.PageContext)
	 */
	public void includeTile(String tileName, PageContext pageContext) throws ServletException {
		WpsStrutsUtil.includeTile(tileName, pageContext);
	}
	
	/**
	 * Strips the context path from the action before encoding it.
	 */
	public String encodeAction(String action, HttpServletRequest request) {
		// request and action must be non-null. For example, context "/app" with action "/app/x.do"
		// encodes "/x.do".
		String contextPath = request.getContextPath();
		
		if ( (contextPath.length() > 0) && action.startsWith(contextPath) ) {
			action = action.substring(contextPath.length());
		}

		return BaseImplUtil.encode(action, BaseImplUtil.getPortletRequest(request));
	}
	
	/**
	 * Check if there is a module prefix that needs to be applied to the action
	 * path & create a complete URL to use for the action.
	 */
	public String getActionMappingURL(String action, PageContext pageContext) {
		String methodName = "getActionMappingURL";
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		// The URL is built in order: context path, then module prefix, then the action shaped by
		// the servlet mapping.
		StringBuffer value = new StringBuffer(request.getContextPath());
		
		ModuleConfig moduleConfig = (ModuleConfig) pageContext.getRequest().getAttribute("org.apache.struts.action.MODULE");
		if (moduleConfig!=null) {
			value.append( moduleConfig.getPrefix() );
		}
		
		if(s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)){
			s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "contextPath+config prefix: "+value.toString()+", action " + action);
		}
		
		// get the servletMapping
		String servletMapping = (String) pageContext.getAttribute( "org.apache.struts.action.SERVLET_MAPPING", PageContext.APPLICATION_SCOPE );

		if (servletMapping == null ) {
			
			String strutsServletName = "com.ibm.portal.struts.portlet.WpActionServlet";
			String strutsInfoName = "com.ibm.portal.struts.portlet.StrutsInfo";
			String getStrutsInfoName = "getStrutsInfo";
			String getStrutsServletMapping = "getStrutsServletMapping";
			
			try {
				ActionServlet actionServlet = WpsRequestUtils.getActionServlet(pageContext);
				
				// The class is loaded by name, so it need not be on the class path. A
				// ClassNotFoundException is caught below and servletMapping stays null.
				Class strutsServletClass = Class.forName(strutsServletName);
				
				if(s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)){
					s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "actionServlet: "+actionServlet);
				}
				
				// The lookup is attempted only for a WpActionServlet instance. Any other servlet,
				// or null, leaves servletMapping null.
				if (strutsServletClass.isInstance(actionServlet)) {
					
					
					// Both reflective calls take no arguments.
					Class classArgs[] = new Class[0];
					
					Method getStrutsInfoMethod = strutsServletClass.getMethod(getStrutsInfoName, classArgs);
					
					Object methodArgs[] = new Object[0];
					
					Object strutsInfo = getStrutsInfoMethod.invoke(actionServlet, methodArgs);
					
					if(s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)){
						s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "StrutsInfo object: "+strutsInfo);
					}
					
					Class strutsInfoClass = Class.forName(strutsInfoName);
					
					if (strutsInfoClass.isInstance(strutsInfo)) {
						
						Method getStrutsServletMappingMethod = strutsInfoClass.getMethod(getStrutsServletMapping, classArgs);
						
						Object servletMappingObject = getStrutsServletMappingMethod.invoke(strutsInfo, methodArgs);
						
						if(s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)){
							s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "ServletMapping object: "+servletMappingObject);
						}
						
						if ( servletMappingObject != null) {
							servletMapping = servletMappingObject.toString();
							if(s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)){
								s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "servletMapping set to "+servletMapping);
							}
						}
					}

				}
			}
			catch (Exception e) {
				if(s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)){
					s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "exception "+e);
				}
				//some problem with invoking methods on the WpActionServlet, so handle it as if there is no servletMapping.
			}
		}
		
		if (servletMapping != null) {
			//parse off the parameters of the action before making the call to
			//getActionMappingName and then re-add them.
			
			String actionParameters = null;
			
			// The query part is kept aside and re-appended after the mapped name. For example,
			// "/save.do?id=3" keeps "?id=3".
			int indexOfActionParameters = action.indexOf("?");
			
			if ( indexOfActionParameters >= 0) {
				actionParameters = action.substring(indexOfActionParameters);
			}
			
	        String actionName = WpsRequestUtils.getActionMappingName(action);
				
			if(s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)){
				s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "actionMapping: "+actionName);
			}
			
			if (servletMapping.startsWith( "*.")){
				value.append( actionName );
				value.append( servletMapping.substring(1) );
			}else if (servletMapping.endsWith( "/*" )){
				value.append( servletMapping.substring(0,servletMapping.length()-2) );
				value.append( actionName );
			}else if (servletMapping.equals( "/" )){
				value.append( actionName );
			}
			
			if ( actionParameters != null ) {
				value.append( actionParameters );
			}
		}
		else{
			// no servlet mapping known, so append the action as it is
			if(!action.startsWith("/")){
				value.append("/");
			}
			value.append(action);
		}
		
		if(s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)){
			s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName+"returning "+value.toString());
		}
		
		return value.toString();
	}
}
