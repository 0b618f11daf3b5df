package com.ibm.portal.struts.command;

import com.ibm.portal.struts.common.ModuleContext;
import com.ibm.portal.struts.plugins.ViewCommandFactory;
import com.ibm.portal.struts.portlet.ErrorResponseInfo;
import com.ibm.wps.portlets.struts.logging.WpsStrutsTraceLogger;
import com.ibm.wps.standard.struts.util.WpsStrutsUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.portlet.ActionRequest;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.struts.config.ModuleConfig;
import org.apache.struts.util.MessageResources;

/**
 * It is used to represent the minimum that is required by controller. It is required that
 * any ViewCommand should support the interface.
 */
public abstract class StrutsViewCommand implements IViewCommand, Serializable
{

    private static final String COPYRIGHT =
           "Licensed Materials - Property of Example Vendor, 5724-B88," +
		" (C) Copyright Example Vendor 2002 - " +
		"All Rights reserved.";

    /**
     * A list of Strings representing attributes that should be saved
     * through the life of the view command.
     */
    private static List s_commandAttributeNames = new ArrayList();

    /**
     * A list of attribute types that should be stored throughout the life
     * of the view command.
     */
    private static List s_commandAttributeTypes = new ArrayList();

    /**
     * A Map of attribute names to attribute values. This saves over the top of the
     * request and is an attempt to reproduce the actual portlet request.
     */
    private Map m_savedAttributes;

    /**
     * The content type of the last user request, carried over in the saved
     * attributes so the previous content type can be restored.
     */
    protected final static String CONTENT_TYPE = "StrutsViewCommand.ContentType";

    /**
     * default messages to use when you need to use a string from the properties file
     */
    protected static MessageResources messages = WpsStrutsUtil.getSPFDefaultMessageResources();

    /**
     * Commands should have a prefix attribute so they can point to the correct
     * module.
     */
    protected final static String PREFIX = "StrutsViewCommand.Prefix";

    /**
     * This field is used for debugging purposes. The portal supports the 
     * ability to view a portlet and see trace statements.
     */
    private static WpsStrutsTraceLogger s_traceLogger = new WpsStrutsTraceLogger(StrutsViewCommand.class);
  
    /**
     * A flag, that if true, means that this command should be removed
     * on a mode change. By default, the command is remembered on a
     * mode change i.e. this value is false.
     */
    private boolean m_removeOnModeChange = false;

    /**
     * Static initializer to set the content type and prefix to be saved
     * with the command.
     */
    static
    {
	// Every command saves its content type and module prefix, so a later render can restore both.
	// These lists are static: a registration affects every command saved afterwards, including
	// subclass instances. Subclasses keep their own extra lists.
	addAttributeNameToSave(CONTENT_TYPE);
        addAttributeNameToSave(PREFIX);
    }

    /**
     * public constructor needed to reconstruct the object
     */
    public StrutsViewCommand()
    {
        // Starts with an empty map and sets nothing on a request. Used when the object is rebuilt;
        // the map is filled later by setSavedAttributes or saveAttributes.
        m_savedAttributes = new HashMap();
    }
    
    /**
     * public constructor
     *
     * @param req the PortletRequest object
     */
    public StrutsViewCommand(PortletRequest req)
    {

        String method = "Ctr";
        boolean logging = false;

	// The assignment both records and tests the trace flag, and the later checks reuse the
	// recorded value.
	if(logging = s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.entry(WpsStrutsTraceLogger.TRACE,method);
        }

	//  construct our hashmap of saved attributes.
	m_savedAttributes = new HashMap();

        // PREFIX is always set here: the current module's prefix, or "" when no module config is
        // found. Subclass constructors may overwrite it. The content type defaults to text/html
        // until saveCommand records an action request's own type.
        ModuleConfig mc = WpsStrutsUtil.getModuleConfig(req);

        if(mc != null)
        {
            req.setAttribute(PREFIX,mc.getPrefix());
        }
        else
        {
            if(logging) s_traceLogger.text(WpsStrutsTraceLogger.TRACE,method,"we couldn't find the module config, use the default");
            req.setAttribute(PREFIX,"");
        }

	//  default the content type to text/html.
        setContentType(req,"text/html");

        if(logging) s_traceLogger.exit(WpsStrutsTraceLogger.TRACE,method);
    }    
    
    /**
     * Add a String representing the name of an attribute to save.  
     * Any attributes with a matching name will be saved.
     *
     * @param attributeName String to check
     */
    public static void addAttributeNameToSave(String attributeName)
    {
	// Names and types are locked separately, each on its own list, because both lists are shared
	// by all threads.
	synchronized(s_commandAttributeNames)
	{
	    addAttribute(attributeName,s_commandAttributeNames);
	}
    }

    /**
     * Remove a String representing the name of an attribute to save.  
     * Any attributes with a matching name will be removed.
     *
     * @param attributeName String to check
     */
    public static void removeAttributeNameToSave(String attributeName)
    {
	synchronized(s_commandAttributeNames)
	{
	    removeAttribute(attributeName,s_commandAttributeNames);
	}
    }

    /**
     * Add a class type representing the type of an attribute to save.  
     * Any attributes with a matching class type will be saved.
     *
     * @param attributeType the type (Class) of the attribute to  save.
     */
    public static void addAttributeTypeToSave(Class attributeType)
    {
	synchronized(s_commandAttributeTypes)
	{
	    addAttribute(attributeType,s_commandAttributeTypes);
	}
    }

    /**
     * Remove a class type representing the type of an attribute to save.  
     * Any attributes with a matching class type will no longer be saved.
     *
     * @param attributeType the type (Class) of the attribute to remove.
     */
    public static synchronized void removeAttributeTypeToSave(Class attributeType)
    {
	synchronized(s_commandAttributeTypes)
	{
	    removeAttribute(attributeType,s_commandAttributeTypes);
	}
    }
    
    /**
     * Method that will check and use the appropriate command
     * 
     * @param request the PortletRequest object
     * @param response the PortletResponse object
     * @param context the ViewCommand context.
     */
    public static IViewCommand getSavedCommand(PortletRequest request,
					       PortletResponse response,
					       ViewCommandExecutionContext context)
	throws PortletException
    {
	// With an error response pending, the factory of the stored command's module builds a
	// replacement command, which is stored back. Otherwise the stored command is returned
	// unchanged.
	IViewCommand command = null;

        String method = "StrutsViewCommand.getSavedCommand";

        //  if we contain an error, then we are going to get them out
        //  of the request and re-populate the scope.
        
        ErrorResponseInfo errorInfo = ErrorResponseInfo.getErrorResponse(request);

        // The error info is cleared before handling, so it is consumed once even if the factory
        // lookup below throws.
        if(errorInfo != null)
        {
            if(s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE,method,"getSavedCommand got errorCode " + errorInfo.getErrorCode());
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE,method,"getSavedCommand got errorText " + errorInfo.getErrorText());
            }

            //  clear the error info since we are handling it here.

            ErrorResponseInfo.clearErrorResponse(request);
            //  we need to get the command out of the request
            //  re-select the module config.
            
            StrutsViewCommand storedCommand = (StrutsViewCommand) WpsStrutsUtil.getCommand(request,response);

            // The stored command must exist and be a StrutsViewCommand here. The cast does not
            // accept other IViewCommand types.
            String prefix = storedCommand.getPrefix(request);

            // Selecting by the stored command's prefix makes the factory come from that command's
            // module, not from the module of the current request.
            WpsStrutsUtil.selectModuleConfig(prefix,request);

            ModuleConfig module = WpsStrutsUtil.getModuleConfig(request);

            ModuleContext moduleContext = context.getModuleContext();
            String modulePrefix = "";

            if(module != null)
            {
                modulePrefix = module.getPrefix();

                if(s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                {
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE,method,"prefix from moduleConfig is " + modulePrefix);
                }
            }
            else
            {
                // When no module config matches the prefix, the default module, with prefix "", is
                // selected and its factory is used.
                WpsStrutsUtil.selectModuleConfig(modulePrefix,request);
            }

            // The module context is changed in place, so the execution context carries this prefix
            // afterwards.
            moduleContext.setPrefix(modulePrefix);

            ViewCommandFactory factory = ViewCommandFactory.getFactory(moduleContext);
            
            if(factory == null)
            {
                // When no factory is found, the servlet context attribute names are traced one per
                // line to show what is registered, then the lookup fails with a PortletException.
                Enumeration attributeNames = moduleContext.getServletContext().getAttributeNames();

                String message = "";
                while(attributeNames.hasMoreElements())
                {
                    Object key = attributeNames.nextElement();

                    message += key + "\n";
                }

                if(s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                {
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE,method,message);
                }

                throw new PortletException(messages.getMessage("error.command.factory.not.found"));
            }

            command = factory.createCommand(errorInfo,request,context);

            //  we may of changed the command, update the request.
            WpsStrutsUtil.setCommand(request,response,command);
        }

	//  Just in case we don't have a command by our error, get the saved command.

	if(command == null)
        {
	    command = WpsStrutsUtil.getCommand(request,response);
        }
	return command;
    }

    /**
     * Saves in StrutsViewCommand into the physical portlet session.
     *
     * @param req PortletRequest to use.
     * @param resp PortletReponse to use
     * @throws PortletException if anything happens
     */
    public void saveCommand(PortletRequest req, PortletResponse resp)
	throws PortletException
    {
	// Records an action request's content type before the command is stored. On a render request
	// the CONTENT_TYPE attribute is left as it is.
	setContentType(req);
	WpsStrutsUtil.setCommand(req,resp,this);
    }
    
    /**
     * Saves command into the physical portlet session.
     *
     * @param req current PortletRequest object
     * @param resp current PortletResponse object
     * @param path the portlet action to save in.
     */
    public void saveCommand(PortletRequest req, PortletResponse resp,String path)
	throws PortletException
    {
	setContentType(req);
	WpsStrutsUtil.setCommand(req,resp,this,path);
    }

    /**
     * Sets the content type on the request.
     *
     * @param req PortletRequest to use.
     */
    public void setContentType(PortletRequest req)
    {
	//  if we are an Action request, then get the content type.

	if(req instanceof ActionRequest)
	{
	    // May be null when the request gives no content type. execute then falls back to the
	    // response content type.
	    req.setAttribute(CONTENT_TYPE,((ActionRequest) req).getContentType());
	}
    }
    
   /**
     * Roll the saved attributes back into the request scope and select
     * the module config for the saved prefix.
     * 
     * @param req this is current portlet request to be worked on.
     */
    protected void repopulateRequest(RenderRequest req)
    {
        String method = "StrutsViewCommand.repopulateRequest";
        
        boolean logging = s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE);

        if(logging)
        {
            s_traceLogger.entry(WpsStrutsTraceLogger.TRACE,method);
        }

        // Saved values overwrite any request attribute with the same name.
        for(Iterator i = m_savedAttributes.keySet().iterator();i.hasNext();)
        {
            String attr = (String) i.next();

	    if(logging)
            {
	        s_traceLogger.text(WpsStrutsTraceLogger.TRACE,method,"set request attribute " + attr);
            }

	    req.setAttribute(attr,m_savedAttributes.get(attr));
        }

        /*
         * Commands save their prefix so the right module config can be
         * selected again.
         */

        String prefix = (String) req.getAttribute(PREFIX);

        // Without a PREFIX attribute, no module config is selected here.
        if(prefix != null)
        {
            if(logging)
            {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE,method,"found prefix and the value is " + prefix);
            }

            //  make sure we aren't the default
            if(prefix.equals("default"))
            {
                // "default" names the default module, whose prefix is the empty string.
                prefix = "";
            }

            WpsStrutsUtil.selectModuleConfig(prefix,req);
        }

        if(logging)
        {
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE,method,"prefix is " + prefix);
        }

        if(logging)
        {
            s_traceLogger.exit(WpsStrutsTraceLogger.TRACE,method);
        }
    }

    /**
     * Save in request attributes that should not be lost at the end of a
     * view command.
     *
     * @param req render request
     * @param context view command execution context
     * @param names a list of attribute names to persist.
     * @param types a list of attribute types to persist.
     */
    protected void saveAttributes(PortletRequest req, ViewCommandExecutionContext context, List names, List types)
    {
	// A name whose request value is null is skipped, so a value saved earlier under that name is
	// kept rather than cleared. Types are matched after names, so for a name caught by both, the
	// type match is the one left in the map.
	String method = "saveAttributes";

        //  save all of the attributes that are interesting to us.
	// Each list is locked on itself while it is read, as the registrations lock it while it changes.
	synchronized(names)
	{
	for (Iterator iter = names.iterator(); iter.hasNext(); )
	{
	    String name = (String) iter.next();
	    saveAttribute(req,name);

            if(s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
            {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE,method,"saving attribute with name " + name);
            }
	}
	}

        //  save all of the attributes that are interesting to us.
        //  the check is the type, we will reconstruct the object to be
        //  sure we have the current value.

	synchronized(types)
	{
	for (Iterator iter = types.iterator(); iter.hasNext(); )
	{
	    Object obj = iter.next();
            
	    //  if we are a class, see if we have a match.

	    if(obj instanceof Class)
	    {
                // Each registered class is checked against every request attribute. Subclass
                // instances match too, and each match is saved under its attribute name.
                Class type = (Class) obj;
		//  ok, obj is a Class type, enumerate over the names.
		for (Enumeration attributeNames = req.getAttributeNames(); attributeNames.hasMoreElements();)
		{
		    String name = (String) attributeNames.nextElement();

		    Object value = req.getAttribute(name);

		    // isInstance is false for null, so null attributes never match.
		    if(type.isInstance(value))
		    {
                        if(s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                        {
		            s_traceLogger.text(WpsStrutsTraceLogger.TRACE,method,"saving attribute with type " + type.getName());
                        }

			saveAsAttribute(name,value);
                    }
		}	
	    }
            else
            {
                // Entries that are not Class objects are only traced and skipped.
                if(s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
                {
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE,method,"Object " + obj.toString() + " is not a class");
                }
            }
	}
	}
    }
        
    /**
     * Save an attribute in the given request.
     *
     * @param req request to get attribute from
     * @param name name of attribute to save
     */
    protected void saveAttribute(PortletRequest req, String name)
    {
	Object value = req.getAttribute(name);

	if (value != null)
        {
	    saveAsAttribute(name,value);
        }
    }

    /**
     * Save the given attribute.
     * 
     * @param name name of attribute to save
     * @param value value of attribute to save
     */
    protected void saveAsAttribute(String name, Object value)
    {
	// Stores the object itself, not a copy. A later save under the same name replaces it.
	m_savedAttributes.put(name,value);
    }

    /**
     * Saves the attributes needed by the Command into the m_savedAttributes
     * map.
     *
     * @param req current PortletRequest object
     * @param context the execution context
     */
    public void saveAttributes(PortletRequest req, ViewCommandExecutionContext context)
    {
	saveAttributes(req,context,s_commandAttributeNames,s_commandAttributeTypes);
    }

    /**
     * Returns a Map of the saved request attributes.
     *
     * @return a Map of the saved attributes.
     */
    public Map getSavedAttributes()
    {
	// The live map: changes made through it alter what repopulateRequest writes back.
	return m_savedAttributes;
    }

    /** 
     * Sets the saved attributes.
     *
     * @param attributes the attributes to save
     */
    public void setSavedAttributes(Map attributes)
    {
	// The map replaces the current one outright. It must not be null, because repopulateRequest
	// and getPrefix read it.
	m_savedAttributes = attributes;
    }

    /**
     * Sets whether this command should be removed or not on a mode
     * change. The default value of this is false, that is means that the 
     * command is remembered (after a mode change is invoked).
     *
     * @param removeOnModeChange a flag turn to true if this command should be removed
     * on a mode change.
     */
    public void setRemoveOnModeChange(boolean removeOnModeChange)
    {
        m_removeOnModeChange = removeOnModeChange;
    }

    /**
     * Returns the flag telling whether this command should be removed when
     * a mode change is initiated.
     *
     * @return boolean value of the flag
     */
    public boolean getRemoveOnModeChange()
    {
        return m_removeOnModeChange;
    }

    /**
     * Method to get the prefix for a given command
     *
     * @param req the portlet request to get the prefix for.
     */
    public String getPrefix(PortletRequest req)
    {
        // The request attribute wins. The saved value is used only when the request has none, and
        // null is returned when neither is set.
        String prefix = (String) req.getAttribute(PREFIX);
        
        if(prefix == null)
        {
            Object tmp = m_savedAttributes.get(PREFIX);
            
            if(tmp != null)
            {
                prefix = (String) tmp;
            }
        }

        return prefix;
    }
    
    /**
     * Method to set the prefix for a given command.
     *
     * @param req the active PortletRequest.
     * @param prefix the prefix of the command.
     */
    public void setPrefix(PortletRequest req,String prefix)
    {
        String method = "setPrefix";

        if(s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE,method,"Prefix set to " + prefix);
        }

        req.setAttribute(PREFIX,prefix);
    }

    /**
     * Get the content type set on the request
     *
     * @param req PortletRequest
     * @return the content type
     */ 
    public String getContentType(PortletRequest req)
    {
	return (String) req.getAttribute(CONTENT_TYPE);
    }

    /**
     * Set the content type attribute on the request.
     *
     * @param req PortletRequest
     * @param contentType what to set to
     */
    public void setContentType(PortletRequest req,String contentType)
    {
	req.setAttribute(CONTENT_TYPE,contentType);
    }

    /**
     * Render the portlet. This rolls the saved attributes back into the
     * RenderRequest and then it sets the content type.
     *
     * @param req render request
     * @param resp render response
     * @param context view command execution context
     * @throws PortletException
     */
    public void execute(RenderRequest req,RenderResponse resp,ViewCommandExecutionContext context)
	throws PortletException
    {
        String method = "execute";
        
        boolean logging = s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE);

        if(logging)
        {
            s_traceLogger.entry(WpsStrutsTraceLogger.TRACE,method);
        }

	//  roll the saved attributes back into the request
	repopulateRequest(req);

        //  get our prefix.
        String prefix = getPrefix(req);

        if(logging)
        {
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE,method,"Prefix is " + prefix);
        }

        // The module is selected again from getPrefix, and the same prefix goes into the module
        // context, so later steps resolve against this module.
        WpsStrutsUtil.selectModuleConfig(prefix,req);
        //  we want to find the module config and save it.
        
        ModuleContext ctx = context.getModuleContext();

        ctx.setPrefix(prefix);
        context.setModuleContext(ctx);

	//  use the saved content type if it is supported, otherwise the response content type.
	String contentType = getContentType(req);

	// The fallback. For example, a saved "text/xml" that the request does not support leaves the
	// response's own content type in place.
	String realContentType = req.getResponseContentType();

	if(contentType != null)
	{
	    if(logging)
            {
		s_traceLogger.text(WpsStrutsTraceLogger.TRACE,method,"See if content type " + contentType + " is supported");
            }

	    if(WpsStrutsUtil.isContentTypeSupported(req,contentType))
	    {
		realContentType = contentType;
	    }
	    else
	    {
                if(logging)
                {
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE,method,"content type is not supported, use default ");
                }
	    }
	}
	
        if(logging)
        {
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE,method,"Set content type to " + realContentType);
        }

	resp.setContentType(realContentType);

        if(logging)
        {
            s_traceLogger.exit(WpsStrutsTraceLogger.TRACE,method);
        }
    }
    
    /**
     * Add an attribute to a given list of attributes.
     *
     * @param attr attribute to add
     * @param attrs list of attributes to add to
     */
    protected static void addAttribute(Object attr, List attrs)
    {
        // contains uses equals, so each list holds distinct entries. All shown callers lock the
        // list before calling this.
        if ((!attrs.contains(attr)))
	    attrs.add(attr);
    }
    
    /**
     * Remove an attribute from a given list of attributes.
     *
     * @param attr attribute to remove
     * @param attrs list of attributes to remove from
     */    
    protected static void removeAttribute(Object attr, List attrs)
    {
	// A missing entry is ignored. Since entries are distinct, remove takes out the only match.
	if (attrs.contains(attr))
	    attrs.remove(attr);
    }
   
}
