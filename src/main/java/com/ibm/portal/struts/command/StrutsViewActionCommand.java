package com.ibm.portal.struts.command;

import com.ibm.portal.struts.portlet.WpActionServlet;
import com.ibm.portal.struts.portlet.WpRequestProcessor;
import com.ibm.wps.portlets.struts.logging.WpsStrutsTraceLogger;
import com.ibm.wps.standard.struts.util.WpsStrutsUtil;
import com.ibm.wps.struts.pluto.base.BaseImplUtil;

import java.util.ArrayList;

import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.apache.struts.Globals;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.util.MessageResources;

/**
 * Runs a Struts action URI through WpRequestProcessor when rendered. The URI is kept in a request
 * attribute and registered as a saved name, so it travels with the command's saved attributes
 * between requests.
 */
public class StrutsViewActionCommand extends StrutsViewCommand
{

    private static final String COPYRIGHT =
            "Licensed Materials - Property of Example Vendor, 5724-B88," +
		" (C) Copyright Example Vendor 2002 - " +
		"All Rights reserved.";
    /**
     * A list of Strings representing attributes that should be saved
     * through the life of the view command.
     */
    private static ArrayList s_actionCommandAttributeNames = new ArrayList();

    /**
     * A list of attribute types that should be stored throughout the life
     * of the view command.
     */
    private static ArrayList s_actionCommandAttributeTypes = new ArrayList();

    /**
     * The URI to execute.
     */
    protected final static String URI="StrutsViewActionCommand.URI";

    /**
     * default messages to use when you need to use a string from the properties file
     */
    protected static MessageResources messages = WpsStrutsUtil.getSPFDefaultMessageResources();

    private static WpsStrutsTraceLogger s_traceLogger = new WpsStrutsTraceLogger(StrutsViewActionCommand.class);

    /**
     * Add default attributes to save.
     */
    static
    {
	// Every instance of this class saves its URI this way. Removing the name with
	// removeAttributeNameToSave stops the URI from being carried in the saved attributes.
	addAttributeNameToSave(URI);
    }

    /** 
     * public constructor needed to reconstruct the object
     */
    public StrutsViewActionCommand()
    {
        // Sets nothing on any request. The URI and prefix come back from the saved attributes when
        // execute repopulates the request.
        super();
    }

    /**
     * public constructor 
     *
     * @param uri the URI of the next command to execute
     * @param req the portlet request.
     */
    public StrutsViewActionCommand(String uri, PortletRequest req)
    {
	super(req);

        String method = "StrutsViewActionCommand.ctr";

        boolean logging = s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE);

        if(logging)
        {
            s_traceLogger.entry(WpsStrutsTraceLogger.TRACE,method);
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE,method,"uri is " + uri);
        }

        // A module prefix in the URI is stored as the command's prefix and stripped off. The
        // stored URI is then relative to the module, so execute can prepend the module prefix
        // without doubling it.
        String tmpPrefix = WpsStrutsUtil.getPrefixFromPath(uri,req); 

        if((tmpPrefix != null) && (tmpPrefix.length() > 0))
        {
            if(logging)
            {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE,method,"uri has a prefix, " + tmpPrefix);
            }
            // Replaces the prefix the super constructor took from the current module config.
            setPrefix(req,tmpPrefix);
            uri = WpsStrutsUtil.removePrefix(req,uri);

            if(logging)
            {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE,method,"new uri is " + uri);
            }
        }

	req.setAttribute(URI,uri);

        if(logging)
        {
            s_traceLogger.exit(WpsStrutsTraceLogger.TRACE,method);
        }
    }

    /**
     * get the uri of the command to execute.
     *
     */
    public String getUri(PortletRequest req)
    {
        return (String) req.getAttribute(URI);
    }

    /**
     * set the URI of the command to execute.
     *
     * @param req the PortletRequest object
     * @param uri the URi 
     */
    public void setUri(PortletRequest req,String uri)
    {
        req.setAttribute(URI,uri);
    }
    /**
     * Render the portlet.
     *
     * @param req render request
     * @param resp render response
     * @param context view command execution context
     * @throws PortletException
     */
    public void execute(RenderRequest req,RenderResponse resp,ViewCommandExecutionContext context)
	throws PortletException
    {
        String method = "StrutsViewActionCommand.execute";
        
        boolean logging = s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE);

        if(logging)
        {
            s_traceLogger.entry(WpsStrutsTraceLogger.TRACE,method);
        }

	// Must run first. It copies the saved attributes, including URI and prefix, back into the
	// request and selects the module config that the next lines read.
	super.execute(req,resp,context);
        String uri = (String) req.getAttribute(URI);

        if(logging)
        {
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE,method,"uri is " + uri);
        }

	//  let struts know we are doing a struts action.
	req.setAttribute("spf_StrutsViewAction","true");

	//  get the action servlet.
	WpActionServlet servlet = (WpActionServlet) req.getAttribute(Globals.ACTION_SERVLET_KEY);

	//  get the servlet context.
	ServletContext ctx = servlet.getServletContext();

	//  get the strutsInfo from the servlet.
	servlet.getStrutsInfo();

        //  if there is a prefix get it
        String actionPath = uri;

        // Uses the module selected by super.execute. A module prefix "/mod" and a URI "/edit.do"
        // give "/mod/edit.do". With no module config, the URI is passed on unchanged.
        ModuleConfig moduleCfg = WpsStrutsUtil.getModuleConfig(req);

        if(moduleCfg != null)
        {
            actionPath = moduleCfg.getPrefix() + uri;
        
        }

	// wrap the response
	BaseImplUtil.wrapPortletResponse(resp,req);

	//  call the command pattern.

	try
	{
	    // Any failure, checked or unchecked, is logged at ERROR and rethrown as a PortletException
	    // with the original as its cause, so callers only ever see PortletException.
	    WpRequestProcessor.processNewActionUri(actionPath,req,resp,ctx);
	}
	catch (ServletException se)
	{    
            if(s_traceLogger.isLogging(WpsStrutsTraceLogger.ERROR))
            {
                s_traceLogger.text(WpsStrutsTraceLogger.ERROR,method,messages.getMessage("error.executing.command"),se);
            }
	    throw new PortletException(se);
	}
	catch(Exception e)
	{
            if(s_traceLogger.isLogging(WpsStrutsTraceLogger.ERROR))
            {
                s_traceLogger.text(WpsStrutsTraceLogger.ERROR,method,messages.getMessage("error.executing.command"),e);
            }
	    throw new PortletException(e);
	}
    }
    
    /**
     * Save in request attributes that should not be lost at the end of a
     * view command.
     *
     * @param req render request
     * @param context view command execution context
     */
    public void saveAttributes(PortletRequest req,ViewCommandExecutionContext context)
    {
        String method = "StrutsViewJspCommand.saveAttributes";
        
        boolean logging = s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE);

        if(logging)
        {
            s_traceLogger.entry(WpsStrutsTraceLogger.TRACE,method);
        }

	super.saveAttributes(req,context);

        // This class's own lists are saved after the base lists, into the same map. A later save
        // under the same name replaces the earlier value.
        saveAttributes(req,context,s_actionCommandAttributeNames,s_actionCommandAttributeTypes);

        if(logging)
        {
            s_traceLogger.exit(WpsStrutsTraceLogger.TRACE,method);
        }
    }

    /**
     * Add a String representing the name of an attribute to save.  
     * Any attributes with a matching name will be saved.
     *
     * @param name String to check
     */
    public static void addAttributeNameToSave(String name)
    {
	// These lists are static and shared by all instances. Each is locked on itself while it
	// changes, and adding an entry already present does nothing.
	synchronized(s_actionCommandAttributeNames)
	{
	    StrutsViewCommand.addAttribute(name,s_actionCommandAttributeNames);
	}
    }

    /**
     * Remove a String representing the name of an attribute to save.  
     * Any attributes with a matching name will be removed.
     *
     * @param name String to check
     */
    public static void removeAttributeNameToSave(String name)
    {
	synchronized(s_actionCommandAttributeNames)
	{
	    StrutsViewCommand.removeAttribute(name,s_actionCommandAttributeNames);
	}
    }

    /**
     * Add a class type representing the type of an attribute to save.  
     * Any attributes with a matching class type will be saved.
     *
     * @param type the class of the attributes to persist.
     */
    public static void addAttributeTypeToSave(Class type)
    {
	synchronized(s_actionCommandAttributeTypes)
	{
	    StrutsViewCommand.addAttribute(type,s_actionCommandAttributeTypes);
	}
    }

    /**
     * Remove a class type representing the type of an attribute to save.  
     * Any attributes with a matching class type will no longer be saved.
     *
     * @param type type to remove
     */
    public static void removeAttributeTypeToSave(Class type)
    {
	// Removing a type that was never added does nothing.
	synchronized(s_actionCommandAttributeTypes)
	{
	    StrutsViewCommand.removeAttribute(type,s_actionCommandAttributeTypes);
	}
    }
}
