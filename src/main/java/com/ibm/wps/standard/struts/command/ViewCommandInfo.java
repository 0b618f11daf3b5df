package com.ibm.wps.standard.struts.command;

import com.ibm.portal.struts.command.IViewCommand;
import com.ibm.portal.struts.command.StrutsViewCommand;
import com.ibm.wps.standard.struts.util.WpsStrutsUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.portlet.ActionResponse;
import javax.portlet.PortletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.util.RequestUtils;

/**
 * Holds the class name and saved attributes of a view command so that
 * the command can be recreated on a later request.
 */
public class ViewCommandInfo 
{

	private  static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor, 5724-B88, (C) Copyright Sample Vendor 2002 - All Rights reserved.";
    protected static Log log  = LogFactory.getLog("com.ibm.wps.standard.struts.portlet.ViewCommandInfo");
	private Map 	m_map;
	private String	m_uri;			// in case a map is not a map ;-)

	private static final String COMMAND_CLASS = "CommandClass";
/**
 * Builds the info from a view command, recording its class name and saved attributes.
 */
public ViewCommandInfo(IViewCommand command) 
{
	String commandClassName = command.getClass().getName();
	m_map 				    = new HashMap();

	m_map.put( COMMAND_CLASS, commandClassName );

	// If its a StrutsViewCommand, get any saved attributes
	//
	if ( command instanceof StrutsViewCommand ) 
	{
	
		Map savedAttributes = ((StrutsViewCommand) command).getSavedAttributes();
		
		if ( savedAttributes != null ) 
		{
			m_map.putAll( savedAttributes );
		}
	}

}
/**
 * Restores the info from a render parameter or a request attribute stored under the given key.
 */
public ViewCommandInfo( String commandKey, PortletRequest request ) 
{


	log.debug("ViewCommandInfo(" + commandKey + ", request )");	
	log.debug("request object is a " + request.getClass().getName() );

    String commandParameter = request.getParameter( commandKey );
    if ( commandParameter != null ) 	// as a param
    {
		log.debug("map is " + commandParameter );
		try 
		{
            Object data = WpsStrutsUtil.getObjectFromString( commandParameter );
            
            if ( data instanceof Map )
			{
				m_map = (Map) data;
			}
			else
			{
				log.debug("render param is an unknown type " + data.getClass().getName());
			}
		}
		catch ( IOException ioEx )	// not a serialized object
		{
			log.debug("object is not a deserialized object");
			log.debug(ioEx.toString()); 		
			m_uri = commandParameter;
		}
		catch ( ClassNotFoundException cnfEx )
		{
			log.debug("class not found, could not create class");			
			log.debug(cnfEx.toString());
		}
    }
	else 	// as a request attribute
	{
		log.debug("map was not set as a render parameter, try as a request attribute" );	
		Object attribute = request.getAttribute( commandKey );
		
		if ( attribute instanceof Map ) 
        {
			m_map = (Map) attribute;
		}
        else if ( attribute instanceof String )
        {
            m_uri = (String) attribute;
        }
	}
	
	if ( m_map == null && m_uri == null )
	{
		log.debug("could not find map, create default");
		m_map = new HashMap();
	}
	
}
/**
 * In any case need to parse attributes out of the map into the request
 */
public StrutsViewCommand getCommandInstance( String key, PortletRequest request ) 
					throws ClassNotFoundException, IllegalAccessException, InstantiationException 
{

	StrutsViewCommand cmd = null;
	setAttributes(request);	// copy the map entries, including the command class name, onto the request
	
	String commandClassName = (String)request.getAttribute( COMMAND_CLASS );
	
	if ( commandClassName == null )
	{
		log.debug("could not find a command class, return a null command");	
	}
	else
	{
		log.debug("create command instance for " + commandClassName );
		
		Object commandInstance = RequestUtils.applicationInstance( commandClassName );
	
		if ( commandInstance instanceof StrutsViewCommand ) 
		{
			log.debug("successfully created a StrutsViewCommand");	
			cmd = (StrutsViewCommand) commandInstance;
		}

	}
	
	return cmd;
}
/**
 * Stores the serialized map as a render parameter under the given key.
 */
public void setRenderParameter( String commandKey, ActionResponse actionResponse ) 
{
		log.debug("set map as a render parameter");	
        try
        {
        	actionResponse.setRenderParameter(  commandKey, WpsStrutsUtil.getObjectAsString( (Serializable ) m_map ) );
        }
        catch ( IOException ioE )
        {
               log.debug("could not set render parameter, " + ioE.toString() );
        }
}
/**
 * Stores the map as a request attribute under the given key.
 */
public void setRenderAttribute ( String key, PortletRequest request ) 
{
	log.debug("Need to set map as a render attribute");	
	request.setAttribute( key, m_map );
}
/**
 * Copies each entry of the map into the request attributes.
 */
public void setAttributes( PortletRequest request ) 
{
	log.debug("setAttributes");
	Set keys = m_map.keySet();
	Iterator iterator = keys.iterator();	// copy the key/value in the map into request

	while ( iterator.hasNext() ) 
	{
		String key = (String) iterator.next();
		Object value = m_map.get( key );
		
		log.debug(key + "= " + value);
			
		request.setAttribute( key, value );
	}
}

public Map getAttributes()
{
	return m_map;
}
}
