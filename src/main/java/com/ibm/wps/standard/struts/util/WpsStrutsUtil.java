package com.ibm.wps.standard.struts.util;

import com.ibm.portal.struts.command.IViewCommand;
import com.ibm.portal.struts.command.StrutsViewCommand;
import com.ibm.portal.struts.command.ViewCommandExecutionContext;
import com.ibm.portal.struts.common.ModuleContext;
import com.ibm.portal.struts.plugins.CommandManagerFactory;
import com.ibm.portal.struts.plugins.DefaultErrorResponseFormatter;
import com.ibm.portal.struts.plugins.IErrorResponseFormatter;
import com.ibm.portal.struts.plugins.PluginConfig;
import com.ibm.portal.struts.plugins.PluginServletContext;
import com.ibm.portal.struts.plugins.ViewCommandFactory;
import com.ibm.portal.struts.portlet.ErrorResponseInfo;
import com.ibm.portal.struts.portlet.StrutsException;
import com.ibm.portal.struts.portlet.StrutsInfo;
import com.ibm.portal.struts.portlet.WpActionServlet;
import com.ibm.portal.struts.portlet.WpRequestProcessor;
import com.ibm.wps.portlets.struts.logging.WpsStrutsTraceLogger;
import com.ibm.wps.shared.struts.StrutsGlobalizationUtils;
import com.ibm.wps.standard.struts.command.SessionCommandManagerFactory;
import com.ibm.wps.standard.struts.portlet.PathData;
import com.ibm.wps.struts.pluto.base.BaseImplUtil;
import com.ibm.wps.struts.pluto.base.ClientPathDispenser;
import com.ibm.wps.struts.pluto.base.ErrorInfo;
import com.ibm.wps.struts.pluto.base.WpsStrutsServletRequestWrapper;
import com.ibm.wsspi.portletcontainer.portlet.PortletUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletContext;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.PortletResponse;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.ExceptionHandler;
import org.apache.struts.action.RequestProcessor;
import org.apache.struts.config.ActionConfig;
import org.apache.struts.config.ExceptionConfig;
import org.apache.struts.config.ForwardConfig;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.upload.MultipartRequestWrapper;
import org.apache.struts.util.MessageResources;
import org.apache.struts.util.RequestUtils;

public class WpsStrutsUtil 
{
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., "+ "(C) Copyright Example Corp. 2002 - All Rights reserved.";
    
    protected static MessageResources  messages = getSPFDefaultMessageResources();
    private static WpsStrutsTraceLogger s_traceLogger = null;
    private static final String INCLUDE_PATH_INFO = "javax.servlet.include.path_info";
    private static String     s_welcomeFileSearchPath = "mode";//portletMode, locale, markupName, model, manufacturer, version
    private static ArrayList  s_parsedWelcomeFileSearchPath = null;
    private static String     s_moduleSearchPath = "markupName, mode";
    private static ArrayList s_clientMethodsForSearch = null;
    private static String s_viewMode = "view";
    private static String s_editMode = "edit";
    private static String s_helpMode= "help";
    private static String s_configureMode = "configure";//not used
    private static String s_includeSearchPath = null;
    private static ArrayList s_parsedIncludeSearchPath = null;
    
    private static HashMap  s_modeMappings = null;
    private static boolean  s_useGroupsForAccessDetermination = false;
    private static int s_wpsReleaseNumber = 1;
    private static int s_baseReleaseNumber = 0;

    // set by setCommandsPrefix, true when it was given "prefix"
    private static boolean s_usePrefixAsCommandKey = false;

    // if true, include throws when the file to include is not found
    private static boolean s_checkFileExistence = true;

    private static final String BASE_IMPL_CLASS_NAME =
        "com.ibm.wps.struts.pluto.base.BaseImplUtil";

    private static Method BaseImplUtil_getEncodedName = null;
    private static Method BaseImplUtil_getPortletRequest = null;
    private static Method BaseImplUtil_getPortletResponse = null;
    
    static
    {   
        // remove the Apache Commons logging factory property if it is set

        try
        {
            if(System.getProperty("org.apache.commons.logging.LogFactory")!=null)
            {
                Properties props = System.getProperties();
                props.remove("org.apache.commons.logging.LogFactory");
                System.setProperties(props);
            }
        }
        //just ignore, property can't be removed
        catch (Throwable e)
        {
        }

        // initialized after the property has been removed
        s_traceLogger = new WpsStrutsTraceLogger(WpsStrutsUtil.class);
    	
    	try
        {
	    	Class base_impl = Class.forName( BASE_IMPL_CLASS_NAME );	
	    	try
	    	{
		        s_baseReleaseNumber = ((Integer)(base_impl.getMethod("getBaseReleaseNumber",new Class[0]).invoke(null,new Object[0]))).intValue();
	    	}
	    	catch (Exception e)
	    	{
	    		// the method is not available, assume release 0
	    		s_baseReleaseNumber = 0;
	    	}
	    	
	    	// Set up the method reflection
	    	try
	    	{
	    		BaseImplUtil_getEncodedName = base_impl.getMethod( "getEncodedName", new Class[] {PortletRequest.class, String.class });
	    	}
	    	catch (Exception ex)
	    	{
	    		if ( s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE) )
	    		{
	    			s_traceLogger.text( WpsStrutsTraceLogger.TRACE, "static", "could not find the getEncodeName method" );
	    		}
	    	}
	    	try
	    	{
	    		BaseImplUtil_getPortletRequest = base_impl.getMethod( "getPortletRequest", new Class[] { HttpServletRequest.class });
	    	}
	    	catch (Exception ex)
	    	{
	    		if ( s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE) )
	    		{
	    			s_traceLogger.text( WpsStrutsTraceLogger.TRACE, "static", "could not find the getPortletRequest method" );
	    		}
	    	}
	    	try
	    	{
	    		BaseImplUtil_getPortletResponse = base_impl.getMethod( "getPortletResponse", new Class[] { HttpServletRequest.class });
	    	}
	    	catch (Exception ex)
	    	{
	    		if ( s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE) )
	    		{
	    			s_traceLogger.text( WpsStrutsTraceLogger.TRACE, "static", "could not find the getPortletResponse method" );
	    		}
	    	}
	    	
        }
        catch (Exception ex)
        {
    		if ( s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE) )
    		{
    			s_traceLogger.text( WpsStrutsTraceLogger.TRACE, "static", "could not find the BaseImplUtil class" );
    		}
        }
        
        if (s_baseReleaseNumber < s_wpsReleaseNumber)
        {
	        Date now = new Date();
	        DateFormat shortDateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG);
	        String date = shortDateFormat.format(now);        
	        String errorMessage = messages.getMessage("error.update.base.jars", date);
	        
	        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.ERROR))
	        {
	        	s_traceLogger.text(WpsStrutsTraceLogger.ERROR, "Static", errorMessage );
	        }
        }
    }
    
    /**
     * Logs the stack of the calling routine at warning level.
     */    
    public static void printStackTrace()
    {
    	if ( s_traceLogger.isLogging( WpsStrutsTraceLogger.WARN ))
    	s_traceLogger.stackTrace(WpsStrutsTraceLogger.WARN, "printStackTrace", messages.getMessage("stack.trace"));
    }
    
    public static void printStackTrace(String s)
    {
    	if ( s_traceLogger.isLogging( WpsStrutsTraceLogger.WARN ))
    	s_traceLogger.stackTrace(WpsStrutsTraceLogger.WARN, "printStackTrace", s);
    }
    
    public static void printObjectIdentification(String caller, Object obj)
    {
      final String METHOD_NAME = "WpsStrutsUtil.printObjectIdentification";
      try {
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
          s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, METHOD_NAME);
          s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, "caller: " + caller);
          s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, obj.toString()+"  hashcode"+obj.hashCode());
          s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, METHOD_NAME);
        }
      } catch (Exception e) {
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
          s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, "Exception", e);
          s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, METHOD_NAME);
        }
      }
    }
    
    /**
     * If the url contains a query string remove it.
     * @param action original field provided on the form
     * @return a string for the path (up to but not including the '?'), 
     *         if there is no query string return the input string
     */
    public static String extractUrlWithoutQuery(String action)
    {
    	String retVal = action;
    	int index = retVal.indexOf('?');
    	if ( index > 0 )
    	{
    		retVal = retVal.substring(0,index);
    	}
    	return retVal;
    }
    
    /**
     * Extracts the query string from the URL (if any)
     * @param action original field provided on the form
     * @return a string for the query string (starting after '?'), or
     *         the empty string
     */
    public static String extractQueryString(String action)
    {
    	String retVal = "";
    	int index = action.indexOf('?');
    	if ( index > 0 )
    	{
    		retVal = action.substring(index+1);
    	}
    	return retVal;
    }

  public static Map extractQueryParameters(String action)
  {
    Map parametersMap = new HashMap();

    if ( action != null )
    {
      String escapedSeparator = "&amp;";
      String queryString = action.substring(action.indexOf('?') + 1);

      int index;
      while (queryString.length() > 0)
      {             
        index = queryString.indexOf('=');
        if (index > 0)
        {
          String paramName = queryString.substring(0,index);
          String paramValueSection = queryString.substring(index + 1);

          int escapedSeparatorIndex = paramValueSection.indexOf(escapedSeparator);
          if (escapedSeparatorIndex >= 0)
          {
            // chop up using escaped ampersand separator
            queryString = paramValueSection.substring(escapedSeparatorIndex+escapedSeparator.length());
            String paramValue = paramValueSection.substring(0, escapedSeparatorIndex);
            addParameterToMap(parametersMap, paramName, paramValue);
          }
          else
          {
            index = paramValueSection.indexOf('&');
            if (index >= 0)
            {
              // chop up using ampersand separator
              queryString = paramValueSection.substring(index+1);
              String paramValue = paramValueSection.substring(0, index);
              addParameterToMap(parametersMap, paramName, paramValue);
            }
            else
            {
              // last name/value pair
              addParameterToMap(parametersMap, paramName, paramValueSection);
              queryString = "";
            }
          }
        }
        else
        {
          // no name/value pair left
          queryString = "";
        }
      } 
    }

    return parametersMap;
  }

  private static void addParameterToMap(Map param_map, String name, String value)
  {
    if (value != null)
    {
      Object obj = param_map.get(name);

      if (obj == null)
      {
        param_map.put(name, value );
      }
      else
      {
        if (obj instanceof String)
        {
          // convert entry in map to array
          String old = (String)obj;
          param_map.put(name, new String[]{old, value});                                
        }
        if (obj instanceof String[])
        {
          // add another string to a pre-existing array
          String[] oldArray = (String[])obj;
          String[] newArray = new String[oldArray.length + 1];

          for (int i=0; i < oldArray.length; i++)
          {
            newArray[i] = oldArray[i];
          }

          newArray[newArray.length - 1] = value;

          param_map.put(name, newArray);                    
        }
      }            
    }
  }

     /**
      * Get the prefix for the specific mode of the portlet.
      *
         * @param pm the portlet mode for which the prefix is returned.
         * @return String The prefix that corresponds to the passed in portlet mode.
         */
    public static String getModePrefix(PortletMode pm) 
    {
    	String retVal = "";
        
        if(pm==PortletMode.VIEW)
        {
            retVal=s_viewMode;
        }
        else if(pm==PortletMode.EDIT)
        {
            retVal=s_editMode;
        }
        else if(pm==PortletMode.HELP)
        {
            retVal=s_helpMode;
        }
        else
        {
            retVal= pm.toString();
        }
        
        return retVal;
    }
    
    /**
     * Sets the prefix used for the given mode.
     */
    public static void setModePrefix(String mode, String modePrefix)
    {
    if("view".equals(mode))
        {
            s_viewMode=modePrefix;
        }
        else if("edit".equals(mode))
        {
            s_editMode=modePrefix;
        }
        else if("help".equals(mode))
        {
            s_helpMode=modePrefix;
        }
        else if("configure".equals(mode))
        {
            s_configureMode=modePrefix;
        }
    }
    
	/**
	 * Determine if the passed URI matches the servlet mapping for the
	 * servlet
	 * 
	 * 
	 * @param path request path
	 * @param strutsInfo struts info of this servlet, holding its web.xml servlet mapping
	 * @return true of the path matches the servlet mapping
	 */
    public static boolean matchesServletMapping(String path, StrutsInfo strutsInfo)
    {
    	boolean matches = false;
		String METHOD_NAME = "WpsStrutsUtil.matchesServletMapping";

    	if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
    	{
			s_traceLogger.entry( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
		  s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, " servlet mapping, path is "+path);
    	}
	
    	// get the servlet mapping
    	String servletMapping = strutsInfo.getStrutsServletMapping();

    	if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
    	{
    		s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, " servlet mapping is "+servletMapping);
    	}
    	
    	if ( servletMapping.startsWith("*.") ) 
    	{
		  if ( path.endsWith(servletMapping.substring(1)) ) 
		  {
			  // extension mapping
			  if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
			  {
				  s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, " extension mapping");
			  }
			  matches = true;
		  }
	  } 
	  else if (servletMapping.startsWith("/") && servletMapping.endsWith("/*")) 
	  {
		  if ( path.startsWith(servletMapping.substring(0, servletMapping.length() - 1)) ) 
		  {
			  // prefix mapping
			  if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
			  {
				  s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, " prefix mapping");
			  }
			  matches = true;
		  }
	  } 
	  else if (servletMapping.equals("/")) 
	  {
		  // default mapping
		  if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
		  {
			  s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, " default mapping");
		  }
		  matches = true;
	  } 
	  else if (servletMapping.startsWith("/") && path.equals(servletMapping)) 
	  {
	      // exact mapping
	      if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
	      {
	          s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, " exact mapping");
	      }
   	      matches = true;
	  }
		
      if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
      {
    	  s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, " matchesServletMapping returned "+matches);
    	  s_traceLogger.exit( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
      }

    	return matches;
    }

	/**
	 * a convenience method for creating a ViewCommand
	 * 
	 * @param uri strutsUri
	 * @param req portlet request
	 * @param resp portlet response
	 * @return a view command
	 */
	public static StrutsViewCommand createViewCommand(String uri, PortletRequest req, PortletResponse resp)
	{
		String METHOD_NAME = "WpsStrutsUtil.createViewCommand";

		if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
	    {
		  s_traceLogger.entry( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
	    }

		StrutsViewCommand command = null;

		WpActionServlet servlet = getWpActionServlet(req);
    ServletContext servletContext = servlet.getServletContext();

		PortletRequest origReq = (PortletRequest) req.getAttribute("javax.portlet.request");

		if (servlet != null)
		{
			if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
			{
				s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "create command for uri "+uri);
			}
			String prefix = getModuleConfig(req).getPrefix();			
			PortletRequest wrappedReq = BaseImplUtil.createPortletRequestWrapper(origReq);

			String uriOnly = extractUrlWithoutQuery(uri);

			if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
			{
				s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, " uriOnly path is "+uriOnly);
			}
		  // if the uri matches the servlet mapping
			StrutsInfo strutsInfo = servlet.getStrutsInfo();
			Boolean isPrepareRender = (Boolean) req.getAttribute("IStrutsPrepareRenderAction");
			if (matchesServletMapping(uriOnly,strutsInfo) && (isPrepareRender == null || isPrepareRender.booleanValue() == false) )
			{ 
				if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
				{
					s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "we have an action that is not an IStrutsPrepareRender");
				}
				PortletResponse wrappedResp = BaseImplUtil.wrapPortletResponse(resp, wrappedReq);
				// we are doing an action and not including a tile
				// then process and save the command
				req.setAttribute("spf_IncludeTile", "true");
				try
				{
					WpRequestProcessor.processNewActionUri(uri, req, wrappedResp, servletContext);
				} catch (Exception e) {
					if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
					{
						s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "could not process the command: "+e.getMessage());
					}
					e.printStackTrace();
				}

				// we are done with the special case, remove the flag
				req.removeAttribute("spf_IncludeTile");
				// get the command we are processing, the WpRequestProcessor sets this
				command = (StrutsViewCommand) req.getAttribute("spf_IncludeTileCommand");
			}
			else
			{
				if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
				{
					s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "call the command manager");
				}
				// return a new tile or jsp file
				
	            HttpServletRequest servletRequest = getHttpServletRequest(req);

	            String moduleName = getPrefixFromPath(uri,req);
	            RequestUtils.selectModule(moduleName, servletRequest, servletContext);

	            PortletContext portletContext = servlet.getPortletContext();
	            ModuleContext moduleContext = null;
			

	            ViewCommandExecutionContext cec = null;
		    
		 	if (uri.endsWith(".jsp"))
			{
	                 moduleContext = new ModuleContext(servletContext,prefix);
			}
			else
			{
	               RequestUtils.selectModule(moduleName, servletRequest, servletContext);
	               moduleContext = new ModuleContext(servletContext, moduleName);
			}

	            cec = new ViewCommandExecutionContext(portletContext, moduleContext, servletContext);
	            command = ViewCommandFactory.getFactory(moduleContext).createCommand(uri, req, cec);

				if (req.getAttribute("RemoveOnModeChange") != null)
				{
					if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
					{
						s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, "Set the command so it will be removed on mode change");
					}
					command.setRemoveOnModeChange(true);
					req.removeAttribute("RemoveOnModeChange");
				}
				else
				{
					if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
					{
						s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, "Do not removed command on mode change");
					}
				}
								
				RequestUtils.selectModule(prefix, servletRequest, servletContext);
			}
		}
		else
		{
			if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
			{
				s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "Servlet is null, this is really bad.");
			}
		}

		if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
		{
			s_traceLogger.exit( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
		}

		return command;
	}

	/**
	 * a convenience method for creating a ViewCommand
	 * 
	 * @param uri strutsUri
	 * @param req portlet request
	 * @param resp portlet response
	 * @param prefix specifies the Command manager key under which to save the command.
	 * The default value is the portlet mode of the request.
	 */	
   public static void createCommand(String uri, PortletRequest req, PortletResponse resp, String prefix)

		throws PortletException
   {
		String METHOD_NAME = "WpsStrutsUtil.createCommand(" + prefix + ")";

		if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
	    {
		  s_traceLogger.entry( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
	    }

		// create a command
		StrutsViewCommand command = WpsStrutsUtil.createViewCommand(uri, req, resp);
		if ( command == null )
		{
			throw new PortletException("command could not be created for " + uri);
		}
		
		// save the command so that it get's executed during render

		if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
	    {
		  s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "Store command for prefix " + prefix);
	    }
	
		command.saveCommand(req, resp, prefix);
	
	
		if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
	    {
		  s_traceLogger.exit( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
	    }
   }

	/**
	 * a convenience method for creating a ViewCommand
	 * 
	 * @param uri strutsUri
	 * @param req portlet request
	 * @param resp portlet response
	 */
   public static void createCommand(String uri, PortletRequest req, PortletResponse resp)
		throws PortletException
   {
	   String commandsPrefix = WpsStrutsUtil.getCommandsPrefix(req);
	   createCommand(uri, req, resp, commandsPrefix);
   }

   
	/**
	 * a convience method for doing a struts forward
	 * if we are in the render or include render code
     * the forward will be done inline and not redirected
     * a.k.a saving the command and returning to come back later
	 * 
	 * @param uri the uri to be forwarded to
	 * @param req portlet request
	 * @param resp portlet response
	 */
    public static void forward(String uri, PortletRequest req, PortletResponse resp)
     	throws ServletException
    {
    	String METHOD_NAME = "WpsStrutsUtil.forward";
    	if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
    	{
    		s_traceLogger.entry( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
    		s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, " Forward to the following URL "+uri);
    	}

    	try {
    		PortletRequest   origReq = req;
    		RenderRequest   wrappedReq = (RenderRequest) BaseImplUtil.createPortletRequestWrapper(req);
    		
    		HttpServletRequest servletReq = getHttpServletRequest(req);

    		String uriOnly = extractUrlWithoutQuery(uri);
    		if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
    		{
    			s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, " uriOnly path is "+uriOnly);
    		}

    		WpActionServlet servlet = getWpActionServlet(wrappedReq);
    		ServletContext servletContext = servlet.getServletContext();
    		
    		StrutsInfo strutsInfo = servlet.getStrutsInfo();
    		// within a render-time action (a running StrutsViewActionCommand) an action's forward is
    		// included inline, and the saved command is that render-time action itself
    		boolean includedInline = false;
    		if (WpsStrutsUtil.matchesServletMapping(uriOnly, strutsInfo) )
    		{
    			PortletResponse wrappedResp = BaseImplUtil.wrapPortletResponse(resp, wrappedReq);
    			includedInline = wrappedReq.getAttribute("spf_StrutsViewAction") != null;
    			WpRequestProcessor.processNewActionUri(uri, wrappedReq, wrappedResp, servletContext);
    		} else {
    			WpsStrutsUtil.createCommand(uri, wrappedReq, resp);
    		}
    		// executed the saved commands while we are in a render call
    		if ( resp instanceof RenderResponse && !includedInline )
    		{
    			WpsStrutsUtil.executeSavedCommand(wrappedReq, (RenderResponse)resp, servlet);
    		}
    	} catch(ServletException pe) { 
    		throw pe;
    	} catch (Exception e) {
    		if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
    		{
    			s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "Exception", e);
    		}
    		throw new ServletException(e);
    	}
    	if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
	    {
		  s_traceLogger.exit( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
	    }
    }

	/**
	 * a convience method for including tiles
	 * 
	 * @param path the uri to the tile we are including
	 * @param pageContext the context of the JSP being rendered
	 */
    public static void includeTile(String path, PageContext pageContext)
     	throws ServletException
    {
    	String METHOD_NAME = "WpsStrutsUtil.includeTile";
    	if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
    	{
    		s_traceLogger.entry( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
    		s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "uri is "+path);
    	}

    	try {
    		PortletRequest  req = getPortletRequest(pageContext.getRequest());
	    String prefix = null;
	    ModuleConfig moduleConfig = null;

	    if ( req != null )
	    {
	    moduleConfig = getModuleConfig(req);
	    if ( moduleConfig != null )
	    {
	        prefix = moduleConfig.getPrefix();
	    }
	    }
	
	    if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
	    {
		s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "portletRequest: "+req);
		s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "moduleConfig: "+moduleConfig);
		s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "moduleConfig.getPrefix: "+prefix);
	    }
		
            RenderRequest   wrappedReq = (RenderRequest) getPortletRequest(pageContext.getRequest());
            RenderResponse  wrappedResp = (RenderResponse) getPortletResponse(
              pageContext.getResponse(), pageContext.getRequest());
		
            StrutsViewCommand command = WpsStrutsUtil.createViewCommand(path, wrappedReq, wrappedResp);
		
            if ( command == null )
            {
                throw new ServletException("tile could not be included");
            }
            else
            {	
    		String commandPrefix = null;
    		if ( prefix == null )
    		{
    			commandPrefix = "";
    		}
    		else
    		{
    			commandPrefix = prefix;
    		}

            // reset the command's prefix to the module prefix when they differ
                if (command instanceof StrutsViewCommand)
                {
        	    if ( command.getPrefix(wrappedReq) != commandPrefix )
                {
                    // reset the prefix of the StrutsViewCommand
                	command.setPrefix(wrappedReq, commandPrefix);
                    
                    if ( s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE))
                    {
                        s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "The IViewCommand prefix was : " + command.getPrefix(wrappedReq));
                        s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "Setting the IViewCommand prefix to : " + commandPrefix);
                    }

        	    Map savedAttrs = command.getSavedAttributes();
        	    String modulePrefix = null;

        	    if ( savedAttrs.get("StrutsViewCommand.Prefix") != null )
                {
                    modulePrefix = (String) savedAttrs.get("StrutsViewCommand.Prefix");
                    if ( modulePrefix != null && !modulePrefix.equals(commandPrefix))
                    {
                        // reset the prefix in the saved attributes
                        savedAttrs.remove("StrutsViewCommand.Prefix");
                                savedAttrs.put("StrutsViewCommand.Prefix", commandPrefix);
                        command.setSavedAttributes(savedAttrs);
                        if ( s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
                        {
	                    s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "modified StrutsViewCommand.Prefix in savedAttrs");
                        }
                    }
                }
                else
                {
                   if ( s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
                   {
                       s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "savedAttrs didn't contain StrutsViewCommand.Prefix");
                   }
                }
        	    }
                	}
            	
            WpActionServlet servlet = getWpActionServlet(wrappedReq);
            ServletContext servletContext = servlet.getServletContext();

            ModuleContext moduleContext = new ModuleContext(servletContext,commandPrefix);
    	    if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
    	    {
    		s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "moduleContext prefix: "+moduleContext.getPrefix());
    	    }

                PortletContext portletContext = servlet.getPortletContext();
                ViewCommandExecutionContext cec = new ViewCommandExecutionContext(portletContext, moduleContext, servletContext, pageContext);
                WpsStrutsUtil.executeCommand(command, wrappedReq, wrappedResp, servlet, cec);
            } 
		
    	} catch ( PortletException pe ) {
    		throw new ServletException ( pe );
    	}
    	if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
    	{
    		s_traceLogger.exit( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
    	}
  }

   public static void executeSavedCommand(RenderRequest req, RenderResponse resp, WpActionServlet servlet)
		throws PortletException
   {
		String METHOD_NAME = "executeSavedCommand";
	
	    if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
	    {
		  s_traceLogger.entry( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
	    }

		ServletContext servletContext = servlet.getServletContext();
	        ModuleContext moduleContext = new ModuleContext(servletContext,"");
		PortletContext portletContext = servlet.getPortletContext();
		    ViewCommandExecutionContext cec = new ViewCommandExecutionContext(portletContext, moduleContext, servletContext);
		
		WpsStrutsUtil.executeCommand(StrutsViewCommand.getSavedCommand(req, resp, cec), req, resp, servlet);
	
	    if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
	    {
		  s_traceLogger.exit( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
	    }
   }

   public static void executeSavedCommand(PageContext pc, WpActionServlet servlet)
		throws PortletException
   {
		String METHOD_NAME = "executeSavedCommand";
	
	    if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
	    {
		  s_traceLogger.entry( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
	    }

		RenderRequest   req = (RenderRequest) getPortletRequest(pc.getRequest());
		RenderResponse  resp = (RenderResponse) getPortletResponse(
		  pc.getResponse(), pc.getRequest());
		ServletContext servletContext = servlet.getServletContext();
	        ModuleContext moduleContext = new ModuleContext(servletContext,"");
		PortletContext portletContext = servlet.getPortletContext();
		    ViewCommandExecutionContext cec = new ViewCommandExecutionContext(portletContext, moduleContext, servletContext, pc);
		
		WpsStrutsUtil.executeCommand(StrutsViewCommand.getSavedCommand(req, resp, cec), req, resp, servlet, cec);
	
	    if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
	    {
		  s_traceLogger.exit( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
	    }
   }


    /**
     * This method executes a command (i.e. a ViewCommand).
     *
     * @param command  the command to be executed
     * @param req      the portlet request
     * @param resp     the portlet response
     * @param servlet  the action servlet
     */
    public static void executeCommand(IViewCommand command, RenderRequest req, RenderResponse resp, WpActionServlet servlet)
        throws PortletException
    {
        String METHOD_NAME = "executeCommand";
	
	if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
	{
	    s_traceLogger.entry( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
	}

        ServletContext servletContext = servlet.getServletContext();
        ModuleContext moduleContext = new ModuleContext(servletContext,"");
        PortletContext portletContext = servlet.getPortletContext();
        ViewCommandExecutionContext cec = new ViewCommandExecutionContext(portletContext, moduleContext, servletContext);
		    
	WpsStrutsUtil.executeCommand(command, req, resp, servlet, cec);
		
	if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
	{
	    s_traceLogger.exit( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
	}
    }

	/**
   * This method executes a command (i.e. a ViewCommand).
   *
   * @param command  the command to be executed
   * @param req      the portlet request
   * @param resp     the portlet response
   * @param servlet  the action servlet
   * @param cec      the execution context
   */
   public static void executeCommand(IViewCommand command, RenderRequest req, RenderResponse resp, WpActionServlet servlet, ViewCommandExecutionContext cec)
		throws PortletException
   {
		String METHOD_NAME = "executeCommand";
	
	    if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
	    {
		  s_traceLogger.entry( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
	    }

		ServletContext servletContext = cec.getServletContext();
		ModuleContext modCtx = cec.getModuleContext();
		PortletContext portletContext = cec.getPortletContext();


		if (command != null)
		{
			if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
			{
				s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "execute the command.");
			}

			try {
				command.execute(req, resp, cec);

				// the command may have recorded an error response
				if (ErrorInfo.getErrorResponse(req) != null)
				{
					if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE))
					{
						s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "there has been an error.");
					}
				
					StrutsViewCommand.getSavedCommand(req, resp, cec);
				}
			} catch (PortletException e) {
				if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
				{
					s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "error executing the command.");
				}
				IViewCommand myCommand = null;
                
				myCommand = WpsStrutsUtil.processException(e, req, resp, cec);

				if (myCommand == null) {
	    			throw e;  
				}
				if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
				{
					s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "the global exception handler was defined");
				}
                
				myCommand.execute(req, resp, cec);
			} 	
	    			
	    	if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
	    	{
	    		s_traceLogger.exit( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
	    	}
		}
		else 
		{
			throw new PortletException(messages.getMessage("error.executing.command"));
		}
  	}


    /**
     * @param  prefix  the module name to select
     * @param req      the portlet request
     */
    public static void selectModuleConfig(String prefix, PortletRequest req)
    {
	String METHOD_NAME = "WpsStrutsUtil.selectModuleConfig";
	
	if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
	{
	    s_traceLogger.entry( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
	}
	WpActionServlet servlet = getWpActionServlet(req);
	HttpServletRequest servletReq = getHttpServletRequest(req);
	if (servlet != null)
	{
	    ServletContext servletContext = servlet.getServletContext();
	    if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
	    {
		s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "servlet context is a "+servletContext.getClass().getName());
		s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "selectModule "+prefix);
	    }
	    // select the module for the request
	    RequestUtils.selectModule(prefix, servletReq, servletContext);
	}
	else 
	{
	    if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
	    {
		s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "ActionServlet is null, this is bad!!!!");
	    }
	}
	if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
	{
	    s_traceLogger.exit( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
	}
    }

    /**
     * this method just calls selectTheApplication(req, ctx, null)
     *
     * @param req  the render parameter is passed through to get the portletMode
     * @param ctx  servlet context for the selected application
     */
    public static void selectTheApplication(PortletRequest req, ServletContext ctx)
    {
	String METHOD_NAME = "WpsStrutsUtil.selectTheApplication";

	if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
	{
	    s_traceLogger.entry( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
    }
	
	selectTheApplication(req, ctx, null);
	
	if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
	{
	    s_traceLogger.exit( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
	}
    }

	/**
	 * selectTheApplication
	 * 
	 * @param render the render parameter is passed through to get the portletMode
	 * @param ctx servlet context for the selected application
	 * @param pathData holds the struts path and the struts info
	 */
   public static void selectTheApplication(PortletRequest render, ServletContext ctx, PathData pathData)
   {
		String METHOD_NAME = "WpsStrutsUtil.selectTheApplication";

	    if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
	    {
		  s_traceLogger.entry( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
	    }

		// set to the default prefix
		String prefix = "";
        
       HttpServletRequest httpRequest = getHttpServletRequest(render);
       // Without a PathData object use the prefix for the current markup and portlet mode
       if (pathData == null)
       {
           PortletMode portletMode = BaseImplUtil.getPortletMode(render);
           prefix = getPrefixForMarkupAndMode(portletMode, render, ctx);
			
           if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
           {
	              s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "set the selection application to "+prefix);
           }
			
           // now set the module at the ActionServlet level
           RequestUtils.selectModule(prefix, httpRequest, ctx);
       }
       else
       {
           // extension mapping support
           if (isExtensionMapping(pathData))
           {
	 		
               // this is the struts action path that we were forwarded for
               String strutsPath = pathData.getStrutsPath();
	
               if (pathData.getStrutsPath() != null)
               {
                   if (!isPathAbsolute(strutsPath))
                   {
				
                       if (strutsPath!=null && strutsPath.length()>0)
                       {
                           if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
                           {
                               s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "use path "+strutsPath+" to set the application");
                           }
                           prefix = getPrefixFromPath(strutsPath, render);
                       }
                       else
                       {
                           if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
                           {
                               s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "struts path is null");
                           }

                           PortletMode portletMode = BaseImplUtil.getPortletMode(render);
                           prefix = getPrefixForMarkupAndMode(portletMode, render, ctx);
                       }
                   }
                   else
                   {
                       // The action path is an absolute URL: take the prefix
                       // from the stored command, if it is a StrutsViewCommand.
                       CommandManagerFactory factory = CommandManagerFactory.getFactory(ctx);
					
                       try 
                       {
                           IViewCommand command  = factory.getCommand(render, null);

                           if (command instanceof StrutsViewCommand)
                           {
                               StrutsViewCommand strutsCommand = (StrutsViewCommand)command;
                               prefix = strutsCommand.getPrefix(render);
                           }
                       }
                       catch (PortletException e)
                       {
                           // nothing to be done here, the default module is used
                           if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
                           {
                               s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "Previous command non existant, or not StrutsViewCommand, using default module");
                           }
                       }
                   }
               }
               else
               {
                   PortletMode portletMode = BaseImplUtil.getPortletMode(render);
                   prefix = getPrefixForMarkupAndMode(portletMode, render, ctx);
               }

               if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
               {
                   s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "set the selection application to "+prefix);
               }
                
               // now set the module at the ActionServlet level
               RequestUtils.selectModule(prefix, httpRequest, ctx);           
           }
           else
           {
               if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
               {
                   s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "not extension mapping");
               }            
           }
       }

  	  
    if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
    {
	  s_traceLogger.exit( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
    }
  }

    private static boolean isExtensionMapping(PathData pathData)
    {
        boolean isExtensionMapping = false;
        
        try
        {
            String mapping = pathData.getStrutsInfo().getStrutsServletMapping();
            
            if (mapping.startsWith("*."))
            {
                isExtensionMapping = true;
            }
        }
        catch (Exception e) {}

        return isExtensionMapping;
    }

    // true if the command manager holds a command for the request
    private static boolean modeAccessed(PortletRequest req, PortletResponse resp)
    {
    	boolean modeAccessed = true;
	IViewCommand command = null;
	
	try
	{
	    command = getCommand(req, resp);
	    }
	    catch (Exception e) {}
	    
	    if (command == null)
	    {
	    	modeAccessed = false;
	    }
	    
	    return modeAccessed;
	}
	
    public static boolean isAModeChange(PortletRequest render)
    {
    	String METHOD_NAME = "WpsStrutsUtil.isAModeChange";
    	boolean changedMode = false;
    	//compare the previous mode
    	PortletMode  previousMode = getPreviousMode(render);
    	if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
    	{
    		s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "previous mode: "+previousMode);
    		s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "current mode: "+BaseImplUtil.getPortletMode(render));
    	}
    	if (previousMode !=BaseImplUtil.getPortletMode(render))
    	{
    	   changedMode = true;
    	}
    	    	
    	if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
    	{
    		s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "mode change is  "+changedMode);
    	}
    	return changedMode;
    }

    public static PortletMode getPreviousMode(PortletRequest render)
    {
    	PortletMode previousMode = null;
    	String previousModePrefix = (String)render.getPortletSession().getAttribute("spf_PreviousMode");
	if (previousModePrefix != null)
	{
            if ("view".equals(previousModePrefix))
            {
            	previousMode = PortletMode.VIEW;
            }
            else if ("edit".equals(previousModePrefix))
            {
		previousMode = PortletMode.EDIT;
            }
            else if ("help".equals(previousModePrefix))
            {
		previousMode = PortletMode.HELP;
            }
            else
            {
		previousMode = new PortletMode(previousModePrefix);
            }
	}
    	
    	return previousMode;
    }

    public static void setPreviousMode(PortletRequest render)
    {
        render.getPortletSession().setAttribute("spf_PreviousMode", render.getPortletMode().toString());
    }

    /* Return the first path of the client search path for this mode that is
      * a module prefix, or the empty string. */

    private static String getPrefixForMarkupAndMode(PortletMode mode, PortletRequest req, ServletContext ctx) 
    {
	String METHOD_NAME = "WpsStrutsUtil.getPrefixForMarkupAndMode";

	if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
	{
	    s_traceLogger.entry( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
	    s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "mode: "+mode);
	}

	String prefix = "";

    HashMap modeMappings = getModeMappings();
	if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
	{
	    s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "modeMappings: "+modeMappings);
	}
    	
	if (modeMappings != null)
	{
            if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
            {
                s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "modeMappings.get( "+mode+" ): "+modeMappings.get(mode));
            }

            // the map is shared by all requests
            synchronized (modeMappings)
            {
                if (modeMappings.get(mode) == null)
                {
                    if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE))
                    {
                        s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "putting mode " + mode + " in mode_mappings");
                    }

                    modeMappings.put(mode, mode.toString());
                }
            }
	}

	// grab path parts to use for calculating prefix
	ClientPathDispenser searchPath = new ClientPathDispenser(WpsStrutsUtil.s_clientMethodsForSearch, mode, req, null, modeMappings);

	//compare this value to the prefixes of the modules
	while (searchPath.hasNext())
	{
            String path = (String)searchPath.next();	
            if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
            {
                s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "the path is "+path);
            }
            if (findPrefix(ctx, path) == true) 
            {
                prefix = path;
                break;
            }
	}
		
	if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
	{
	    s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "the prefix is "+prefix);
	    s_traceLogger.exit( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
	}
	return prefix;
    }

	/**
	 * Checks whether the prefix is one of the module prefixes of the servlet context.
	 * 
	 * @param ctx servlet context of the application
	 * @param prefix the prefix to look for
	 * @return true if a module is defined by that prefix
	 */
    private static boolean findPrefix(ServletContext ctx, String prefix) 
    {

	    String METHOD_NAME = "WpsStrutsUtil.findPrefix";

	    if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
	    {
		  s_traceLogger.entry( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
		  s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, " look for prefix "+prefix);
		}

		// get the module prefixes from the servlet context
		String[] modulePrefixes =  RequestUtils.getModulePrefixes(ctx);
		boolean foundPrefix = false;
		
		for (int i = 0; (i < modulePrefixes.length) && !foundPrefix; i++) 
		{
			if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
			{
				s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "check prefix \"" + modulePrefixes[i]+"\"");
			}

			if ( prefix.equals(modulePrefixes[i]) ) 
			{
				foundPrefix = true;
			}
		}

		if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
		{
			s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, " foundPrefix returned "+foundPrefix);
			s_traceLogger.exit( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
		}

		return foundPrefix;
    }

    public static ModuleConfig getModuleConfig(PortletRequest req) 
    {
	   ModuleConfig moduleConfig = null;
	   ServletContext servletContext = getServletContext(req);	
       if ( req instanceof HttpServletRequest )
       {
           moduleConfig =
            RequestUtils.getModuleConfig((HttpServletRequest)req, servletContext);
       }
       else
       {
           HttpServletRequest httpReq = getHttpServletRequest(req);	   
	      moduleConfig =
	        RequestUtils.getModuleConfig(httpReq, servletContext);
       }
	   
	   return moduleConfig;
    }
    
    public static ServletContext getServletContext(PortletRequest req) 
    {
	    WpActionServlet servlet = getWpActionServlet(req);	
	
	   return servlet.getServletContext();
    }

	/**
	 * Return the ModuleConfig stored in the servlet context for the given
	 * module prefix.
	 *
	 * @param  servletContext  the servlet context for this portlet
	 * @param  prefix          the module prefix                       
	 * @return                 the appropriate ModuleConfig or null if not found in the servlet context
	 */
    public static ModuleConfig getModuleConfig(ServletContext servletContext,String prefix)
    {
		String METHOD_NAME = "getModuleConfig";

		if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
		{
			s_traceLogger.entry( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
		}

		ModuleConfig mc = null;
		
		String key = "org.apache.struts.action.MODULE";
		
		if ( prefix != null && prefix.length() > 0 ) 
		{
			String realPrefix = prefix;
			if ( !prefix.startsWith("/") ) 
			{
				realPrefix = "/" + prefix;
			}
			key += realPrefix;
		}
	
		if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
		{
			s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "key is "+key);
		}
	
		mc = (ModuleConfig) servletContext.getAttribute(key);
	
		if ( mc == null ) 
		{
			if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
			{
			    s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "Could not find Module Config");
			}
		}
		
		if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
		{
			s_traceLogger.exit( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
		}

		return mc;
    }


    /**
     * @param sctx the servlet context
     * @return the action servlet stored in the servlet context
     */
    public static ActionServlet getActionServlet(ServletContext sctx) 
    {
	   return (ActionServlet)sctx.getAttribute("org.apache.struts.action.ACTION_SERVLET");
    }
	
   public static String getPrefix(PortletRequest req)
   {
       String prefix = "";
       
    ModuleConfig mc = getModuleConfig(req);
    
    if ( mc != null )
    {
        prefix = mc.getPrefix();
    }
    
    return prefix;
   }
   
    public static RequestProcessor getRequestProcessor(PortletRequest req, ServletContext ctx) 
    {
	   String METHOD_NAME = "WpsStrutsUtil.getRequestProcessor";
	
	   if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
	   {
		 s_traceLogger.entry( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
	   }
	
	   String key = "org.apache.struts.action.REQUEST_PROCESSOR" + getPrefix(req);
	
	   RequestProcessor rp = (RequestProcessor) ctx.getAttribute(key);
	
	   if (rp == null) 
	   {
			try 
			{
				ModuleConfig mc = getModuleConfig(req);
				ActionServlet servlet = getActionServlet(ctx);
				rp = (RequestProcessor)
				  RequestUtils.applicationInstance(
				  mc.getControllerConfig().getProcessorClass());
				rp.init(servlet, mc);
			
				synchronized (ctx) 
				{
					ctx.setAttribute(key, rp);
				}
			} 
			catch (Throwable t) 
			{
		    	if (s_traceLogger.isLogging( WpsStrutsTraceLogger.ERROR)) 
		    	{
					s_traceLogger.text( WpsStrutsTraceLogger.ERROR, METHOD_NAME, 
		      			"Error getting request processor", t);
		    	}	
			}
	   	}
	   
	   if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
	   {
		   s_traceLogger.exit( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
	   }
	   
	   return rp;
    }

    /**
	 * Determine whether the named module contains a properly configured request
	 * processor.
	 *
     * @param ctx The servlet context.
     * @param moduleName  Name of module to check.
     * @return true for valid, false for invalid.
     */
	public static boolean isValidRequestProcessor(ServletContext ctx, String moduleName)
	{
		String METHOD_NAME = "WpsStrutsUtil.isValidRequestProcessor";
	
		if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
		{
		  s_traceLogger.entry( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
	  		s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "Checking request processor in module with prefix \""+moduleName+"\"");		
		}

		boolean validStrutsRequestProcessor = true;
		ModuleConfig mc = getModuleConfig(ctx, moduleName);

		// This is the class to check for.
		Class baseClass = WpRequestProcessor.class;
	
		String processorClassName = mc.getControllerConfig().getProcessorClass();
		Class processorClass = null;
	
		// Is the class available?
		try
		{
			processorClass = Class.forName(processorClassName);
		}
	 	catch (ClassNotFoundException e) 
	 	{
	 		String errorString = "error.request.processor.noclassdef";
			if (s_traceLogger.isLogging( WpsStrutsTraceLogger.ERROR)) 
			{
		 		s_traceLogger.text(
		 		  	WpsStrutsTraceLogger.ERROR, 
		  			METHOD_NAME, 
		  			messages.getMessage(errorString,processorClassName));
	  		}
	  		if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
	  		{
		  		s_traceLogger.exit( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
			}
	  		return false; 
		}	
	
		// Is the request processor a sub-class of the WpRequestProcessor class?
		if ( !baseClass.isAssignableFrom(processorClass) )
		{
			String errorString = "error.request.processor.invalid";
			if (s_traceLogger.isLogging( WpsStrutsTraceLogger.ERROR)) 
			{
		  		s_traceLogger.text(
		  			WpsStrutsTraceLogger.ERROR, 
		  			METHOD_NAME, 
		  			messages.getMessage(errorString,processorClassName,"\""+moduleName+"\"")
					+ messages.getMessage("error.request.processor.notsubclass") );
			}
			if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
			{
				s_traceLogger.exit( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
			}

			validStrutsRequestProcessor = false;
		}
		else
		{
			if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
			{
				s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
		  			"The request processor "+processorClassName+" in module with prefix \""+moduleName+"\" is valid.");
				s_traceLogger.exit( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
			}

			validStrutsRequestProcessor = true;
		}
		return validStrutsRequestProcessor;
	}

    /**
     * @param searchPath The module search path to set.
     */
    public static void setModuleSearchPath(String searchPath) 
    {
    	s_moduleSearchPath = searchPath;
    }

	public static void parseModuleSearchPath()
	{
		String METHOD_NAME = "WpsStrutsUtil.parseModuleSearchPath()";
		
	    if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
	    {
	      s_traceLogger.entry( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
	      s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, " the search path is  "+s_moduleSearchPath);
	    }

		s_clientMethodsForSearch = BaseImplUtil.parseSearchPath(s_moduleSearchPath);
  
		if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
		{
		    s_traceLogger.exit( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
		}
	}

    /**
	 * Includes a resource. With a page context the page context does the
	 * include; otherwise the portlet context's request dispatcher is used,
	 * after the file has been located (through the include search path,
	 * when one is set).
	 * 
	 * @param pathToInclude			path to the resource being dispatched.  Can be relative
	 * 								or absolute.
	 * @param req					Portlet request.
	 * @param resp					Portlet response.
	 * @param cec					Execution context.
	 *
	 * @throws IOException		Error as defined by the dispatcher.
	 * @throws ServletException Error as defined by the dispatcher.
	 * @throws PortletException	Portlet Error.
	 */
    
	public static void include(
	    String pathToInclude,
	    RenderRequest req,
	    RenderResponse resp,
	    ViewCommandExecutionContext cec) throws IOException, ServletException, PortletException
	{
	    	String METHOD_NAME = "WpsStrutsUtil.include";

	    	if (s_traceLogger .isLogging( WpsStrutsTraceLogger .TRACE )) 
	    	{
					s_traceLogger.entry( WpsStrutsTraceLogger .TRACE, METHOD_NAME);
	    	}

	    	// Make sure uri starts with a forward slash
	    	if (!pathToInclude.startsWith("/"))
	    	{
					if (s_traceLogger.isLogging( WpsStrutsTraceLogger .TRACE)) 
					{
						s_traceLogger.text( WpsStrutsTraceLogger .TRACE, METHOD_NAME, "path does not begin with /, add it");
					}
				pathToInclude = "/" + pathToInclude;
	    	}

	    	String lcPathToInclude = pathToInclude.toLowerCase();
	
	    	PortletContext context = cec.getPortletContext();

	    	// set the include path info variable to an empty string
	    	req.setAttribute( INCLUDE_PATH_INFO, "" );

	    		if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
	    		{
					s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, " we have jsp, include it: "+pathToInclude);
	    		}

    		// include through the page context when there is one
    		if ( cec.getPageContext() != null )
    		{
        		if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
        		{
    				s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, " use pageContext.include");
        		}
    				cec.getPageContext().include(pathToInclude);
    			}    				
    		else if ( s_parsedIncludeSearchPath != null ) 
    		{
        		if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
        		{
					s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, " we have an include search path");
        		}
	
				String location = BaseImplUtil.findFile(pathToInclude, req, cec.getPortletContext(), s_parsedIncludeSearchPath, getModeMappings());

	    		if ( location != null ) 
	    		{
					PortletRequestDispatcher rd = context .getRequestDispatcher( location );
					if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
					{
		    			s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "request is a "+req.getClass().getName());
		    			s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "uri: "+pathToInclude);
		    			s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "file *being passed to getRequestDispatcher*: "+location);
					}
					rd.include(req, resp);
	    		} else {
	    			if (getCheckFileExistence())
	    			throw new PortletException(messages.getMessage("error.executing.command"));
	    		}
	    	} else if ( context != null ) {
				if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
				{
					s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, " we have a portlet context");
				}
	    		
				if ( BaseImplUtil.findFile(pathToInclude, req, cec.getPortletContext()) != null ) {
	    			PortletRequestDispatcher rd = context .getRequestDispatcher( pathToInclude );
					if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
					{
		    			s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "request is a "+req.getClass().getName());
					}
	    			rd.include(req, resp);
	    		} else {
	    			if (getCheckFileExistence())
	    			throw new PortletException(messages.getMessage("error.executing.command"));
	    		}
	    	} else {
				if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
				{
					s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, " we don't have a portlet context");
				}
	    	}

			if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
			{
				s_traceLogger.exit( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
			}		
	}

	public static void setIncludeSearchPath(String searchPath)
	{
		s_includeSearchPath = searchPath;
	}
	
	public static void parseIncludeSearchPath()
	{
		String METHOD_NAME = "WpsStrutsUtil.parseIncludeSearchPath()";
		
	    if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
	    {
	      s_traceLogger.entry( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
	      s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, " the search path is  "+s_includeSearchPath);
	    }

		s_parsedIncludeSearchPath = BaseImplUtil.parseSearchPath(s_includeSearchPath);
  
		if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
		{
			s_traceLogger.exit( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
		}
	}
	
	public static boolean isIncludePathSet()
	{
		boolean includePathSet = false;
		
		if (s_parsedIncludeSearchPath != null)
		{
			includePathSet = true;
		}
		
		return includePathSet;
	}
	
	
	public static ArrayList getParsedIncludePath()
	{
		return s_parsedIncludeSearchPath;
	}

	public static HashMap getModeMappings()
	{
		if (s_modeMappings == null)
		{
			s_modeMappings = new HashMap();
			s_modeMappings.put(PortletMode.VIEW, s_viewMode);
			s_modeMappings.put(PortletMode.EDIT, s_editMode);
			s_modeMappings.put(PortletMode.HELP, s_helpMode);
		}

		return s_modeMappings;
	}
	
	/**
	 * helper method to see if a path is abolute or relative
	 * 
	 * currently the limitation is to check if the path begins with `http`
	 * 
	 * @param path to be tested
	 * @return true if the path beings with `http`
	 */
    public static boolean isPathAbsolute(String path)
    {
    	boolean absolute = false;
    	
    	if ((path != null) && path.startsWith("http")) 
    	{
    		absolute = true;
    	}
    	
    	return absolute;
    }
    
    /**
     * If the path is fully qualified and the host is the same as the servlet's,
     * cuts the protocol and host off and returns just the file part of the URL
     * 
     * @param req the portlet request
     * @param action field provided on the form
     * @return a String where if the path is qualified and equals the servlet
     * 		   the protocol, host and port number are removed
     */
    public static String fixupURL( PortletRequest req, String action )
    {
    	String METHOD_NAME = "WpsStrutsUtil.fixupURL";
    	
    	String fixedAction = action;
    	if ( WpsStrutsUtil.isPathAbsolute(action) )
    	{
	    	try
	    	{
	    		if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
	    		{
					s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "strutsURI begins with http");
	    		}
	
	    		URL actionURL = new URL(action);
	
	    		String serverHost = BaseImplUtil.getHost(req);
	
	    		if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
	    		{
					s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "servlet host is "+serverHost);
	    		}
	
	    		if ( actionURL.getHost().equals(serverHost) ) 
	    		{
	    			fixedAction = actionURL.getFile();
	    		}
	    	}
	    	catch ( MalformedURLException e )
	    	{
	    		// the action was supposed to be a URL, but 
	    		// we got a real malformed one
	    	}
    	}
		
		return fixedAction;
    }

	public static void setUseGroupsForAccess(boolean flag)
	{
		s_useGroupsForAccessDetermination = flag;
	}
	
	public static boolean getUseGroupsForAccess()
	{
		return s_useGroupsForAccessDetermination;
	}
    
    /**
	 * isUserInGroup
	 * 
	 * @param roles the role that the user is making the request with
	 * @param req the HttpServletRequest that the user is making the request with
	 * @return true if one of the roles matches one of the user's groups
	 */
    public static boolean isUserInGroup(String[] roles, HttpServletRequest req)
    {
    	String METHOD_NAME = "WpsStrutsUtil.isUserInGroup";
    	
    	if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
    	{
			s_traceLogger.entry( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
    	}

        String[] tempGroups = BaseImplUtil.getCommonNameGroups(req);

        boolean useRole = false;
        
        for ( int r = 0; r < roles.length && !useRole; r++ )
        {
            if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
            {
				s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "Check user's \"role\" "+roles[r]);
            }
            
            for ( int g = 0; g < tempGroups.length && !useRole; g++ )
            {
                if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
                {
                    s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "against \"group\" "+tempGroups[g]);
                }
                
                if ( roles[r].equals(tempGroups[g]) )
                {
                	useRole = true;
                }
            }
        }
        
        if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
        {
			s_traceLogger.exit( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
        }
        
        return useRole;
    }

    public static String getContextRelativePath(ServletContext ctx, String path)
    {
    	String newPath = path;

    	String prefix = (String) ctx.getAttribute("spf_ContextPathPrefix");

    	if (prefix == null)
    	{
    		// Get the real path for a known page, cut the page off
    		// and use the rest as the context path prefix.

    		String someRandomPage = "/dummy.html";
    		String realPath = ctx.getRealPath(someRandomPage);

    		if (realPath != null)
    		{
    			// convert all backslashes to forward slashes
    			realPath = realPath.replace('\\', '/');

    			// Find the actual dummy page
    			int location = realPath.lastIndexOf(someRandomPage);

    			if (location > 0)
    			{
    				// Everything including the leading '/' up to the random page
    				// should be our prefix
    				prefix = realPath.substring(0, location+1);

    				// Cache this just in case they ever call us again
     				synchronized(ctx)
    				{
    					ctx.setAttribute("spf_ContextPathPrefix", prefix);
    				}
    			}
    		}
    	}

    	if (prefix != null)
    	{
    		// See if the passed in path starts with our prefix
    		if (path.startsWith(prefix))
    		{
    			// Just return all the text after the prefix
    			newPath = path.substring(prefix.length()-1);

    			if ( s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE))
    			{
    				s_traceLogger.text( WpsStrutsTraceLogger.TRACE, "getContextRelativePath", "Found content relative path \""+newPath+"\" from original path \""+path+"\"");
    			}
    		}
    	}

    	return newPath;
    }
    
    
    public static ViewCommandFactory initializeViewCommandFactory(ModuleConfig config, 
        ModuleContext modCtx, ActionServlet servlet)
    {
	String METHOD_NAME = "initializeViewCommandFactory";
	
	if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
	{
	    s_traceLogger.entry( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
	}	

	    ViewCommandFactory vcFactory = ViewCommandFactory.getFactory(modCtx);
	    if (vcFactory == null)
	    {
        	Object obj = PluginConfig.getPluginObject(servlet, config, "wps_struts_plugin_ViewCommandFactory");
	        if (obj == null)
	        {
		    if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
		    {
	            s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, messages.getMessage("view.command.factory.null"));
		    }	
	    	    vcFactory = new ViewCommandFactory();
	        }
	        else if (!(obj instanceof ViewCommandFactory))
	        {
		    if (s_traceLogger.isLogging( WpsStrutsTraceLogger.ERROR)) 
		    {
			    s_traceLogger.text( WpsStrutsTraceLogger.ERROR, METHOD_NAME, messages.getMessage("error.view.command.factory.invalid"));
		    }	
	    	    vcFactory = new ViewCommandFactory();
	        }
	        else
	        {
		    vcFactory = (ViewCommandFactory)obj;
		    if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
		    {
				    s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "found plugin provided ViewCommandFactory "+vcFactory);
	        }	
	        }
	        
		     ViewCommandFactory.setFactory(modCtx, vcFactory);
	    }

	if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
	{
	    s_traceLogger.exit( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
	}	 

	    return vcFactory;
    }

    
    public static IErrorResponseFormatter initializeErrorResponseFormatter(ModuleConfig config, 
        ModuleContext modCtx, ActionServlet servlet)
    {
	String METHOD_NAME = "initializeErrorResponseFormatter";

	    IErrorResponseFormatter erFormatter = 
	    (IErrorResponseFormatter)modCtx.getObject("spf_ErrorResponseFormatter");

	    if (erFormatter == null)
	    {
        	Object obj = PluginConfig.getPluginObject(servlet, config, "wps_struts_plugin_ErrorResponseFormatter");
	        if (obj == null)
	        {
		    if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
		    {
			s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "creating default ErrorResponseFormatter");
		    }	
	    	    erFormatter = new DefaultErrorResponseFormatter();
	        }
	        else if (!(obj instanceof IErrorResponseFormatter))
	        {
		    if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
		    {
			s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "Found Error response formatter which is not instance of IErrorResponseFormatter. Using default instead");
		    }	
	    	    erFormatter = new DefaultErrorResponseFormatter();
	        }
	        else
	        {
		    erFormatter = (IErrorResponseFormatter)obj;
		    if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
		    {
				    s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "found plugin provided ErrorResponseFormatter "+erFormatter);
	        }	
	        }
	        
		     modCtx.storeObject("spf_ErrorResponseFormatter", erFormatter);
	    }

	    return erFormatter;
    }
    
    public static StrutsViewCommand processException(Exception e, PortletRequest req, PortletResponse resp, ViewCommandExecutionContext cec)
    {
		
    	StrutsViewCommand command = null;
    	
	String METHOD_NAME = "processException";
    	
    	try
    	{
    		
    		ModuleConfig  moduleConfig = getModuleConfig(req);
    	
		    if ( moduleConfig != null )
		    {
		    	ModuleContext  modCtx = cec.getModuleContext();
		    	ViewCommandFactory vcFactory = ViewCommandFactory.getFactory(modCtx);
		    	
		    	ViewCommandExecutionContext newCec = new ViewCommandExecutionContext(cec.getPortletContext(), modCtx, cec.getServletContext());
		    	
				Class excClass = e.getClass();
				ExceptionConfig excConfig = null;
				do 
				{
					String excName = excClass.getName();
					if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
					{
						s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "look for global exception handler for exception "+excName);
					}
					excConfig = moduleConfig.findExceptionConfig(excName);
					if (excConfig != null) 
					{
	    				break;
					}
					
					excClass = excClass.getSuperclass();
	    			
				} while (excClass != null);
	
				if ( excConfig == null )
				{
				    if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
				    {
					s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "Could not find a global exception handler for exception "+e.getClass().getName());
				    }
		
				    if(e instanceof StrutsException)
				    {
				    	command = vcFactory.createCommand(
				    			new ErrorResponseInfo(
				    					HttpServletResponse.SC_INTERNAL_SERVER_ERROR, 
				    					messages.getMessage("error.unhandled.exception", e)), 
				    					req,
				    					newCec);
				    }
				
				    return command;
				}
				
				if (s_traceLogger.isLogging( WpsStrutsTraceLogger.ERROR)) 
				{
					s_traceLogger.text( WpsStrutsTraceLogger.ERROR, METHOD_NAME, messages.getMessage("exception.global.handler",e.getClass().getName()));
				}

				ExceptionHandler handler = (ExceptionHandler) RequestUtils.applicationInstance(excConfig.getHandler());
		        
				if(excConfig.getPath()!=null)
				{

					if (s_traceLogger.isLogging( WpsStrutsTraceLogger.ERROR)) 
					{
						s_traceLogger.text( WpsStrutsTraceLogger.ERROR, METHOD_NAME, messages.getMessage("exception.config.path",excConfig.getPath()));
					}
					HttpServletResponse servletResp = getHttpServletResponse(resp);
					
					ActionForward myFwd = handler.execute(e, excConfig, null, null, getHttpServletRequest(req), servletResp );
					
					command = WpsStrutsUtil.createViewCommand(myFwd.getPath(), req, resp);
					
				} 		
				else 	
				{
					if (s_traceLogger.isLogging( WpsStrutsTraceLogger.ERROR)) 
					{
						s_traceLogger.text( WpsStrutsTraceLogger.ERROR, METHOD_NAME, messages.getMessage("exception.config.no.path"));
					}
	    		}
	
			} 
		}
    	catch (Exception globalExp)
    	{
			if (s_traceLogger.isLogging( WpsStrutsTraceLogger.ERROR)) 
			{
				s_traceLogger.text( WpsStrutsTraceLogger.ERROR, METHOD_NAME, messages.getMessage("error.exception.caught",globalExp.toString()));
				s_traceLogger.text( WpsStrutsTraceLogger.ERROR, METHOD_NAME, messages.getMessage("command.null"));
			}
			command = null;
    	}			
    	return command;
    }

    
    public static ActionMapping getActionMapping(String strutsUri, PortletRequest req, StrutsInfo strutsInfo, ServletContext servletContext)
    {
	String METHOD_NAME = "getActionMapping";
    	
		ActionMapping mapping = null;

		if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
		{
			s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "uri is  "+strutsUri);
		}

	if (matchesServletMapping(strutsUri,strutsInfo))
	{  
		
	    String path = strutsUri;

			if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
			{
				s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "path is  "+path);
			}
 	    
	    if(!isPathAbsolute(path))
	    {
			ModuleConfig config = getModuleConfig(req);
			String prefix = config.getPrefix();
			
			String resourcePrefix = getPrefixFromPath(path,req);

			HttpServletRequest servletReq = getHttpServletRequest(req);
			RequestUtils.selectModule(resourcePrefix, servletReq, servletContext);

			mapping = findActionMapping(WpsStrutsUtil.removePrefix(req,path),req, strutsInfo);

			RequestUtils.selectModule(prefix, servletReq, servletContext);
			
		} else {
			if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
			{
				s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "path is absolute, just return as is");
			}
		}	
	}
	return mapping;
    }

    public static ActionMapping findActionMapping(String path, PortletRequest req, StrutsInfo strutsInfo)
    {
	String METHOD_NAME = "findActionMapping";

	ModuleConfig config = getModuleConfig(req);   	
	ActionMapping mapping = (ActionMapping) config.findActionConfig(WpsStrutsUtil.removeServletMapping(path,strutsInfo));
	
	if (mapping == null)
	{
		if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
		{
			s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "did NOT find the action mapping");
		}
		ActionConfig[] actionConfigs = config.findActionConfigs();
		
		for (int i=0; mapping == null && i<actionConfigs.length; i++)
		{
			if (actionConfigs[i].getUnknown())
			{
				mapping = (ActionMapping) actionConfigs[i];
			}
		}	
	}
	
	return mapping;
    }
	
  /**
   * Get the release number that the base API that the portlet is running under.
   *
   * @return the release number of the base API that we are running against
   */
    public static int getBaseReleaseNumber()
    {
    	return s_baseReleaseNumber;
    }

  /**
   * Get the release number that this code requires from the base API
   * in order to run correctly
   *
   * @return the release number of the base API that we expect
   */
    public static int getReleaseNumber()
    {
		return s_wpsReleaseNumber;
    }

  /**
   * Tell the system whether we are using the prefix for a command key in the
   * Command Manager.
   *
   * @param usePrefix a String, if it is equal to "prefix", then use the prefix
   *        else use the portlet mode as the key for the command storage
   */
    public static void setCommandsPrefix(String usePrefix)
    {
		if (usePrefix.equalsIgnoreCase("prefix"))
		{
			s_usePrefixAsCommandKey = true;
		}
		else
		{
			s_usePrefixAsCommandKey = false;
		}
    }

	/**
	 * Get the Prefix to be used as the command key in the Command Manager.
	 *
	 * @param req      the portlet request (and session)
	 * @return key     the portlet mode of the request.
	 */
    public static String getCommandsPrefix(PortletRequest req)
    {
    	String key = "";
        
       	// set key to the portlet mode
            key = req.getPortletMode().toString();          
    	return key;    	

    }
    

	public static String getPreviousCommandsPrefix(PortletRequest req)
	{
		String prefix = null;
		if (req instanceof PortletRequest)
		{
			PortletMode mode = getPreviousMode(req);
			if (mode != null)
			{
				prefix = mode.toString();
			}
		}
		return prefix;
	}

	/**
	 * Checks the spf_concreteName parameter of the query string against the
	 * concrete name of the current portlet.
	 *
	 * @return false only when a name is given that differs from the current
	 * portlet's concrete name, true otherwise
	 */
	public static boolean matchConcretePortletName(PortletRequest req, String queryString)
	{
		String METHOD_NAME = "matchConcretePortletName";

		boolean nameMatches = true;
		try
		{

			if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
			{ 
				s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, "The query string is "+queryString);
			}
			// If no name is present, leave empty fragment
			String concreteName = null;

			// Check if concrete portlet name is specified
			if (queryString.indexOf("spf_concreteName") != -1)
			{
				StringTokenizer tokens = new StringTokenizer(queryString, "&");
				String token;
				int equalsIndex;
				String lhs;
				while (tokens.hasMoreTokens())
				{
					token = tokens.nextToken();
					equalsIndex = token.indexOf('=');
				
					if (equalsIndex > 0)
					{
						lhs = token.substring(0, equalsIndex);
	
						if (lhs.equals("spf_concreteName"))
						{
							concreteName = token.substring(equalsIndex + 1);
							break;
						}
					}
				}
			}
			
			if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE))
			{ 
				s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, "The concreteName is "+concreteName); 
			}			
				
			if (concreteName != null)
			{
				// Get the current portlet's concrete name
				String currentName = BaseImplUtil.getConcretePortletName(req);
				if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE))
				{ 
					s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, "The concrete portlet name is "+currentName); 
				}				
				if (currentName != null && !currentName.equals(concreteName) )
				{					
					nameMatches = false;
					if ( s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE))
					{ 
						s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, "Name "+concreteName+" does not match"); 
					}					
				}
			}
		}
		catch (Exception e)
		{
			if ( s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE))
			{ 
				s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, "Exception trying to process matchConcretePortletName, return true"); 
			}					
			nameMatches = true;
		}		
		return nameMatches;
		
	}
	/**
	 * Resolves a forward name to its path. A query string on the forward name
	 * is checked with matchConcretePortletName and appended to the path; a
	 * module prefix in the forward name selects the module config used.
	 *
	 * @return the module-prefixed path of the forward, or null if the forward
	 * is not found, the concrete portlet name does not match, or an error occurs
	 */
	
	
	public static String getActionFromForward(String fwdMsgName, ServletContext ctx, PortletRequest req)
	{
	
		String METHOD_NAME = "getActionFromForward";

		String actionForward = null;
		try
		{
			if (fwdMsgName.startsWith(":"))
			{
				fwdMsgName = fwdMsgName.substring(1);
			}
			if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
			{
				s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "Forward Message received is "+fwdMsgName);
			}
			ModuleConfig moduleConfig = getModuleConfig(ctx, "");	
			
			// Check for query string in forward. 
			int queryIndex = fwdMsgName.indexOf("?");
			String queryString = ""; // portlet metadata query string
			if (queryIndex != -1)
			{
				queryString = fwdMsgName.substring(queryIndex + 1);
				if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
				{
					s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "query string is "+queryString);
				}
				fwdMsgName = fwdMsgName.substring(0, queryIndex);
				if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
				{
					s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "forward without query string is "+fwdMsgName);
				}	
			}
			if (matchConcretePortletName(req, queryString))
			{
				// See if the struts forward is prefixed
				if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
				{
					s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "Check if forward message is prefixed ");
				}
				String fwdPrefix = getPrefixFromPath(fwdMsgName, req);
				if (fwdPrefix != null)
				{
					if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
					{
						s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "forward prefix is "+fwdPrefix);
					}
					// If so, remove the prefix from the forward and module config, and use the correct moduleConfig
					moduleConfig = getModuleConfig(ctx, fwdPrefix);
					if (fwdMsgName.startsWith(fwdPrefix) && fwdPrefix.length() > 1)
					{
						fwdMsgName = fwdMsgName.substring(fwdPrefix.length() + 1);
					}
				}
				if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
				{
					s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "Forward is " + fwdMsgName);
					s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "Module Config prefix is " + moduleConfig.getPrefix());
				}
				if (fwdMsgName.startsWith("/"))
				{
					fwdMsgName = fwdMsgName.substring(1);
				}
				ForwardConfig forward = moduleConfig.findForwardConfig(fwdMsgName);
				if (forward != null)
				{
					String path = forward.getPath();
					if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
					{
						s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "Path is "+path);
					}
					if (queryString.length() > 0)
					{
						if (path.indexOf("?") > 0)
						{
							path = path + "&" + queryString;
						}
						else
						{
							path = path + "?" + queryString;
						}
					}
				
				    if (moduleConfig.getPrefix().length() > 0)
		        	{
		        		path = moduleConfig.getPrefix() + path;
		        	}
		            if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
		            {
						s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "Path with query string is "+path);
		            }
					actionForward = path;
				}
			}
			else
			{
				if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
				{
					s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "The specified concrete portlet name did not match");
				}	
			}
		}
		catch (Exception e)
		{
			actionForward = null;
		}
		return actionForward;
		
	}
	
	/**
	 * Use BaseImplUtil.getEncodedName, when available, to encode the name.
	 * 
	 * @param req the portlet request
	 * @param name Name to encode
	 * @return an encoded name, or the name itself if it could not be encoded
	 */
	public static String encodeName( PortletRequest req, String name )
	{
		String METHOD_NAME = "encodeName";

		String encodedName = name;
		
		if ( BaseImplUtil_getEncodedName != null )
		{
			try
			{
				Object[] args = {req, encodedName};
				encodedName = (String)BaseImplUtil_getEncodedName.invoke(null,args);
		    	if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
		    	{
					s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "called BaseImplUtil.getEncodedName");
		    	}	
			}
			catch (Exception ex)
			{
		    	if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
		    	{
					s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "exception trying to call BaseImplUtil.getEncodedName " + ex.toString());
		    	}	
			}
		}
		else
		{
	    	if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
	    	{
				s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "could not find BaseImplUtil.getEncodedName");
	    	}	
		}

    	if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
    	{
			s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "encoded name is " + encodedName);
    	}	

		return encodedName;
	}
	
    /**
   	 * Gets the real path of a file, with the context path removed first.
   	 * Paths containing ':' are returned unchanged.
   	 *
   	 * @param path the path
   	 * @param req the portlet request
   	 * @return returns the real path of the file
   	 */
    public static String getRealPath(String path, PortletRequest req)
    {
    	return getRealPath(path, req, getWpActionServlet(req).getServletContext());
    }
    
    public static String getRealPath(String path, PortletRequest req, ServletContext servletContext)
    {
    	String realPath = path;
    
    	if ( realPath.indexOf(':') < 0 ) 
    	{
    		String contextPath = req.getContextPath();
    		if ( realPath.startsWith(contextPath) ) {
    			realPath = path.substring(contextPath.length());
    		}
    		realPath = servletContext.getRealPath(realPath);
    	}
    
    	return realPath;
    }

	// From the path, determine the prefix of the module of the 
	// web app that the file is in
	public static String getPrefixFromPath(String path, PortletRequest request)
	{
		String prefix = "";
		try
		{
			WpActionServlet actionServlet = getWpActionServlet(request);
			StrutsInfo strutsInfo = actionServlet.getStrutsInfo();		

			String servletMapping = strutsInfo.getStrutsServletMapping();

			// the path matches the servlet mapping
			if ( matchesServletMapping(path, strutsInfo) ) 
			{
				// unless it is a prefix mapping, trim the path to the last '/'
				if (!servletMapping.endsWith("/*"))
				{
					int i = path.lastIndexOf("/");
					if ( i != -1 ) 
					{
						prefix = path.substring(0, i);
					} else {
						prefix = "";
					}
				}
			//path is relative
			} else if(!isPathAbsolute(path)) 
			{
				int i = path.lastIndexOf("/");
				if ( i != -1 ) 
				{
					prefix = path.substring(0, i);
				} else {
					prefix = "";
				}
			}
		
			// shorten the prefix until it names a module
			ServletContext servletContext = actionServlet.getServletContext();
			int i;
			while (!findPrefix(servletContext,prefix))
			{
				if ( (i = prefix.lastIndexOf("/")) == -1 )
				{
					prefix = "";
					break;
				}
				prefix = prefix.substring(0, i);
			}
		}
		catch (Exception e)
		{
			if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE))
			{ 
				s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "getPrefixFromPath", "Exception determining prefix from path "+e.toString()); 
			}
			e.printStackTrace();
			prefix = "";
		}
		if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE))
		{ 
			s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "getPrefixFromPath", "the path is "+path+" and the prefix is "+prefix); 
            }			

		return prefix;
	}
	
/**
	 * Initialize the plugin factories stored in the Module Context for the default
	 * module and for every module prefix of the servlet context
	 * 
	 * @param context the servlet context
	 * @param servlet the action servlet
	 */	
	public static void initCommandFactory(ServletContext context, WpActionServlet servlet)
	{
		String METHOD_NAME = "initCommandFactory";	
	
		//Initialize the Default Module first 
		if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE))
		{
			s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "Initialize View Command factory for \"\"");
		}
		ModuleConfig moduleConfig = WpsStrutsUtil.getModuleConfig(context, "");	
		ModuleContext modCtx = new ModuleContext(context, "");
		if (moduleConfig != null)
		{
		    WpsStrutsUtil.initializeViewCommandFactory(moduleConfig, modCtx, servlet);
		    WpsStrutsUtil.initializeErrorResponseFormatter(moduleConfig, modCtx, servlet);
		}
		//Initialize the Module factories
		String[] prefixes =  RequestUtils.getModulePrefixes(context);
		
		for (int i=0; i<prefixes.length; i++)
		{
			if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE))
			{
				s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "Initialize View Command factory for "+prefixes[i]);
			}
			
			moduleConfig = WpsStrutsUtil.getModuleConfig(context, prefixes[i]);	
		    modCtx = new ModuleContext(context, prefixes[i]);
		    if (moduleConfig != null)
		    {
				WpsStrutsUtil.initializeViewCommandFactory(moduleConfig, modCtx, servlet);
				WpsStrutsUtil.initializeErrorResponseFormatter(moduleConfig, modCtx, servlet);
		    }			
		}
}

	/**
	  * Remove the prefix of the current module from the path
	  *  
	  * @param request    The portlet request
	  * @param path       The path, which begins with '/'
	  * @return           The path with the module prefix removed 
	  */	

	public static String removePrefix(PortletRequest request, String path)
	{
		String METHOD_NAME = "removePrefix";
		String newPath = path;
		ModuleConfig moduleConfig = WpsStrutsUtil.getModuleConfig(request);		
 		if ( moduleConfig != null )
 		{
 			String prefix = moduleConfig.getPrefix();
 			if ( prefix != null && prefix.length() > 0 && path.startsWith(prefix) )
 			{
 				newPath = path.substring(prefix.length());
 				if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE))
 				{ 
 					s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, "removed prefix from "+path+" and returned "+newPath); 
 				}
 			}	
 		}
 		return newPath;
	}

    	public static String removeServletMapping (String path, StrutsInfo strutsInfo)
    	{
            String METHOD_NAME = "removeServletMapping";
            String newPath = path;

            String mapping = strutsInfo.getStrutsServletMapping();

            // extension mapping
            if ( mapping.startsWith("*.") ) 
            {
               String ext = mapping.substring(1);
               newPath = newPath.substring(0, (newPath.length() - ext.length()));
            }
            return newPath;
    	}

     /**
      * Remove any anchors from the uri passed in.
      *
      * @param uri to be trimmed.
      * @return String with anchor removed
      */
	 public static String removeAnchor(String uri)
	 {
	 	String newURI = uri;
	 	int index = newURI.indexOf("#");
	 	if (index > 0) {
	             newURI = newURI.substring(0, index);
        }
        return newURI;
    }

  /**
   * Determine the forward path to be used for rerouting a request.
   * 
   * @param request
   *            the portlet request
   * @param name
   *            name of the forward to locate
   * @return the forward path associated with the specified resource
   */
	public static String findForward(PortletRequest request, String name)
	{
		String METHOD_NAME = "findForward";
        
    	String forwardPath = null;
    	ActionMapping mapping = (ActionMapping)request.getAttribute("org.apache.struts.action.mapping.instance");
    	if (mapping != null)
    	{
    		if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE))
    		{ 
    			s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, "we have a mapping"); 
    		}
    		// just locate the forward
    		ActionForward forward = mapping.findForward(name);
    	    if (forward != null)
    	    {
    	    	if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE))
    	    	{ 
    	    		s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, "we have a forward for the mapping"); 
    	    	}
    	    	forwardPath = forward.getPath();
    	    	if (!forward.getContextRelative())
    	    	{
    	    		// set forward path for local module properly
    		    	ModuleConfig moduleConfig = getModuleConfig(request);
    		    	if ( moduleConfig != null )
    		    	{
    		        	if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE))
    		        	{ 
    		         		s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, "config prefix is "+moduleConfig.getPrefix()); 
    		        	}
    		        	// convert a relative path to context relative
    		        	forwardPath = moduleConfig.getPrefix() + forwardPath;
    		    	}
    	    	}
    	    }
    	}
    	else
    	{
			if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE))
	    	{ 
	    		s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, "no mapping, use the ModuleConfig"); 
	    	}  
    		// use the moduleConfig to find the forward
    		ModuleConfig moduleConfig = getModuleConfig(request);
        	if ( moduleConfig != null )
        	{
        		ForwardConfig forward = moduleConfig.findForwardConfig(name);
        		if ( forward != null )
        		{
                	forwardPath = forward.getPath();
                	if ( !forward.getContextRelative() )
                	{
                		if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE))
                    	{ 
                    		s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, "config prefix is "+moduleConfig.getPrefix()); 
                    	}
                    	// convert a relative path to context relative
                    	forwardPath = moduleConfig.getPrefix() + forwardPath;
                    }
                }
        	}
        }
        	    
        if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE))
        { 
        	s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, "forwardPath"+forwardPath); 
        }	    
    	return forwardPath;    		
	}

    /**
     * This method gets the portlet request belonging to the servlet request
     * passed as a parameter.
     *
     * @param servReq    the servlet request
     * @return       the portlet request
     */   
  public static PortletRequest getPortletRequest(ServletRequest servReq)
  {
  	String METHOD_NAME = "getPortletRequest";
  	s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, METHOD_NAME);
  	PortletRequest req = null; 
  	if(servReq instanceof HttpServletRequest)
  	{
             s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, " ++++ getting portlet request via sRequest attribute  +++"); 

	    req = (PortletRequest) servReq.getAttribute("javax.portlet.request");
	}
  	else if(servReq instanceof PortletRequest)
  	{
           s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, " ++++ sRequest is a portlet request +++"); 
             req = (PortletRequest) servReq;
  	}
     else if(servReq instanceof MultipartRequestWrapper)  
     {
           s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, " ++++ sRequest is a MultipartRequestWrapper  +++"); 
           MultipartRequestWrapper mReqWr = (MultipartRequestWrapper) servReq;
           HttpServletRequest httpReq = mReqWr.getRequest();
           if (httpReq instanceof PortletRequest)
           {
           	req = (PortletRequest) httpReq;
           }
     }   
  	else
  	{
          s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, " ++++ getting portlet request via sRequest attribute  +++"); 

		    req = (PortletRequest) servReq.getAttribute("javax.portlet.request");
	}

	if ( req == null){
	   if ( BaseImplUtil_getPortletRequest != null )
     {
     	try
        {
     	  Object[] args = {(HttpServletRequest)servReq};
           req = (PortletRequest)BaseImplUtil_getPortletRequest.invoke(null,args);
     	}
     	catch ( Exception ex )
     	{
             s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, " ++++ WpsStrutsUtil::getPortletRequest:: exception is: " +ex.getMessage()); 
     	}
     }
	}

        if(req==null)
        {
               s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, "request is still null"); 
		 req = BaseImplUtil.getCurrentPortletRequest();
    }

  return req;
  }

    /**
     * This method gets the portlet response belonging to the servlet response
     * and request passed as parameters.
     *
     * @param sResp    the servlet response
     * @param sReq     the servlet request
     * @return        the portlet response
     */
    public static PortletResponse getPortletResponse(ServletResponse sResp, ServletRequest sReq)
    {

    	PortletResponse resp = null;
  	
    	if(sResp instanceof PortletResponse)
    	{
    	   resp = (PortletResponse) sResp;
    	}

    	if ( resp == null){
     		if ( BaseImplUtil_getPortletResponse != null )
     		{
         		try
         		{
         	  		Object[] args = {(HttpServletRequest)sReq};
	        		resp = (PortletResponse)BaseImplUtil_getPortletResponse.invoke(null,args);
	     		}
	     		catch ( Exception ex )
	     		{
	     		}
	     	}
		}


    	if(resp==null)
    	{
    		resp = BaseImplUtil.getCurrentPortletResponse();
    	}
  	  	  	
    	return resp;
    }

   
    
    
  public static PortletResponse getPortletResponse(ServletRequest sReq)
      {
            PortletResponse resp = null;
  		
           if ( BaseImplUtil_getPortletResponse != null )
           {
             try
             {
                 Object[] args = {(HttpServletRequest)sReq};
               resp = (PortletResponse)BaseImplUtil_getPortletResponse.invoke(null,args);
             }
             catch ( Exception ex )
             {
             }
           }
  
           if(resp==null)
           {
                  resp = BaseImplUtil.getCurrentPortletResponse();
           }
  	  	  	
           return resp;
    }


	public static String getStrutsVersion()
	{
		String strutsVersion = "";

		try
		{
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
                
			if (loader == null)
			{
				loader = WpsStrutsUtil.class.getClassLoader();
			}
                
			InputStream propStream = loader.getResource("version.properties").openStream();
			Properties props = new Properties();
			try
			{
				props.load(propStream);       
			}
			finally
			{
				propStream.close();
			}
			strutsVersion = props.getProperty("struts.version");
		}
		catch (Exception e) {}
		
		return strutsVersion;
	}


	public static String getStrutsPortletFrameworkVersion()
	{
		String strutsPFVersion = "";

		try
		{
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
                
			if (loader == null)
			{
				loader = WpsStrutsUtil.class.getClassLoader();
			}
                
			InputStream propStream = loader.getResource("version.properties").openStream();
			Properties props = new Properties();
			try
			{
				props.load(propStream);       
			}
			finally
			{
				propStream.close();
			}
			strutsPFVersion = props.getProperty("struts.portlet.framework.version");
		}
		catch (Exception e) {}
		
		return strutsPFVersion;
	}

    public static WpActionServlet getWpActionServlet(PortletRequest req)
    {
       return (WpActionServlet) req.getAttribute("org.apache.struts.action.ACTION_SERVLET");
    }

	public static void setWpActionServlet(PortletRequest req, WpActionServlet servlet)
	{
		req.setAttribute("org.apache.struts.action.ACTION_SERVLET", servlet);
	}


    /**
     * This method initializes the Command Manager Factory.  If no plugin
     * factory is configured, the default Session Command Manager Factory
     * is set up.
     *
     * @exception UnavailableException  when the plugin object is not a
     *                                  Command Manager Factory
     */
    public static void initializeCommandManager(ActionServlet actServlet)
				throws UnavailableException
    {
	String METHOD_NAME = "initializeCommandManager";
	
	if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
	{
	    s_traceLogger.entry( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
	}	
		
	ServletContext servletContext = actServlet.getServletContext();		    
	CommandManagerFactory manFactory = CommandManagerFactory.getFactory(servletContext);
	if (manFactory == null)
	    {
        	Object obj = PluginServletContext.getPluginObject(actServlet, "wps_struts_plugin_CommandManagerFactory");
	        if (obj == null)
	        {
	    	    if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
	    	    {
                    	s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, messages.getMessage("command.manager.null"));
	    	    }	
	    	    manFactory = new SessionCommandManagerFactory();
	        }
	        else if (!(obj instanceof CommandManagerFactory))
	        {
	    	    if (s_traceLogger.isLogging( WpsStrutsTraceLogger.ERROR)) 
	    	    {
		        s_traceLogger.text( WpsStrutsTraceLogger.ERROR, METHOD_NAME, messages.getMessage("error.command.manager.invalid"));
	    	    }	
	    	    throw new UnavailableException(messages.getMessage("error.command.manager.invalid"));
	        }
	        else
	        {
		    if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
		    {
                s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
					"Found a plugin CommandManagerFactory of class " + obj.getClass().getName());
									
		    }	
		    manFactory = (CommandManagerFactory) obj;
	        }
					
	        
		CommandManagerFactory.setFactory(servletContext, manFactory);
	    }

	if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
	{
	    s_traceLogger.exit( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
	}
    }
		

    /**
     * This method gets a saved command from the commandManager
     * 
     * @param req           the portlet request
     * @param resp          the portlet response
     * @return              the view command suitable for this URI and request
     *
     */
    public static IViewCommand getCommand(PortletRequest req, PortletResponse resp)
	throws  PortletException
    {
		IViewCommand command = null;
		
		WpActionServlet servlet = getWpActionServlet(req);
		if (servlet != null)	
		{
	    	CommandManagerFactory manFactory = CommandManagerFactory.getFactory(servlet.getServletContext());
	    	command =  manFactory.getCommand(req, resp);
		}	
		
		return command;
	}
    
    /**
      * This method gets a saved command from the commandManager
      * 
      * @param req           the portlet request
      * @param resp          the portlet response
      * @param prefix        the key for the object we want
      * @return              the view command suitable for this URI and request
      *
      */
     public static IViewCommand getCommand(PortletRequest req, PortletResponse resp, String prefix)
 	throws  PortletException
     {
 		IViewCommand command = null;
 		
 		WpActionServlet servlet = getWpActionServlet(req);
 		if (servlet != null)	
 		{
 	    	CommandManagerFactory manFactory = CommandManagerFactory.getFactory(servlet.getServletContext());
 	    	command =  manFactory.getCommand(req, resp, prefix);
 		}	
 		
 		return command;
 	}
      

    /**
     * This method sets a command into the commandManager
     * 
     * @param req           the portlet request
     * @param resp          the portlet response
     * @param command The command
     *
     */
    public static void setCommand(PortletRequest req, PortletResponse resp, IViewCommand command)
	throws  PortletException
    {
		WpActionServlet servlet = getWpActionServlet(req);
		if (servlet != null)	
		{
			CommandManagerFactory manFactory = CommandManagerFactory.getFactory(servlet.getServletContext());
	    	manFactory.setCommand(req, resp, command);
    	}	
    }
    
    /**
     * This method sets a command into the commandManager
     * 
     * @param req           the portlet request
     * @param resp          the portlet response
     * @param command The command to set
     * @param prefix The key for the command
     *
     */
    public static void setCommand(PortletRequest req, PortletResponse resp, IViewCommand command, String prefix)
	throws  PortletException
    {
		WpActionServlet servlet = getWpActionServlet(req);
		if (servlet != null)	
		{
			CommandManagerFactory manFactory = CommandManagerFactory.getFactory(servlet.getServletContext());
	    	manFactory.setCommand(req, resp, command, prefix );
 	    	
    	}	
    }
    
    /**
     * This method removes a command from the commandManager
     * 
     * @param req           the portlet request
     * @param resp          the portlet response
     * @param prefix The key for the command to remove
     *
     */
    public static void removeCommand(PortletRequest req, PortletResponse resp, String prefix)
	throws  PortletException
    {
		WpActionServlet servlet = getWpActionServlet(req);
		if (servlet != null)	
		{
			CommandManagerFactory manFactory = CommandManagerFactory.getFactory(servlet.getServletContext());
	    	manFactory.removeCommand(req, resp, prefix);
 	    	
    	}	
    }
	public static HttpServletRequest getOrigHttpServletRequest(PortletRequest req)
	{

		String METHOD_NAME = "getOrigHttpServletRequest";
        
		if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
		{
			s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, METHOD_NAME);
		}	

		// Struts only deals with HttpServletRequest, so unwrap the HttpServletRequest
		HttpServletRequest httpRequest = null;
		if(req instanceof HttpServletRequest) 
		{
			// if this is a servlet request and not a portlet request (used when processing a jsp)
			if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
			{
				s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "request is a servlet request");
			}
	    
			httpRequest = (HttpServletRequest)req;
		} 
		else 
		{
			httpRequest = PortletUtils.getHttpServletRequest(req);
		}
        
		if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
		{
			s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, METHOD_NAME);
		}
	    
		return httpRequest;

	}
    
	public static HttpServletRequest getHttpServletRequest(PortletRequest req)
	{
		
	    String METHOD_NAME = "getHttpServletRequest";
        
	    if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
	    {
		  s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, METHOD_NAME);
	    }	

		// Struts only deals with HttpServletRequest, so unwrap the HttpServletRequest
		if(req instanceof HttpServletRequest) 
		{
          if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
          {
          	s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "request is a portlet request");
          }
            
		  HttpServletRequest httpRequest = (HttpServletRequest)req;
	
		  if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
		  {
			s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, METHOD_NAME);
		  }
   		return httpRequest;
	    
		} 
		else 
		{

			HttpServletRequest httpRequest = PortletUtils.createIncludedServletRequest(req);

			// wrap the included servlet request together with the portlet request
			WpsStrutsServletRequestWrapper httpReqWrapper = new WpsStrutsServletRequestWrapper(httpRequest, req);
                    
			if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
			{
				s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, METHOD_NAME);
			}
	        
			return httpReqWrapper;
	        
		}

	}

	public static HttpServletResponse getHttpServletResponse(PortletResponse resp)
	{
		HttpServletResponse httpResponse = null;
        	
            
		// Struts only deals with HttpServletResponse, so unwrap the HttpServletResponse
		if (resp instanceof HttpServletResponse) 
		{
	    	httpResponse = (HttpServletResponse) resp;
		} 
	    else 
	    {
	    	if (resp instanceof RenderResponse) 
	    	{
	            httpResponse = PortletUtils.getHttpServletResponse((RenderResponse) resp);
	    	} 
	    	else 
	    	{
	            httpResponse = PortletUtils.getHttpServletResponse((ActionResponse) resp);
	        }
		}
        	
		return httpResponse;
	}



    public static ServletConfig getServletConfig(PortletConfig config) {
        return BaseImplUtil.getServletConfig(config);
    }    
    
    public static String getPathInfo(PortletRequest req)
    {

		String METHOD_NAME = "getPathInfo";

    	String path = "";
        try
        {
        	HttpServletRequest httpRequest = getHttpServletRequest(req);
        	path = httpRequest.getPathInfo();
        }
        catch (Exception e)
        {
			if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
			{
				s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "Could not get the path info");
			}        	
        }
        
    	return path;
    }
    
    public static String getServletPath(PortletRequest req)
    {

		String METHOD_NAME = "getServletPath";

    	String path = "";
        try
        {
        	HttpServletRequest httpRequest = getHttpServletRequest(req);
        	path = httpRequest.getServletPath();
        }
        catch (Exception e)
        {
			if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
			{
				s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "Could not get the servlet path");
			}        	
        }
        
    	return path;
    }    


    public static PortletResponse wrapPortletResponse(PortletResponse resp, PortletRequest req)
    {
    	return BaseImplUtil.wrapPortletResponse(resp, req);
    }
    
    public static boolean isContentTypeSupported( RenderRequest req, String contentType )
    {
    	String METHOD_NAME = "isContentTypeSupported";

    	boolean trace = s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE);
    	if ( trace )
    	{
    		s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, METHOD_NAME);
    	}

    	boolean match = false;
    	
    	Enumeration e = req.getResponseContentTypes();
    	while ( !match && e.hasMoreElements() )
    	{
    		String availableContentType = (String)e.nextElement();
    		if ( trace )
    		{
    			s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "test content type "+availableContentType);
    		}
    		if ( availableContentType.equals(contentType)  ) {
    			match = true;
    		}
    	}
    	
    	if ( trace )
    	{
    		s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, METHOD_NAME);
    	}
    	
    	return match;
    }
    
    public static String getObjectAsString( java.io.Serializable obj ) 
    	throws java.io.IOException
    {
    	String retVal = "";
    	
		final ByteArrayOutputStream baos = new ByteArrayOutputStream( 5000 );
		final ObjectOutputStream oos = new ObjectOutputStream(
		  new BufferedOutputStream(baos));
		oos.flush();
		oos.writeObject( obj );
		oos.flush();
		
		byte[] bytes = baos.toByteArray();

		retVal = Base64Utils.base64Encode( bytes );
    	
    	return retVal;
    }

    public static Object getObjectFromString( String str ) 
    	throws java.io.IOException, java.lang.ClassNotFoundException
    {
    	Object obj = null;
		
		byte[] bytes = Base64Utils.base64Decode( str );
		
		final ByteArrayInputStream bais = new ByteArrayInputStream( bytes );
		final ObjectInputStream ois = new ObjectInputStream(
		  new BufferedInputStream(bais));
		
		obj = ois.readObject();
		ois.close();
		
		return obj;
    }

	public static MessageResources getSPFDefaultMessageResources()
	{
		return MessageResources.getMessageResources("com.ibm.wps.struts.resources.SPFLocalMessages");
	}
    

    /**
     * Remove the namescope (if present) from a name.
     * 
     * @param req the HttpServletRequest from the view JSP/tile
     * @param name the name to be modified
     * @return the unchanged input name if a namescope couldn't be found, or the name with
     * the namescope removed.
     */
	public static String removeNamescopeFromName(HttpServletRequest req, String name)
	{
		String METHOD_NAME = "removeNamescopeFromName";
		
		boolean trace = s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE);
		if (trace)
		{
			s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, METHOD_NAME);
			s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, "remove namescope from " + name);
		}
		
		String newName = name;
		
		String namescope = BaseImplUtil.getNamescope(getPortletRequest(req));
		
		if (namescope != null && name.startsWith(namescope))
		{
			// Just lop of the namescope and the rest is the true name
			newName = name.substring(namescope.length());
			if (trace)
			{
				s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, "name with namescope removed is " + newName);
			}
		}
		
		if (trace)
		{
			s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, METHOD_NAME);
		}
		
		return newName;
	}

    /**
     * Remove the namescope (if present) from a name.
     * 
     * @param req the HttpServletRequest from the view JSP/tile
     * @param resp the HttpServletResponse from the view JSP/tile
     * @param name the name to be modified
     * @return the unchanged input name if a namescope couldn't be found, or the name with
     * the namescope removed.
     */
	public static String removeNamescopeFromName(HttpServletRequest req, HttpServletResponse resp, String name)
	{
		String METHOD_NAME = "removeNamescopeFromName";
		
		boolean trace = s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE);
		if (trace)
		{
			s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, METHOD_NAME);
			s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, "remove namescope from " + name);
		}
		
		String newName = name;
		
		String namescope = BaseImplUtil.getNamescope(getPortletRequest(req), getPortletResponse(resp, req));
		
		if (namescope != null && name.startsWith(namescope))
		{
			// Just lop of the namescope and the rest is the true name
			newName = name.substring(namescope.length());
			if (trace)
			{
				s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, "name with namescope removed is " + newName);
			}
		}
		
		if (trace)
		{
			s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, METHOD_NAME);
		}
		
		return newName;
	}

    /**
     * Sets the welcome file search path.
     *
     * @param searchPath a comma delimited string
     */
    public static void setWelcomeFileSearchPath(String searchPath)
    {
    	s_welcomeFileSearchPath = searchPath;
    }

    public static ArrayList getParsedWelcomeFileSearchPath()
    {
    	return s_parsedWelcomeFileSearchPath;
    }
	
    /**
     * Parses the welcome file search path into an ArrayList of the known
     * tokens, in their given order.
     */
    public static void parseWelcomeFileSearchPath()
    {
    	String METHOD_NAME = "WpsStrutsUtil.parseModuleSearchPath()";
    
		if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
		{
		  s_traceLogger.entry( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
		  s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, " the search path is  "+s_moduleSearchPath);
		}
	
		StringTokenizer tokens = new StringTokenizer(s_welcomeFileSearchPath, ",");
	
		s_parsedWelcomeFileSearchPath = new ArrayList();
		
		while(tokens.hasMoreTokens())
		{
			// add the parsed Strings
			String token = tokens.nextToken().trim();
			String defined = null;
			//"portletMode", "locale", "markupName", "model", "manufacturer", "version"
			if (token.equalsIgnoreCase("mode")) {
				defined = token.toLowerCase();
			} else if (token.equalsIgnoreCase("portletMode")) {
				defined = "mode";
			} else if (token.equalsIgnoreCase("locale")) {
				defined = token.toLowerCase();			
			} else if (token.equalsIgnoreCase("markupname")) {
				defined = token.toLowerCase();			
			} else if (token.equalsIgnoreCase("model")) {
				defined = token.toLowerCase();			
			} else if (token.equalsIgnoreCase("manufacturer")) {
				defined = token.toLowerCase();			
			} else if (token.equalsIgnoreCase("version")) {
				defined = token.toLowerCase();			
			}
			if (defined != null) {
				s_parsedWelcomeFileSearchPath.add(defined); 
			}
		}
			
		if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
		{
		  s_traceLogger.exit( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
		}
    }
    
    public static String getWelcomeFile(PortletRequest req)
    {
    	String METHOD_NAME = "WpsStrutsUtil.getWelcomeFile";
    
		if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
		{
		  s_traceLogger.entry( WpsStrutsTraceLogger.TRACE, METHOD_NAME);
		}
	
		String pmode = req.getPortletMode().toString().toLowerCase();
        
    	if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
		{
    		s_traceLogger.text( WpsStrutsTraceLogger.TRACE, METHOD_NAME, "portletMode: "+pmode);
		}
        
		String markupName = BaseImplUtil.getMarkupName( req );
		String version = BaseImplUtil.getVersion ( req );
		String manu = BaseImplUtil.getManufacturer( req );
		String model = BaseImplUtil.getModel ( req );
		Locale locale = StrutsGlobalizationUtils.getLocalizedContext( req ).getPreferredSupportedLocale();

		PortletPreferences prefs = req.getPreferences();
		
		int length = s_parsedWelcomeFileSearchPath.size();
		String pageSet = "_null_";
		String welcomeFile = null;
		
		for (int i=length; (i > 0) && (pageSet == "_null_"); i--)
		{
			String fileName = "";
			String pageName = "com.ibm.struts.portal.page";
			for (int j=0; j < i; j++)
			{
				String token = (String)s_parsedWelcomeFileSearchPath.get(j);
					if (token.equals("mode"))	{
						if (fileName.length() > 0) 
							fileName += ".";
						if (pageName.length() > 0)
							pageName += ".";
						fileName += pmode+"Mode";
						pageName += pmode;
					} else if (token.equals("markupname"))	{
						if (fileName.length() > 0) 
							fileName += ".";
						if (pageName.length() > 0)
							pageName += ".";
						fileName += markupName;
						pageName += markupName;
					} else if (token.equals("locale"))	{
						if (fileName.length() > 0) 
							fileName += ".";
						if (pageName.length() > 0)
							pageName += ".";
						fileName += locale.toString();
						pageName += locale.toString();
					} else if (token.equals("model"))	{
						if (fileName.length() > 0) 
							fileName += ".";
						if (pageName.length() > 0)
							pageName += ".";
						fileName += model;
						pageName += model;
					} else if (token.equals("version"))	{
						if (fileName.length() > 0) 
							fileName += ".";
						if (pageName.length() > 0)
							pageName += ".";
						fileName += version;
						pageName += version;
					} else if (token.equals("manufacturer"))	{
						if (fileName.length() > 0) 
							fileName += ".";
						if (pageName.length() > 0)
							pageName += ".";
						fileName += manu;
						pageName += manu;
					}
			} // end for j
		
			// first check for a .page entry
			if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
			{
				s_traceLogger.text( WpsStrutsTraceLogger.TRACE, "getWelcomeFile", "look for welcome file "+pageName);
			}
	
			pageSet = prefs.getValue(pageName,"_null_");
			if (pageSet != "_null_") 
			{
				welcomeFile = pageSet;
				break;
			} 
	
			// second check for a .page suffix 
			fileName = fileName + ".page";
			if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
			{
				s_traceLogger.text( WpsStrutsTraceLogger.TRACE, "getWelcomeFile", "look for welcome file "+fileName);
			}
	
			pageSet = prefs.getValue(fileName,"_null_");
			if (pageSet != "_null_") 
			{
				welcomeFile = pageSet;
				break;
			}
		}
	
		if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE)) 
		{
		  s_traceLogger.exit( WpsStrutsTraceLogger.TRACE, METHOD_NAME + " returning welcomeFile "+welcomeFile);
		}
	
		return welcomeFile;
    }

    public static String getNamescope(PortletRequest req, PortletResponse resp)
    {
    	return BaseImplUtil.getNamescope(req, resp);
    }
    
    /**
     * Turns on or off the checking of the existence of a file in
     *    struts.include.path, if true, throw error if file not found
     * @param flag a boolean turning on or off the checking of direct struts includes
     */
    public static void setCheckFileExistence(boolean flag)
    {
    	s_checkFileExistence = flag;

    }
    /**
     * Returns whether include throws an error when the file is not found.
     */
    public static boolean getCheckFileExistence()
    {
    	return s_checkFileExistence;
    }
}
