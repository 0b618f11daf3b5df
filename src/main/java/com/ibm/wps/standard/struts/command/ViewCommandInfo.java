package com.ibm.wps.standard.struts.command;

import com.ibm.portal.struts.command.IViewCommand;
import com.ibm.portal.struts.command.StrutsViewCommand;
import com.ibm.wps.standard.struts.util.Base64Utils;
import com.ibm.wps.standard.struts.util.WpsStrutsUtil;

import java.io.IOException;
import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.portlet.ActionResponse;
import javax.portlet.PortletException;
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

	// A render parameter comes back from the client, so the serialized map is signed with a key
	// made when this class loads, and only a map that carries its signature is deserialized.
	private static final char SIGNATURE_SEPARATOR = '.';
	private static final byte[] s_signatureKey = new byte[32];

	static
	{
		new SecureRandom().nextBytes( s_signatureKey );
	}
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
            Object data = WpsStrutsUtil.getObjectFromString( getSignedText( commandParameter ) );
            
            if ( data instanceof Map )
			{
				m_map = (Map) data;
			}
			else
			{
				log.debug("render param is an unknown type " + data.getClass().getName());
			}
		}
		catch ( IOException ioEx )	// not a serialized object signed here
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
	if ( m_map == null )	// as a request attribute, also when the parameter is not a map signed here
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
	
	if ( m_map == null )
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
		
		Class commandClass = RequestUtils.applicationClass( commandClassName );
	
		if ( StrutsViewCommand.class.isAssignableFrom( commandClass ) ) 
		{
			log.debug("successfully created a StrutsViewCommand");	
			cmd = (StrutsViewCommand) commandClass.newInstance();
		}

	}
	
	return cmd;
}
/**
 * Stores the serialized map as a render parameter under the given key.
 */
public void setRenderParameter( String commandKey, ActionResponse actionResponse ) throws PortletException
{
		log.debug("set map as a render parameter");	
        try
        {
        	String serializedMap = WpsStrutsUtil.getObjectAsString( (Serializable ) m_map );
        	actionResponse.setRenderParameter(  commandKey, serializedMap + SIGNATURE_SEPARATOR + getSignature( serializedMap ) );
        }
        catch ( IOException ioE )
        {
               log.debug("could not set render parameter, " + ioE.toString() );
               throw new PortletException( ioE.toString(), ioE );
        }
}
/**
 * Returns the serialized map of a render parameter that this class signed.
 *
 * @throws IOException when the parameter does not end with this class's signature of the map
 */
private static String getSignedText( String parameter ) throws IOException
{
	int separator = parameter.lastIndexOf( SIGNATURE_SEPARATOR );
	String serializedMap = parameter.substring( 0, Math.max( separator, 0 ) );
	if ( separator < 0 || !MessageDigest.isEqual( getSignature( serializedMap ).getBytes( "UTF-8" ),
			parameter.substring( separator + 1 ).getBytes( "UTF-8" ) ) )
	{
		throw new IOException( "the parameter is not a map signed here" );
	}
	return serializedMap;
}
/**
 * Returns the Base64 HMAC-SHA256 of the text with the key of this class.
 */
private static String getSignature( String text ) throws IOException
{
	try
	{
		Mac mac = Mac.getInstance( "HmacSHA256" );
		mac.init( new SecretKeySpec( s_signatureKey, "HmacSHA256" ) );
		return Base64Utils.base64Encode( mac.doFinal( text.getBytes( "UTF-8" ) ) );
	}
	catch ( GeneralSecurityException gsEx )
	{
		throw new IOException( gsEx.toString() );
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
	Iterator iterator = m_map.keySet().iterator();	// copy the key/value in the map into request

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
