/*
 * Runs a Struts application inside a portlet by building a WpActionServlet in init and sending
 * both portlet phases through it. init reads init parameters into this object's fields and into
 * static WpsStrutsUtil and PortletApiUtils settings, starts the servlet, checks each module's
 * request processor and sets up command handling. processAction decodes an action name and passes
 * the Struts path to processActionPerformed, which either runs the module's request processor or
 * saves a view command. Each render goes through doService, which picks a saved command, a
 * spf_strutsAction parameter or a welcome file, then executes the saved command.
 */
package com.ibm.portal.struts.portlet;

import com.ibm.portal.struts.command.IViewCommand;
import com.ibm.portal.struts.command.StrutsViewCommand;
import com.ibm.portal.struts.command.ViewCommandExecutionContext;
import com.ibm.portal.struts.common.ModuleContext;
import com.ibm.portal.struts.common.PortletApiUtils;
import com.ibm.portal.struts.plugins.ViewCommandFactory;
import com.ibm.struts.data.IUserConfigurationDataStore;
import com.ibm.wps.portlets.struts.logging.StrutsLog;
import com.ibm.wps.portlets.struts.logging.WpsStrutsTraceLogger;
import com.ibm.wps.shared.struts.StrutsGlobalizationUtils;
import com.ibm.wps.standard.struts.command.WpsStrutsViewCommandExecutionContext;
import com.ibm.wps.standard.struts.portlet.PathData;
import com.ibm.wps.standard.struts.portlet.PortletApiUtilsImpl;
import com.ibm.wps.standard.struts.portlet.ServletConfigWrapper;
import com.ibm.wps.standard.struts.portlet.ServletContextWrapper;
import com.ibm.wps.standard.struts.util.WpsStrutsUtil;
import com.ibm.wps.struts.pluto.base.BaseImplUtil;
import com.ibm.wps.struts.pluto.base.IStrutsPortletRequestWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletConfig;
import javax.portlet.PortletContext;
import javax.portlet.PortletException;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.UnavailableException;
import javax.portlet.WindowState;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.PlugIn;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.util.MessageResources;
import org.apache.struts.util.RequestUtils;

/**
 * StrutsPortlet provides basic implementation of a Portlet that works with the
 * Struts framework. Upon initialization, it creates a WpActionServlet and
 * allows init parameters related to customized Struts behavior and dispatching
 * to be passed through.
 */
public class StrutsPortlet extends GenericPortlet
{
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-B88, "
        + "(C) Copyright Example Corp. 2002 - All Rights reserved.";

    /**
     * Message bundle shared by all instances; init uses it for the text of the
     * UnavailableException it throws when configuration or request processor checks fail.
     */
    protected static MessageResources messages = WpsStrutsUtil
        .getSPFDefaultMessageResources();

    /**
     * parameter specified to override the default struts mapping.
     */
    public static final String STRUTS_SERVLET_MAPPING_KEY = "org.apache.struts.action.SERVLET_MAPPING";

    /** ActionServlet */
    private WpActionServlet m_wpActionServlet = null;

    /** usePortalsLocale */
    private boolean m_usePortalsLocale = true;

    /**
     * Created once in the static initializer, after the logging system property has been removed.
     * Every log call in this class first checks isLogging, so building message strings costs
     * nothing when tracing is off.
     */
    private static WpsStrutsTraceLogger s_traceLogger = null;

    private boolean m_lastModifiedSupported = false;

    /**
     * Starts true and is turned off only by the ProcessingPhaseSupported init parameter set to
     * "false". While true, setupRenderPhase and setupRequestPhase also store a numeric phase on a
     * Struts request wrapper.
     */
    private boolean m_processingPhaseSupported = true;

    /**
     * Starts false and is turned on only by HideParamsInRender set to "true". setupRenderPhase
     * then marks the render request wrapper as redirected.
     */
    private boolean m_hideParamsInRender = false;

    /**
     * Set true by getServletContextWrapper when NamescopeServletContext is "true". Nothing in this
     * class sets it back to false, so a later call in the same instance also returns a wrapped
     * context.
     */
    private boolean m_namescopeServletContext = false;
    
    /**
     * Passed to every IStrutsPortletRequestWrapper in createPortletRequestWrapper. It stays true
     * unless PortletSessionMode is "false".
     */
    private boolean m_portletSessionMode = true;
    
    /**
     * Loop limit of 30 stored as request attribute spf_MaxLoopCount when the max.action.chaining
     * preference is missing or is "true". One Integer instance is shared by every request.
     */
    private static Integer s_defaultChainingCount = new Integer(30);

    /**
     * Runs once when the class loads, before any instance exists. If the commons logging
     * LogFactory system property is set, it is removed by rewriting the whole system Properties
     * object. Any Throwable, for example a security refusal to read or set properties, is
     * swallowed so that loading the class cannot fail here.
     */
    static
    {
        /**
         * turn off the Commons log implementation
         */
        try
        {
            if (System.getProperty("org.apache.commons.logging.LogFactory") != null)
            {
                Properties props = System.getProperties();
                props.remove("org.apache.commons.logging.LogFactory");
                System.setProperties(props);
            }
        }
        catch (Throwable t)
        {
        }
        // Created after the property removal above, so the logger is built while the LogFactory
        // system property is absent.
        s_traceLogger = new WpsStrutsTraceLogger(StrutsPortlet.class);
    }

    /**
     * get the WpActionServlet assigned to this portlet.
     */
    public WpActionServlet getActionServlet()
    {
        // Null before init has run and again after destroy, so callers outside the request phases
        // must allow for null.
        return m_wpActionServlet;
    }

    public StrutsInfo getStrutsInfo()
    {
        // Delegates to the action servlet, so it works only between init and destroy. doService
        // and processAction call it first to store the request's context path.
        return getActionServlet().getStrutsInfo();
    }

    /**
    * get the struts root.
    */
    public String getStrutsRoot()
    {
        return getActionServlet().getStrutsRoot();
    }

    /**
     * Get a ServletContext we can use.
     *  
     * If action servlet hasn't been created yet, return null.
     */
    protected ServletContext getServletContextWrapper()
    {
        // Returns the same context that init passed to the action servlet, which is a
        // ServletContextWrapper when namescoping is on and the plain servlet context otherwise.
        ServletContext servletContext = null;
        WpActionServlet wpActionServlet = getActionServlet();  
        if (wpActionServlet != null)
        {
            servletContext = wpActionServlet.getServletContext();
        }    
        return servletContext; 
    }
    
    /**
     * init method.
     * 
     * <br>
     * 
     * @param config
     *        PortletConfig.
     * @exception javax.portlet.PortletException
     */
    public void init(PortletConfig config) throws PortletException
    {
        // The order of the steps below matters. The servlet context and config wrappers must exist
        // before StrutsInfo and the action servlet are built, the servlet must be stored in the
        // field before its init runs, and the mapping attribute is overwritten only after servlet
        // init has filled it in.
        final String METHOD_NAME = "init";
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, METHOD_NAME);
        }
        
        // Must run first: GenericPortlet keeps the config here, and later calls such as
        // getPortletConfig and getPortletContext depend on it.
        super.init(config);
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, "*** init for portlet " + config.getPortletName());
        }

        /*
         * report the Commons log implementation 
         */
        setCommonsLogFactory();
        
        // The servlet context for Struts comes from the portlet context through BaseImplUtil and
        // is wrapped only when NamescopeServletContext is "true".
        PortletContext portletContext = config.getPortletContext();
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, "portletConfig is " + config + ", portletContext is " + portletContext);
        }  
        
        /*
         * get the servlet context for the ActionServlet.  
         * 
         * We implement a ServletContext wrapper so that we can namescope.
         */
        ServletContext servletContext = getServletContextWrapper(config
            , BaseImplUtil.getServletContext(portletContext));
        
        // get a ServletConfig to pass to the Action Servlet
        ServletConfig servletConfig = getServletConfigWrapper(config); 

        /*
         * check if the struts caller information should be 
         * determined in preInit
         */
        String determineCallerInfo = config
            .getInitParameter("DetermineStrutsCallerInfo");
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
                "determineCallInfo is "+ determineCallerInfo);
        }
        
        // The value "preInit", matched case-sensitively, turns on caller information before the
        // Struts servlet starts, so its start-up logging includes it. A value of "true", in any
        // case, has the same effect only after servlet init further down.
        if (null != determineCallerInfo && determineCallerInfo.equals("preInit"))
        {
            StrutsLog.setDetermineCallerInfo(true);
        }    
        
        /*
         * get the StrutsInfo object
         */
        StrutsInfo strutsInfo = new StrutsInfo(servletContext, BaseImplUtil.getContextRoot(config)); 

        // get init parameters
        readInitParameters(servletContext, config, strutsInfo);

        /*
         * set the PortletApiUtils instance
         */        
        PortletApiUtilsImpl portletApiUtils = new PortletApiUtilsImpl();
        // These two names are the values processAction compares against spf_ActionName and the
        // parameter doService reads, so changing them here alone would break routing.
        portletApiUtils.setDefaultPortletActionName("spf_ActionListener");
        portletApiUtils.setStrutsActionParameterName("spf_strutsAction");
        // Installed through a static setter, so the utils instance belongs to the class, not to
        // this portlet object, and another portlet's init calling the same setter replaces it.
        PortletApiUtils.setUtilsInstance(portletApiUtils);
       
        // Instantiate WpActionServlet which represents Struts Controller
        // in Struts framework
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, "create WpActionServlet");
        }
        
        // createActionServlet is an override hook. The result is stored in the field before the
        // try block because getActionServlet is used there for init, plugin start-up and command
        // manager start-up.
        m_wpActionServlet = createActionServlet(servletContext, servletConfig, config, strutsInfo);
        // Stores a preferences-based user configuration store in the servlet context under the
        // store's key, before the servlet's init runs.
        servletContext.setAttribute(IUserConfigurationDataStore.KEY, new PortletPreferencesUserConfigurationDataStore());

        
        // Any failure in servlet start-up, plugin start-up or mapping setup becomes an
        // UnavailableException carrying only the message text; the full exception is logged only
        // when ERROR logging is on.
        try
        {
            /*
             * call the init method of the struts action servlet
             */
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, "call WpActionServlet.init");
            }
            
            /*
             * dump the portlet and servlet config parameters
             */
            dumpConfigAttributes(config);

            // get the application specific ActionServlet and call init
            getActionServlet().init();

            /*
             * execute the CommandManager plugin
             */
            initCommandManagerPlugin(config);
            
            /*
             * initialize the command manager for this action servlet
             */
            WpsStrutsUtil.initializeCommandManager(getActionServlet());
            
            // get the struts servlet mapping stored in the servlet context
            String strutsServletMapping = (String) servletContext
                .getAttribute(STRUTS_SERVLET_MAPPING_KEY);

            if (strutsServletMapping != null)
            {
                // if mapping ends with "/*", remove it
                if (strutsServletMapping.endsWith("/*"))
                {
                    // make the assumption that a path ends with "/*"
                    // this is a path mapping
                    strutsServletMapping = strutsServletMapping
                        .substring(0, strutsServletMapping.length() - 2);
                }
                
                // set the strutsRoot based on the strutsServletMapping
                getActionServlet().setStrutsRoot(strutsServletMapping);

                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                {
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, "strutsRoot is " 
                        + strutsServletMapping);
                }
            }
        }
        catch (ServletException e1)
        {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.ERROR))
            {
                s_traceLogger.text(WpsStrutsTraceLogger.ERROR, METHOD_NAME, messages
                    .getMessage("error.config.initialization"), e1);
            }
            // Only the message of the ServletException is passed on; the cause object is not
            // attached to the UnavailableException.
            throw new UnavailableException(e1.getMessage());
        }
        catch (Exception e2)
        {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.ERROR))
            {
                s_traceLogger.text(WpsStrutsTraceLogger.ERROR, METHOD_NAME, messages
                    .getMessage("error.config.initialization"), e2);
            }
            throw new UnavailableException(e2.getMessage());
        }

        // get the current struts servlet mapping
        String strutsServletMapping = (String) servletContext
            .getAttribute(STRUTS_SERVLET_MAPPING_KEY);

        // put the value from the StrutsInfo on the servletContext
        servletContext.setAttribute(STRUTS_SERVLET_MAPPING_KEY, strutsInfo
            .getStrutsServletMapping());

        // The attribute read just before this point is the mapping Struts stored during init. It
        // has now been replaced with the StrutsInfo mapping, which comes from
        // struts-servlet-mapping or StrutsInfo's own default, so later readers of the attribute
        // see this portlet's mapping.
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
                "changed Struts servletMapping from " + strutsServletMapping + " to " + 
                strutsInfo.getStrutsServletMapping());
        }

        // check for a case insensitive true.
        if (null != determineCallerInfo && determineCallerInfo.equalsIgnoreCase("true"))
        {
            // Case-insensitive "true" turns caller information on now that servlet init is
            // finished. "preInit" was handled earlier, and any other value or a missing parameter
            // leaves it unchanged.
            StrutsLog.setDetermineCallerInfo(true);
        }    
        
        // check if the RequestProcessor is valid
        if (!WpsStrutsUtil.isValidRequestProcessor(servletContext, ""))
        {
            // The default module, prefix "", is checked first, then each configured module prefix.
            // One request processor that fails the check stops init with UnavailableException.
            throw new UnavailableException(messages
                .getMessage("error.request.processor.notsubclass"));
        }
        // iterate through the module prefixes
        String[] subApps = RequestUtils.getModulePrefixes(servletContext);
        // With no extra modules the prefix array is empty and only the default module is checked.
        for (int i1 = 0; i1 < subApps.length; i1++)
        {
            if (!WpsStrutsUtil.isValidRequestProcessor(servletContext, subApps[i1]))
            {
                throw new UnavailableException(messages
                    .getMessage("error.request.processor.notsubclass"));
            }
        }
        
        /*
         * initialize the command factory for this ActionServlet.
         */
        WpsStrutsUtil.initCommandFactory(servletContext, getActionServlet());

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, METHOD_NAME);
        }
    }

    /**
     * create the actionServlet.
     * 
     * @param servletContext
     *        ServletContext
     * @param servletConfig
     *        ServletConfig
     * @param portletConfig
     *        PortletConfig
     * @param strutsInfo
     *        StrutsInfo
     * @return WpActionServlet a WpActionServlet
     */
    protected WpActionServlet createActionServlet(ServletContext servletContext,
            ServletConfig servletConfig, PortletConfig portletConfig,
            StrutsInfo strutsInfo)
    {
        // Override hook that lets a subclass supply its own WpActionServlet; init calls it once
        // with the wrapped context and config.
        return new WpActionServlet(servletContext, servletConfig, portletConfig, strutsInfo);
    }

    /**
     * read init parameters.
     * 
     * @param servletContext
     *        ServletContext
     * @param config
     *        PortletConfig
     * @param strutsInfo
     *        StrutsInfo
     */
    protected void readInitParameters(ServletContext servletContext, PortletConfig config,
            StrutsInfo strutsInfo)
    {
        // Struts servlet mapping
        String strutsServletMapping = config
            .getInitParameter("struts-servlet-mapping");

        // ensure that the value is not null
        if (strutsServletMapping != null)
        {
            // Most settings below go into static WpsStrutsUtil or PortletApiUtils state rather
            // than into this object. Flags that default to on change only for "false", flags that
            // default to off change only for "true", both in any case; any other value such as
            // "yes" keeps the default.
            strutsInfo.setStrutsServletMapping(strutsServletMapping);

            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "readInitParameters", 
                    "Set struts servlet mapping to " + strutsServletMapping);
            }
        }
        else if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "readInitParameters", 
                    "Use the default servlet mapping of " + strutsInfo.getStrutsServletMapping());
            }

        /**
         * struts application base path.
         */
        String searchDirString = config
            .getInitParameter("ModuleSearchPath");

        // ModuleSearchPath wins; SubApplicationSearchPath is read only when ModuleSearchPath is
        // missing. Both go to the same setter.
        if (searchDirString != null)
        {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "readInitParameters", 
                "module search path is " + searchDirString);
            }            
            WpsStrutsUtil.setModuleSearchPath(searchDirString);
        }
        else
        {
            /**
             * Try the sub application parameter name.
             */
            searchDirString = config.getInitParameter("SubApplicationSearchPath");
            if (searchDirString != null)
            {
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                {
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "readInitParameters", 
                    "sub application search path is " + searchDirString);
                }            
                WpsStrutsUtil.setModuleSearchPath(searchDirString);
            }
        }
        // Runs even when neither parameter was given, so the search path is always parsed from
        // whatever WpsStrutsUtil holds.
        WpsStrutsUtil.parseModuleSearchPath();

        // edit mode label
        String editMode = config.getInitParameter("EditModeLabel");

        if (editMode != null)
        {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "readInitParameters", 
                    "edit mode label is " + editMode);
            }            
            // Each of the four mode labels is set only when its init parameter is present; a
            // missing one leaves WpsStrutsUtil's existing prefix for that mode.
            WpsStrutsUtil.setModePrefix("edit", editMode);
        }

        // configure mode label
        String configMode = config.getInitParameter("ConfigureModeLabel");

        if (configMode != null)
        {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "readInitParameters", 
                    "configure mode label is " + configMode);
            }            
            WpsStrutsUtil.setModePrefix("configure", configMode);
        }
        
        // help mode label
        String helpMode = config.getInitParameter("HelpModeLabel");

        if (helpMode != null)
        {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "readInitParameters", 
                    "help mode label is " + helpMode);
            }            
            WpsStrutsUtil.setModePrefix("help", helpMode);
        }   

        // view mode label
        String viewMode = config.getInitParameter("ViewModeLabel");

        if (viewMode != null)
        {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "readInitParameters", 
                    "view mode label is " + viewMode);
            }            
            WpsStrutsUtil.setModePrefix("view", viewMode);
        }
        
        /*
         * get the mode mappings
         */
        WpsStrutsUtil.getModeMappings();
        
        /*
         * initialize the search path for included files
         */
        String includesSearchPath = config.getInitParameter("IncludesSearchPath");

        // Unlike the module and welcome file search paths, the include search path is parsed only
        // when the parameter is present.
        if (includesSearchPath != null)
        {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "readInitParameters", 
                "includesSearchPath is " + includesSearchPath);
            }            
            WpsStrutsUtil.setIncludeSearchPath(includesSearchPath);
            WpsStrutsUtil.parseIncludeSearchPath();
        }
        
        /*
         * check if groups should be used for access to portlet objects
         */
        String useGroupsForAccess = config
		.getInitParameter("UseGroupsForAccess");
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "readInitParameters",
			"useGroupsForAccess is " + useGroupsForAccess);            
        }
		// Only a case-insensitive "true" enables group-based access; any other value leaves
		// WpsStrutsUtil's setting as it was.
		if (null != useGroupsForAccess && useGroupsForAccess.equalsIgnoreCase("true"))
		{
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "readInitParameters",
                "set WpsStrutsUtil.useGroupsForAccess to true");            
            }        
            WpsStrutsUtil.setUseGroupsForAccess(true);
		}
        
        /*
         * check for any commands prefix
         */
        String commandsPrefixInitParam =
            config.getInitParameter("CommandsPrefix");

        // The commands prefix is passed through without checks; an empty string is stored as
        // given.
        if (commandsPrefixInitParam != null)
        {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "readInitParameters", 
                "command prefix is " + commandsPrefixInitParam );            
            }
            WpsStrutsUtil.setCommandsPrefix(commandsPrefixInitParam);
        }

        /*
         * check if the namescope form names option is disabled.
         */
        String namescopeFormName =
            config.getInitParameter("NamescopeFormName");

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "readInitParameters", 
            "namescopeFormName is " + namescopeFormName );            
        }
        // Form name namescoping is turned off only for "false"; a missing parameter or any other
        // value leaves PortletApiUtils unchanged.
        if (null != namescopeFormName && "false".equalsIgnoreCase(namescopeFormName))
        {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "readInitParameters", 
                "set namescopeFormName to false" );                        
            }
            PortletApiUtils.setNamescopeForm(false);
        }
        
        /*
         * check if the use portals locale option is disabled.
         */
        String usePortalsLocale =
            config.getInitParameter("UsePortalsLocale");

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "readInitParameters", 
            "usePortalsLocale is " + usePortalsLocale );            
        }
        // When this turns false, doService and processActionPerformed skip processLocale and leave
        // the Struts session locale alone.
        if (null != usePortalsLocale && "false".equalsIgnoreCase(usePortalsLocale))
        {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "readInitParameters", 
                "set usePortalsLocale to false" );            
            }
            m_usePortalsLocale = false;
        }
        
        /*
         * check if the processing phase should be disabled
         */
        String supportProcessingPhase =
            config.getInitParameter("ProcessingPhaseSupported");

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "readInitParameters", 
            "processingPhase is " + supportProcessingPhase );            
        }
        // Turning this off stops setupRenderPhase and setupRequestPhase from setting a numeric
        // phase on the wrapper; the spf_ProcessingPhase attribute is still set in both.
        if (null != supportProcessingPhase && "false".equalsIgnoreCase(supportProcessingPhase))
        {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "readInitParameters", 
                "set processingPhase to false" );            
            }
            m_processingPhaseSupported = false;
        }
        
        /*
         * check if parameters should be hidden in the render phase
         */
        String hideParameters =
                config.getInitParameter("HideParamsInRender");

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "readInitParameters", 
            "hideParameters is " + hideParameters);            
        }
        // Only "true" turns on hiding of parameters; the flag is read later by setupRenderPhase on
        // each render.
        if (null != hideParameters && "true".equalsIgnoreCase(hideParameters))
        {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "readInitParameters", 
                "set hideParameters to true" );            
            }
            m_hideParamsInRender = true;
        }
        
        /*
         * check if portlet session mode has been disabled
         */
        String usePortletSessions =
            config.getInitParameter("PortletSessionMode");

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "readInitParameters", 
            "portletSessionMode is " + usePortletSessions);            
        }
        // The resulting flag is copied into each request wrapper by createPortletRequestWrapper,
        // not applied here.
        if (null != usePortletSessions && "false".equalsIgnoreCase(usePortletSessions))
        {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "readInitParameters", 
                "set portletSessionMode to false" );            
            }
            m_portletSessionMode = false;
        }

        /*
         * check for a welcome file search path
         */
        String welcomeFileSearchPath =
                config.getInitParameter("WelcomeFileSearchPath");

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "readInitParameters", 
            "welcomeFileSearchPath is " + welcomeFileSearchPath );            
        }
        // The path is set only when given, but parsing below runs always, just as for the module
        // search path.
        if (null != welcomeFileSearchPath)
        {
            WpsStrutsUtil.setWelcomeFileSearchPath(welcomeFileSearchPath);
        }
        WpsStrutsUtil.parseWelcomeFileSearchPath();

        /*
         * check for a file existence setting
         */
        String checkFileExistence =
            config.getInitParameter("CheckFileExistence");  
    
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "readInitParameters", 
                "check file existence is " + checkFileExistence );            
        }
        // Only "false" turns file existence checking off; otherwise WpsStrutsUtil keeps its own
        // setting.
        if (null != checkFileExistence && checkFileExistence.equalsIgnoreCase("false"))
        {
            WpsStrutsUtil.setCheckFileExistence(false);
        }
    }
    
    /** 
     * Handles a render request for any portlet mode.
     * <br>
     * @param request
     * @param response
     * @exception javax.portlet.PortletException
     */
    protected void doService(RenderRequest request,
            RenderResponse response) throws PortletException, IOException
    {
        /*
         * save the context path for use to generate portlet action links to the original
         * struts context path.
         */
        getStrutsInfo().setContextPath(request.getContextPath());
        
        // Shared by every render mode. The context path is stored on StrutsInfo before anything
        // else so that links built while rendering use this request's context path. Work proceeds
        // in order: locale, wrapping, render phase marking, path data, base setup, choosing a
        // command, running it, and cleanup.
        final String METHOD_NAME = "doService";
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, METHOD_NAME);
        }
		try
		{

		    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
		    {
			s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
				"processing portlet "+ getPortletConfig().getPortletName());
			// Lists every render parameter, and runs only while tracing is on.
			for(Enumeration parmNames = request.getParameterNames(); parmNames.hasMoreElements();)
			{
			    String someName = (String)parmNames.nextElement();
			    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
			    {
			        s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
			            "Render Request Parameter "  + someName + " is " + request.getParameter(someName));

			    }
			}
		    }        

		    // process the locale to the preferred supported locale
		    if (m_usePortalsLocale)
		    {
		        // Runs on the original request before wrapping, so the Struts session locale is
		        // set before any command runs.
		        processLocale(request);
		    }

			// The wrapper is cast to RenderRequest; if it is not one, the ClassCastException
			// reaches the outer catch and is rethrown as a PortletException.
			PortletRequest portletRequest = (RenderRequest) createPortletRequestWrapper(request);
						
			// Marks the wrapper as being in the render phase; later code reads spf_ProcessingPhase
			// from this same wrapper.
			setupRenderPhase(portletRequest);

		    /*
		     * set the wpActionServlet on the request.
		     */
                    WpsStrutsUtil.setWpActionServlet(portletRequest, getActionServlet());
                    // Reuses path data already attached to the request; only when none exists is a
                    // new PathData built from StrutsInfo and the Struts root.
                    PathData pathData = PathData.getPathData(portletRequest);
                    // Set the portlet path data into portlet request
                    //
                    if (pathData == null)
                    {
                        pathData = new PathData(portletRequest, getStrutsInfo(), getStrutsRoot());
                        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                        {
                            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, " pathData is " + pathData);
                        }            
                    }

			// Set up the struts base objects for this portlet and request
			setupBase(portletRequest, response, getPortletConfig());

			// A command is found in this order: clearing the previous mode's command on a mode
			// change, the saved command, the spf_strutsAction parameter, then the welcome file.
			// Each later step runs only while command is still null.
			IViewCommand command = null;
			try
			{
			    /*
			     * On a mode change, remove the previous command if it asks to be
			     * removed on mode change.
			     */
			    try
			    {
				// Any exception in this mode-change cleanup is only traced and swallowed, so a
				// failed cleanup never stops the render.
				if (WpsStrutsUtil.isAModeChange(portletRequest))
				{
				    String previousCommandsPrefix = WpsStrutsUtil.getPreviousCommandsPrefix(portletRequest);
				    if (previousCommandsPrefix != null)
				    {
					command = WpsStrutsUtil.getCommand(portletRequest, response, 
						previousCommandsPrefix);
					if (command != null && command instanceof StrutsViewCommand)
					{
					    // Only a StrutsViewCommand that asks for it is removed; other command
					    // types saved under the previous prefix stay. The command variable is
					    // overwritten just below either way.
					    if (((StrutsViewCommand)command).getRemoveOnModeChange())
					    {
						if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
						{
						    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
							    "getRemoveOnModeChange is true, set the command to null ");
						}
						WpsStrutsUtil.removeCommand(portletRequest, response, 
							previousCommandsPrefix);
					    }
					}
				    }
				}
			    }
			    catch (Exception e1)
			    {
				if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
				{
				    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME,
					    "Error check removeOnModeChange");
				}
			    }
			    /*
			     * get the saved command, if any
			     */
			    command = WpsStrutsUtil.getCommand(portletRequest, response);
			    // With no saved command, the spf_strutsAction parameter decides what to run;
			    // without that parameter the welcome file is used.
			    if (command == null)
			    {
				if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
				{
				    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
					    "we don't have a command.");
				}
				/*
				 * get the strutsAction request parameter
				 */
				String strutsAction =
				    portletRequest.getParameter("spf_strutsAction");
		
				if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
				{        
				    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
					    "the strutsAction is " + strutsAction);            
				}
		
				if (strutsAction != null)
				{

				    /*
				     * get the prefix for the module from the path
				     */
				    String prefix = WpsStrutsUtil.getPrefixFromPath(strutsAction, portletRequest);

				    // The module is selected before the action mapping lookup, so the lookup
				    // searches the module named by the path's prefix.
				    if (prefix != null)
				    {
					/*
					 * set the module config based on the prefix from the path
					 */
					if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
					{ 
					    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
						    "Set the module config to the prefix from welcome file, prefix is \"" +
						    prefix + "\""); 
					}
					WpsStrutsUtil.selectModuleConfig(prefix, portletRequest);
				    }

				    // is the strutsAction an action?
				    if (WpsStrutsUtil.getActionMapping(strutsAction, portletRequest, getStrutsInfo(), 
					    getServletContextWrapper()) != null)
				    {
					if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
					{
					    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
						"the strutsAction is an action.");
					}
					// need to invoke the action.
					processStrutsAction(portletRequest, response, strutsAction);
				    }
				    else
				    {
					if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
					{
					    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
						"the strutsAction is a file.");
					}
					/*
					 * make sure the file exists
					 */
					if (!BaseImplUtil.exists(getPortletContext(), strutsAction))
					{
					    // A missing file creates no command, so command stays null and the welcome
					    // file step below runs.
					    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
					    {
						s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
						    "but the file does not exist.");          
					    } 
					}
					else
					{
					    WpsStrutsUtil.createCommand(strutsAction, portletRequest, response);
					}
				    }
				    // Read again because processStrutsAction or createCommand may have saved a
				    // command during this request.
				    command = WpsStrutsUtil.getCommand(portletRequest, response);
				}
			    }
			    // Also, if any step in this block throws PortletException, the catch below renders
			    // the welcome file instead; other exception types go to the outer handler.
			    if (command == null)
			    {
				// create the welcome file if there is one
				createWelcomeFileCommand(portletRequest, response);
			    }		
			}
			catch (PortletException pe)
			{
			     // create the welcome command
			     createWelcomeFileCommand(portletRequest, response);
			}
			
		    /*
		     * execute any StrutsViewCommands that were saved.
		     */
		    WpsStrutsUtil.executeSavedCommand((RenderRequest)portletRequest, response, getActionServlet());
		    	    
		    /*
		     * remove the command if this was an IStrutsSingleAction action where a command
		     * was created
		     */
		    if (request.getParameter("IStrutsSingleAction") != null)
		    {
			// The flag is read from the original request, not the wrapper. The command under the
			// previous commands prefix (this mode's before any earlier render) is removed after it
			// has run, so the next render does not find it.
			if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
			{
			    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
				"the strutsAction is an IStrutsSingleAction action.  Removing command.");
			}
			// When no previous commands prefix is recorded, the command under the current commands
			// prefix is removed instead.
			String previousCommandsPrefix = WpsStrutsUtil.getPreviousCommandsPrefix(portletRequest);
			WpsStrutsUtil.removeCommand(portletRequest, response, previousCommandsPrefix != null
			    ? previousCommandsPrefix : WpsStrutsUtil.getCommandsPrefix(portletRequest));
		    }

		}
		catch (Exception e)
		{
		    // Exceptions are rethrown as their own types when they are PortletException or
		    // IOException; anything else, including runtime exceptions, is wrapped in a
		    // PortletException that keeps the cause.
		    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
		    {
			s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, "Exception", e);
		    }

		    if (e instanceof PortletException)
		    {
			throw (PortletException)e;    
		    }
		    else
		    if (e instanceof IOException)
		    {
			throw (IOException)e;    
		    }
		    else
		    {
			throw new PortletException(e.getMessage(), e);
		    }
		}
		finally
		{
		    // Runs in finally, so the mode is recorded even when rendering throws. It is called
		    // with the original request, not the wrapper.
		    WpsStrutsUtil.setPreviousMode(request);
		}

		if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
		{
		    s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, METHOD_NAME);
		}
    }

    /**
     * The main program area of the view mode.
     * 
     * <br>
     * 
     * @param request
     *        The render request.
     * @param response
     *        The render response.
     * @exception javax.portlet.PortletException
     */
    public void doView(RenderRequest request, RenderResponse response)
            throws PortletException, IOException
    {
        // View mode uses the same pipeline as the other modes; only tracing is added.
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, "doView");
        }
        doService(request, response);

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, "doView");
        }
    }

    /**
     * Handle the portlet help mode request.
     * 
     * @param request
     *        The render request.
     * @param response
     *        The render response.
     * @exception javax.portlet.PortletException
     */
    public void doHelp(RenderRequest request, RenderResponse response)
            throws PortletException, IOException
    {
        // Help mode goes through doService like every other mode; the mode still on the request
        // tells WpsStrutsUtil which prefix and commands to use.
        doService(request, response);
    }

    /**
     * Handle the portlet edit mode request.
     * 
     * @param request
     *        The render request.
     * @param response
     *        The render response.
     * @exception javax.portlet.PortletException
     */
    public void doEdit(RenderRequest request, RenderResponse response)
            throws PortletException, IOException
    {
        // Edit mode also delegates unchanged to doService.
        doService(request, response);
    }

    /**
     * handle the portlet config mode request
     * 
     * @param request
     *        The render request.
     * @param response
     *        The render response.
     * @exception javax.portlet.PortletException
     */
    public void doConfigure(RenderRequest request, RenderResponse response)
            throws PortletException, IOException
    {
        // GenericPortlet's dispatch does not call this for the "config" mode; doDispatch in this
        // class sends that mode straight to doService.
        doService(request, response);
    }

    /**
     * Render the welcome file using the Struts infrastructure.
     * 
     * @param request
     * @param response
     * @exception javax.portlet.PortletException
     */
    protected void createWelcomeFileCommand(PortletRequest request,
            PortletResponse response) throws PortletException
    {
        // A welcome file named by WpsStrutsUtil.getWelcomeFile is used first. Otherwise the
        // welcome list is scanned in order for the first entry whose module prefix matches the
        // selected module and that is either a mapped action or an existing file. A file gets a
        // view command, an action goes through processStrutsAction, and when nothing matches no
        // command is created.
        final String METHOD_NAME = "createWelcomeFileCommand";
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, METHOD_NAME);
        }
     
        String welcomeFile = null;

        String welcomeAction = null;

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
                "see if the welcome file is specified from the portlet preferences");            
        }

        /*
         * check if the welcome file has been specified.
         */
        welcomeFile = WpsStrutsUtil.getWelcomeFile(request);

        // The named welcome file is used even when no module prefix is found for it; in that case
        // it is used as given, without the leading slash being added.
        if (welcomeFile != null)
        {
            /*
             * get the prefix for the module from the path
             */
            String prefix = WpsStrutsUtil.getPrefixFromPath(welcomeFile, request);

            if (prefix != null)
            {
                /*
                 * set the module config based on the prefix from the welcome file
                 */
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                { 
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
                        "Set the module config to the prefix from welcome file, prefix is \"" +
                        prefix + "\""); 
                }
                // Example: "home.jsp" with a known prefix becomes "/home.jsp" before its command
                // is created.
                if (!welcomeFile.startsWith("/"))
                {
                	welcomeFile = "/" + welcomeFile;
                }
                WpsStrutsUtil.selectModuleConfig(prefix, request);
            }
        }

        /*
         * if the welcome file has not been declared, look some place else.
         */
        if (welcomeFile == null)
        {
            /*
             * set the application config and get the context
             */
            WpsStrutsUtil.selectTheApplication(request, getServletContextWrapper());

            // Relies on selectTheApplication having selected a module, so getModuleConfig returns
            // one here.
            String modulePrefix = WpsStrutsUtil.getModuleConfig(request).getPrefix();
   
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, " prefix is \"" + modulePrefix + 
                    "\"");
            }
           
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
                    "trying the welcome list");            
            }
    
            /*
             * Get the welcome files from the portlet preferences and the portlet
             * context.  If there are any welcome files of a struts action, render the action later. 
             * if there are welcome files that are jsps, handle these now.
             */
            List welcomes = getWelcomeFileList(getServletContextWrapper(), getPortletContext(), request);
            
            // try and find the welcome file that matches the module prefix.
            Iterator it = welcomes.iterator();
            // The loop ends at the first usable entry, so list order decides which welcome file
            // wins.
            while (welcomeFile == null && welcomeAction == null && it.hasNext())
            {
                String temp = (String) it.next();
    
                // make the welcome file path relative to the servlet container
                if (!temp.startsWith("/"))
                {
                    // Example: "index.jsp" becomes "/index.jsp". An empty preference value, which
                    // getWelcomeFileList records as "", becomes "/".
                    temp = "/" + temp;
                }
    
                /*
                 * get the prefix for the module from the path
                 */
            
                String pathPrefix = WpsStrutsUtil.getPrefixFromPath(temp, request);
    
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                {
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
                        "path is " + temp + " and path prefix is \"" + pathPrefix + "\"");
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
                        "Compare the path prefix is \"" + pathPrefix +  "\" to the context \""  
                        + modulePrefix + "\"");
                }
                
                // Compared ignoring case. Example: with a selected module prefix "/admin", an
                // entry whose path prefix is "/shop" is skipped, while one with "/ADMIN" is kept.
                if (!pathPrefix.equalsIgnoreCase(modulePrefix))
                {
                    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                    {
                        s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
                            "the pathPrefix does not match, try the next welcome file");            
                    }
                    temp = null;
                }
                if (temp != null)
                {
                    // The action mapping check comes first, so a path that is both mapped and
                    // present as a file counts as an action. An unmapped path that does not exist
                    // is skipped.
                    if (WpsStrutsUtil.getActionMapping(temp, request, getStrutsInfo(), getServletContextWrapper()) != null)
                    {
                        welcomeAction = temp;
                    }
                    else
                    {
                        if (BaseImplUtil.exists(getPortletContext(), temp))
                        {
                            welcomeFile = temp;
                        }
                    }
                }
            }
        }
    
        /*
         * if we have a welcome file, try to render it
         */
        if (welcomeFile != null)
        {
            // create the command for the welcome file
            WpsStrutsUtil.createCommand(welcomeFile, request, response);
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, "save welcome file");
            }
        }
        // render the struts action
        else
        if (welcomeAction != null)
        {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, "we have a mapping");            
            }
            // processStrutsAction wraps the request again and runs the action through
            // processActionPerformed.
            processStrutsAction(request, response, welcomeAction);
        }
        
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, METHOD_NAME);
        }
    }

    /**
     * destroy the portlet.
     */
    public void destroy()
    {
        // execute the plug-ins
        destroyCommandManagerPlugin(getPortletConfig());

        // Plugin cleanup runs while the servlet is still set; after the field is cleared,
        // getActionServlet, getStrutsInfo and getStrutsRoot can no longer be used.
        getActionServlet().destroy();
        m_wpActionServlet = null;
    }

    /**
     * Handles a portlet action. The action listener action is processed
     * directly; an encoded Struts action is decoded and delegated to
     * processStrutsAction.
     * 
     * <br>
     * 
     * @param request
     * @param response
     * @exception javax.portlet.PortletException
     * @exception java.io.IOException
     */
    public void processAction(ActionRequest request,
            ActionResponse response) throws PortletException, IOException
    {
        // Only two action names lead anywhere: the listener name set in init, and names starting
        // with spf_strutsAction that carry an encoded Struts path. A missing spf_ActionName or any
        // other value does nothing.
        final String METHOD_NAME = "processAction";
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, METHOD_NAME);
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
                "processing portlet "+ getPortletConfig().getPortletName());
        }
        /*
         * save the context path for use to generate portlet action links to the original
         * struts context path.
         */
        getStrutsInfo().setContextPath(request.getContextPath());
        
        // Wrapping comes before marking the request phase, so the phase attribute and phase number
        // land on the wrapper the rest of the method uses.
        PortletRequest portletRequest = this.createPortletRequestWrapper(request);
        setupRequestPhase(portletRequest);

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
                "print out the request parameters");
            
            // Lists every action parameter, and runs only while tracing is on.
            Enumeration e1 = portletRequest.getParameterNames();
            while (e1.hasMoreElements())
            {
                String element = (String) e1.nextElement();
                
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
                        "Action request parameter name is " + element + " value is " + 
                        portletRequest.getParameter(element));
            }                   
        }
        
        // look at the action, sent in as the first parameter
        String action = portletRequest.getParameter("spf_ActionName");
        
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) 
        {
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, "action is " + action);       
        }
        if (action != null)
        {
            // IOException from the listener path is rethrown as PortletException with the original
            // as cause; a PortletException passes through unchanged.
            if ("spf_ActionListener".equals(action))
            {
                try 
                {
                    processActionPerformed(portletRequest, response);
                } 
                catch(java.io.IOException e) 
                {
                    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) 
                    {
                        s_traceLogger.text(WpsStrutsTraceLogger.TRACE, 
                           METHOD_NAME, "IOException during processActionPerformed", e);       
                    }
                    throw new PortletException(e.getMessage(), e);
                }
            }
            else
            // this is a command that we have encoded.
            if (action.startsWith("spf_strutsAction"))
            {
                // Example: "spf_strutsAction:X" gives "X" once the colon is removed; without the
                // colon the remainder is used as it is.
                String encodedAction = action.substring("spf_strutsAction".length());
                // get rid of the separating colon
                if (encodedAction.startsWith(":"))
                {
                    encodedAction = encodedAction.substring(1);
                }
                // Decoded using the wrapped request, and the result is the Struts path passed to
                // processStrutsAction.
                String strutsAction = BaseImplUtil.decode(encodedAction, portletRequest);
                
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                {
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
                       "Portlet Action received is " + strutsAction);
                }
    
                try 
                {
                    processStrutsAction(portletRequest, response, strutsAction);
                } catch(PortletException e1) {
                   if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) 
                   {
                       s_traceLogger.text(WpsStrutsTraceLogger.TRACE, 
                          METHOD_NAME, "PortletException during processStrutsAction", e1);       
                   }
                   // Rethrown unchanged after tracing; processStrutsAction already wraps every
                   // other exception in a PortletException.
                   throw e1;
                }
            }
        }

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, METHOD_NAME);
        }
    }


    /**
     * Process action requested from portlet
     *
     * @param portletRequest  PortletRequest
     * @param portletResponse  PortletResponse
     *
     * @throws IOException general IOException
     * @throws PortletException if a portlet exception occurs
     */
    protected void processActionPerformed(PortletRequest portletRequest,
            PortletResponse portletResponse) throws IOException, PortletException
    {
        // Called from the listener branch of processAction and from processStrutsAction, which
        // doService and createWelcomeFileCommand also use during render. A path outside the Struts
        // servlet mapping gets a saved view command for a later render; a matching path runs
        // through the module's request processor here.
        final String METHOD_NAME = "processActionPerformed";
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
        }

        if (m_usePortalsLocale)
        {
            // Same locale step as in doService, skipped when UsePortalsLocale is "false".
            processLocale(portletRequest);
        }

        // The HttpServletResponse is taken from the response before BaseImplUtil wraps it in the
        // next step.
        HttpServletResponse httpServletResponse = WpsStrutsUtil
            .getHttpServletResponse(portletResponse);

        // Wrap the portlet response.
        BaseImplUtil.wrapPortletResponse(portletResponse, portletRequest);

        // Set up the struts base objects for this portlet and request
        setupBase(portletRequest, portletResponse, getPortletConfig());

        WpsStrutsUtil.setWpActionServlet(portletRequest, getActionServlet());

        // Unlike doService, a new PathData is always built here, so the Struts path comes from the
        // current request's parameters and attributes.
        PathData pathData = new PathData(portletRequest, getStrutsInfo(), getStrutsRoot());
        
        WpsStrutsUtil.selectTheApplication(portletRequest, getServletContextWrapper(), pathData);

        ModuleConfig appConfig =
            WpsStrutsUtil.getModuleConfig(portletRequest);
        
        // A missing module config is only traced; the ModuleContext below is still built, with a
        // null config.
        if (appConfig == null && s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME,
                    "Error, could not find module config for " + pathData.getStrutsPath());
        } 
        ModuleContext moduleContext = new ModuleContext(getActionServlet(), appConfig);
        ViewCommandExecutionContext executionContext = createCommandExecutionContext(getPortletContext(), moduleContext, getServletContextWrapper());
           
        /*
         * support for multi-page struts applications.
         * 
         * if the path matches the struts servlet mapping, let the request
         * processor handle it.
         * 
         * If it does not, create a view command for the
         * specified path and our work here is done.
         */
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, " pathData is " + pathData);
        }
         

        // Three outcomes: a null path runs nothing; a path not matching the mapping saves a view
        // command and skips the processor; a matching path runs the request processor.
        boolean callDoPost = true;
        
        String path = pathData.getStrutsPath();

        if (path != null)
        {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, "trying to match \"" + path +
                    "\" with servlet mapping \"" + getStrutsInfo().getStrutsServletMapping() + "\"");
            }

            if (!WpsStrutsUtil.matchesServletMapping(path, getStrutsInfo()))
            {
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                {
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, "path \"" + path + 
                        "\" did NOT match struts servlet mapping \"" + getStrutsInfo().getStrutsServletMapping() +"\""); 
                }                
            
                // Get the command Factory for our resource handlers.
				if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) 
				{
				    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, "get the command Factory");
				}
				// When no factory is found, nothing is saved, and the request processor is still
				// skipped.
				ViewCommandFactory commandFactory = ViewCommandFactory.getFactory(moduleContext);
				if (commandFactory != null) 
				{
				    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) 
				    {
				        s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, "command Factory is a " + commandFactory.getClass().getName());
				    }     
    				String qs = pathData.getStrutsQueryString();
    				//Save the StrutsPath for later execution.
     			
    				if (qs != null && qs.length() > 0)
    				{
    				    // Example: path "/a.jsp" with query string "x=1" becomes "/a.jsp?x=1"; a
    				    // null or empty query string leaves the path unchanged.
    				    path += ("?"+qs);
    				} 
    				// The command is only saved here, not run; a later render finds it through
    				// WpsStrutsUtil.getCommand and runs it.
    				commandFactory.createCommand(path, portletRequest, executionContext).saveCommand(portletRequest, portletResponse);
                } 
				else
				{
				   if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) 
				   {
				        s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, "command Factory is null, this is bad");
				   }
				} 
                callDoPost = false;
			} 
			else
			{
			    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                {
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, "path \"" + path + 
                        "\" matched struts servlet mapping \"" + getStrutsInfo().getStrutsServletMapping() +"\""); 
                }
                
			}
		}
		else if (pathData.getStrutsPath() == null)
		{
		    // The check here repeats the null test on the same value, so this branch runs exactly
		    // when path is null.
		    callDoPost = false;
		}

        if (callDoPost)
        {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, " call doPost");
            }            
  
			if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) 
			{
			    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, " getActionServlet().doPost");
			}

            try 
            {
                // The request processor comes from the selected module. A ServletException becomes
                // a PortletException, while an IOException passes straight out of this method.
                WpsStrutsUtil.getRequestProcessor(portletRequest, getServletContextWrapper()).process(
                    WpsStrutsUtil.getHttpServletRequest(portletRequest), httpServletResponse);
            } catch (ServletException e1) {
                throw new PortletException(e1);
            }
        }
    }

    /**
     * create and return a Command Execution Context.
     * 
     * @param portletContext PortletContext
     * @param moduleContext ModuleContext
     * @param servletContext ServletContext
     * @return ViewCommandExecutionContext.
     */
    protected ViewCommandExecutionContext createCommandExecutionContext (PortletContext portletContext, ModuleContext moduleContext,
            ServletContext servletContext)  
    {
        // Override hook; processActionPerformed calls it once per action to build the context
        // passed to the command factory.
        return new WpsStrutsViewCommandExecutionContext(portletContext, moduleContext, servletContext);
    }
 
    /**
     * collect the welcome files.
     * 
     * <br>
     * 
     * @return List the Struts paths serving as welcome files.
     */
    protected List getWelcomeFileList (ServletContext servletContext, PortletContext portletContext,
            PortletRequest request)
    {
        // Collects candidates in a fixed order: preferences, portlet context attributes, portlet
        // context init parameters, then the servlet context welcome list. Duplicates are kept, and
        // createWelcomeFileCommand takes the first usable entry, so earlier sources win.
        final String METHOD_NAME = "getWelcomeFileList";

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, METHOD_NAME);
        }

        List welcomeFiles = new ArrayList ();

        /*
         * first, check the preferences.
         */
        PortletPreferences portletPreferences = request.getPreferences();
        
        if (portletPreferences != null)
        {
            Enumeration en = portletPreferences.getNames();

            while (en.hasMoreElements ())
            {
                String name = (String) en.nextElement();
                    
                // Any name starting with "welcome_file", such as "welcome_file1" or
                // "welcome_file_a", counts, in the order the enumeration returns them. A missing
                // value is recorded as "".
                if (name.startsWith("welcome_file"))
                {  
                    welcomeFiles.add(portletPreferences.getValue(name, ""));
                }
            }
        } 
  
        /*
         * look for the welcome file(s) in the PortletContext
         */
        Enumeration en1 = portletContext.getAttributeNames();
        while (en1.hasMoreElements ())
        {
            String element = (String) en1.nextElement();
                    
            if (element.startsWith("welcome_file"))
            {
                // Attribute values are added just as they are stored, unlike the preference and
                // init parameter values, which are Strings.
                welcomeFiles.add(portletContext.getAttribute(element));
            }
        }  

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
                "get init parameter name");            
        }

        /*
         * now check the PortletContext init parameters
         */
        Enumeration initParameterEnumeration = portletContext.getInitParameterNames();
        while (initParameterEnumeration.hasMoreElements ())
        {
            String element = (String) initParameterEnumeration.nextElement();
            
            if (element.startsWith("welcome_file"))
            {
                welcomeFiles.add (portletContext.getInitParameter (element));
            }
        }
        
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
                "get welcome file list");            
        }
        
        /*
         * check the ServletContext list
         */
        Vector welcomeList = getWelcomeFileList (servletContext);
        
        // A null list from the servlet context adds nothing; an empty one also adds nothing.
        if (welcomeList != null)
        {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
                    "we got some welcome files from the servlet context");            
            }
            Iterator it2 = welcomeList.iterator();
            while (it2.hasNext())
            {       
                String str = (String)it2.next();
        
                
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                {
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
                        "real welcome file " + str);            
                }
                welcomeFiles.add (str);
            }
        }  
        else
        {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
                    "no real welcome files");            
            }            
        }

        /*
         * dump the welcome files for debugging purposes
         */
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
                "dump welcome file list");            
        }
        // Prints the collected list; output appears only while tracing is on.
        Iterator it = welcomeFiles.iterator();
        while (it.hasNext())
        {       
            Object welcome = it.next();
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
                    "-->\"" + welcome + "\"");            
            }
        }
        
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, METHOD_NAME);
        }

        return welcomeFiles;
    }

    /**
     * get the welcome file list of the servlet context.
     * 
     * <br>
     * 
     * @return Vector the welcome files.
     */
    protected Vector getWelcomeFileList (ServletContext servletContext)
    {
        final String METHOD_NAME = "getWelcomeFileList";

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, METHOD_NAME);
        }

        // Delegates to BaseImplUtil and may return null, which the list-building overload allows
        // for.
        Vector welcomeList = BaseImplUtil.getWelcomeFileList(servletContext);
        
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, METHOD_NAME);
        }

        return welcomeList;
    }
    
    /**
     * create the PortletRequest wrapper.
     * 
     * @param portletRequest PortletRequest
     * @return PortletRequest
     */
    protected PortletRequest createPortletRequestWrapper(PortletRequest portletRequest)
    {
        // Every request handled here is wrapped through this method, including a second wrap in
        // processStrutsAction. The wrapper gets a spf_MaxLoopCount attribute from preferences and,
        // when it is an IStrutsPortletRequestWrapper, the session mode and CSS protection
        // settings.
        final String METHOD_NAME = "createPortletRequestWrapper";

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, METHOD_NAME);
        }

        PortletRequest requestWrapper = BaseImplUtil.createPortletRequestWrapper(portletRequest); 
        /*
         * check the preferences for a max chaining count
         */
        PortletPreferences portletPreferences = requestWrapper.getPreferences();
        
        // "_null_" is the default passed to getValue, so it stands for a missing preference rather
        // than a real value.
        String maxActionCount = portletPreferences.getValue ("max.action.chaining", "_null_");
       
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
                "checkMaxActionChaining is " + maxActionCount);            
        }
        // Examples: missing or "true" (any case) gives 30; "12" gives 12; "abc" or "false" fails
        // to parse, and then no spf_MaxLoopCount attribute is set at all.
        if (!maxActionCount.equals("_null_"))
        {
            // if checkMaxActionChaining is not null and is not "true", parse the value into
            // an Integer.
            if (maxActionCount.equalsIgnoreCase("true"))
            {
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                {
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
                    "checkMaxActionChaining is the default count");            
                }
                requestWrapper.setAttribute("spf_MaxLoopCount", s_defaultChainingCount);
            } else
            {
                try 
                {
                    // Parsing uses Integer's String constructor, so surrounding spaces or a
                    // decimal such as "5.0" also fail and leave the attribute unset.
                    requestWrapper.setAttribute("spf_MaxLoopCount", new Integer(maxActionCount));
                }
                catch (NumberFormatException nfe)
                {
                    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                    {
                        s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
                        "max count is not an integer");            
                    }
                }
            }
        } else
        {
            /*
             * use the default
             */
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
                "set checkMaxActionChaining to the default count");            
            }
            
            requestWrapper.setAttribute("spf_MaxLoopCount", s_defaultChainingCount);
        }
        /*
         * configure the struts request wrapper
         */
        if (requestWrapper instanceof IStrutsPortletRequestWrapper)
        {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
                "Request is an IStrutsPortletRequestWrapper");            
            }
            IStrutsPortletRequestWrapper originalWrapper = 
                (IStrutsPortletRequestWrapper)requestWrapper;
            
            /*
             * set the portletSession mode
             */
            originalWrapper.setPortletSessionMode(m_portletSessionMode);

            // check the security css processing
            String securityCssProtection = portletPreferences.getValue("security.css.protection", "_null_");
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
                    "security css protection is " + securityCssProtection);            
            }
            if ("false".equalsIgnoreCase(securityCssProtection))
            {
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                {
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
                    "set security css protection to false");            
                }
                originalWrapper.setSecurityCssProtection(false);
                
            }
            else
            if ("true".equalsIgnoreCase(securityCssProtection))
            {
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                {
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
                    "set security css protection to true");            
                }
                originalWrapper.setSecurityCssProtection(true);                
            }
        }           
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, METHOD_NAME);
        }
 
        
        return requestWrapper; 
    }
  
    /**
     * Process the Struts action associated with the portlet action.
     * 
     * @param request
     * @param response
     * @param _strutsAction
     * @throws PortletException
     */
    public void processStrutsAction(PortletRequest request, PortletResponse response,
            String _strutsAction)
            throws PortletException
    {
        // Wraps the request again, adds spf_strutsAction with the given path, and runs it through
        // processActionPerformed. Every exception, including a PortletException or runtime
        // exception from inside, comes out wrapped in a new PortletException.
        try
            {
                PortletRequest wrappedRequest = this.createPortletRequestWrapper(request);
                Map map = new HashMap();
                // The same parameter name that doService reads and that init gives PortletApiUtils
                // as the Struts action parameter.
                map.put("spf_strutsAction", _strutsAction);
                    
                BaseImplUtil.addParameters(wrappedRequest, map);
                        processActionPerformed(wrappedRequest, response);
            } catch (Exception e) {
            throw new PortletException(e.getMessage(), e);
            
        } 
    }
    
    /**
     * set the struts base objects for this portlet and request.
     * 
     * @param req - PortletRequest.
     * @param rsp - PortletResponse.
     * @param portletConfig - PortletConfig.
     */
    protected static void setupBase(PortletRequest req, PortletResponse rsp,
            PortletConfig portletConfig)
    {
        // Static, so subclasses cannot change it by overriding; doService and
        // processActionPerformed both call it before Struts work starts.
        BaseImplUtil.setup(req, rsp, portletConfig);
    }
    
    /**
     * Set the preferred supported Locale for use in the parent
     * process action.
     * 
     * @param portletRequest - PortletRequest.
     */
    protected void processLocale(PortletRequest portletRequest)
    {
        // Uses the preferred supported locale from the localized context instead of the request
        // locale. A null preferred locale changes nothing.
        final String METHOD_NAME = "processLocale";
        
        // get the localized context and use this locale rather than the requestLocale.
        Locale preferredLocale = StrutsGlobalizationUtils.getLocalizedContext(portletRequest)
            .getPreferredSupportedLocale();

        if (preferredLocale != null)
        {
            // getPortletSession with no argument creates a session if none exists yet.
            PortletSession session = portletRequest.getPortletSession();

            // Compared with the value getAttribute returns for that key in the default portlet
            // scope, and written, when different, in application scope under the Struts locale
            // key.
            if (!preferredLocale.equals(session.getAttribute("org.apache.struts.action.LOCALE")))
            {
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                {
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
                    " Setting user locale '" + preferredLocale + "'");
                }
                session.setAttribute("org.apache.struts.action.LOCALE", preferredLocale, PortletSession.APPLICATION_SCOPE);
            }
        }
        
    }
    
    /**
     * Process the render phase
     */
    protected void setupRenderPhase(PortletRequest portletRequest)
    {
        final String METHOD_NAME = "setupRenderPhase";
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, METHOD_NAME);
        }
        
        // The string attribute is set on any request; the settings that follow apply only to an
        // IStrutsPortletRequestWrapper.
        portletRequest.setAttribute("spf_ProcessingPhase", "RenderPhase");
        
        if (portletRequest instanceof IStrutsPortletRequestWrapper)
        {
            IStrutsPortletRequestWrapper request = (IStrutsPortletRequestWrapper) portletRequest;
        
            if (m_hideParamsInRender)
            {
                // Marks the wrapper as redirected; this is the only effect HideParamsInRender has
                // in this class.
                request.setRedirected(true);
            }
    
            if (m_processingPhaseSupported)
            {
                // render phase
                request.setProcessingPhase(1);
            }
        }
        
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, METHOD_NAME);
        }
    }
    
    /**
     * process the request phase
     * @param portletRequest
     */
    protected void setupRequestPhase(PortletRequest portletRequest)
    {
        final String METHOD_NAME = "setupRequestPhase";
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, METHOD_NAME);
        }
        
        // Mirrors setupRenderPhase with phase 2 instead of 1; there is no counterpart to the
        // redirected flag in this phase.
        portletRequest.setAttribute("spf_ProcessingPhase", "RequestPhase");
        
        if (portletRequest instanceof IStrutsPortletRequestWrapper)
        {
            IStrutsPortletRequestWrapper request = (IStrutsPortletRequestWrapper) portletRequest;
        
            if (m_processingPhaseSupported)
            {
                // request (action) phase
                request.setProcessingPhase(2);
            }
        }
        
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, METHOD_NAME);
        }
    }
    
    /*
     * report the org.apache.commons.logging.LogFactory value
     */
    public void setCommonsLogFactory()
    {
       // Only reports, never changes, the property. The static initializer removed it when the
       // class loaded, so a non-null value here means it was set again after that.
       String logFactoryProperty = System.getProperty("org.apache.commons.logging.LogFactory");
       if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) 
       {
           s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "setCommonsLogFactory", "System property logging impl: " + logFactoryProperty); 
       }
       if (logFactoryProperty != null && s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE)) 
       {
           s_traceLogger.text(WpsStrutsTraceLogger.TRACE, "setCommonsLogFactory", 
              "The logging implementation class has been set to "+logFactoryProperty + " using the System property "
              + "org.apache.commons.logging.LogFactory. "
              + "Versions of the SPF prior to WPS 5.1 set "
              + "property. The implementation class set in "
              + "commons-logging.properties for this portlet "
              + "will not be used."); 
       }

    }

    /**
     * get the servlet context wrapper to pass to the ActionServlet
     * @param portletConfig
     * @param servletContext
     * @return the servlet context to use
     */
    protected ServletContext getServletContextWrapper(PortletConfig portletConfig, ServletContext servletContext)
    {
        // Called once from init before StrutsInfo exists. Only a case-insensitive "true" turns
        // namescoping on. The wrapper is built from the plain servlet context and the portlet
        // config.
        final String METHOD_NAME = "getServletContextWrapper";
        
        ServletContext contextToUse = servletContext;
        
        String namescopeServletContext = portletConfig.getInitParameter("NamescopeServletContext");
    
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
    	   "Namescope ServletContext is " + namescopeServletContext);            
        }
        if (namescopeServletContext != null && "true".equalsIgnoreCase(namescopeServletContext))
        {
            if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
                "namescopeServletContext");            
            }
            m_namescopeServletContext = true;
        }
        /*
         * create a servlet context wrapper if we are to 
         * namescope.
         */
        if (m_namescopeServletContext)
        {
            contextToUse = new ServletContextWrapper (servletContext, portletConfig);
        }
        return contextToUse;
    } 
    
    /**
     * create and initialize the CommandManager plugin, if one is configured.
     */
    protected void initCommandManagerPlugin(PortletConfig portletconfig)
    {
        // Called from init after the action servlet has started. The configured class is loaded
        // through Struts RequestUtils and instantiated; only a PlugIn instance is initialized,
        // with this portlet's action servlet and a null module config. A missing class or a
        // failure is only traced, so init continues.
        final String METHOD_NAME = "initPlugin";
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, METHOD_NAME);
        }

        //Invoke the command manager plugin if defined for custom services
        String plugin = 
                portletconfig.getInitParameter("CommandManagerPlugin");
        
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, "plugin is " + plugin);            
        }         
        if (plugin != null)
        {
            try
            {
                Object bean = RequestUtils.applicationClass(plugin).newInstance();
                if (bean instanceof PlugIn)
                {
                    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                    {
                        s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, "class name is a org.apache.struts.action.Plugin");   
                    }                       
                    ((PlugIn) bean).init(getActionServlet(), null);
                }
            }
            catch (ClassNotFoundException e)
            {
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                {
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
                        "Could not find plugin class " + plugin); 
                }
            }
            catch (InstantiationException e)
            {
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                {
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
                        "Could not instantiate plugin class " + plugin);
                }
            }
            catch (IllegalAccessException e)
            {
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                {
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
                        "Illegal Access Exception for plugin class " + plugin);
                }
            }
            catch (ServletException e)
            {
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                {
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
                        "Servlet Exception for plugin class " + plugin);
                }
            }

        }
	    
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, METHOD_NAME);
        }
 
    }
    
    /**
     * create the CommandManager plugin, if one is configured, and destroy it.
     */
    protected void destroyCommandManagerPlugin(PortletConfig portletconfig)
    {
        // Called from destroy before the servlet is destroyed. It loads and instantiates the
        // configured class again and calls destroy on that new instance when it is a PlugIn;
        // errors are only traced.
        final String METHOD_NAME = "destroyPlugin";
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, METHOD_NAME);
        }

        //Invoke the command manager plugin if defined for custom services
        String plugin = 
                portletconfig.getInitParameter("CommandManagerPlugin");
        
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, "plugin is " + plugin);            
        }         
        if (plugin != null)
        {
            try
            {
                Object bean = RequestUtils.applicationClass(plugin).newInstance();
                if (bean instanceof PlugIn)
                {
                    if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                    {
                        s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, "class name is a org.apache.struts.action.Plugin");   
                    }                       
                    ((PlugIn) bean).destroy();
                }
            }
            catch (ClassNotFoundException e)
            {
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                {
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
                        "Could not find plugin class " + plugin); 
                }
            }
            catch (InstantiationException e)
            {
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                {
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
                        "Could not instantiate plugin class " + plugin);
                }
            }
            catch (IllegalAccessException e)
            {
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                {
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
                        "Illegal Access Exception for plugin class " + plugin);
                }
            }
        }
	    
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, METHOD_NAME);
        }
 
    }
    
    /*
     * dump the portletConfig and servletConfig init parameter values.
     */
    private void dumpConfigAttributes(PortletConfig portletconfig)
    {
        // Called inside init's try block, so a failure here, for example while getting the
        // ServletConfig, ends up as an UnavailableException. The loops run every time, but output
        // appears only while tracing is on.
        final String METHOD_NAME = "dumpConfigAttributes";
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, METHOD_NAME);
        }
  
      
        // print out portlet config parameters
            Enumeration en = portletconfig.getInitParameterNames();
            while (en.hasMoreElements())
            {
                String element = (String) en.nextElement();
                
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                {
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
                        "PortletConfig: " + element + " = " + portletconfig.getInitParameter(element));                     
                }
            }
            
            
            ServletConfig servletConfig = WpsStrutsUtil.getServletConfig(portletconfig);

            // print out servlet config parameters
            Enumeration en1 = servletConfig.getInitParameterNames();
            while (en1.hasMoreElements())
            {
                String element = (String) en1.nextElement();
                
                if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                {
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, METHOD_NAME, 
                        "ServletConfig: " + element + " = " + servletConfig.getInitParameter(element));                     
                }
            }
   
        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, METHOD_NAME);
        }
        

    }
    
    /**
     * get the ServletConfig wrapper to pass to the ActionServlet
     * @param portletconfig
     * @return the ServletConfig wrapper
     */
    protected ServletConfig getServletConfigWrapper(PortletConfig portletconfig)
    {
        // Override hook; init passes the wrapper to the action servlet as its ServletConfig.
        return new ServletConfigWrapper(portletconfig);
    }
    
    /**
     * doDispatch override that routes the "config" portlet mode to doService.
     */    
    protected void doDispatch(RenderRequest request, RenderResponse response)
    throws PortletException, IOException 
    { 
        // GenericPortlet dispatches only the standard view, edit and help modes, so "config" is
        // caught here and sent to doService. A minimized window, and every other mode, goes to
        // GenericPortlet, which skips rendering when minimized.
        if (!WindowState.MINIMIZED.equals(request.getWindowState()) &&
                request.getPortletMode().toString().equals("config"))
        {
            doService(request, response);
        }
        else
        {
            super.doDispatch(request, response);
        }
    }


}
// EOF StrutsPortlet.java
