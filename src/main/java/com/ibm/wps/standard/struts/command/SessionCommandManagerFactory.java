package com.ibm.wps.standard.struts.command;

import com.ibm.portal.struts.command.IViewCommand;
import com.ibm.portal.struts.plugins.CommandManagerFactory;
import com.ibm.wps.portlets.struts.logging.WpsStrutsTraceLogger;
import com.ibm.wps.standard.struts.attributes.ViewCommandsAttribute;
import com.ibm.wps.standard.struts.util.WpsStrutsUtil;

import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;

/**
 * <b>Requirements</b>:
 * An IViewCommand object shall be maintained across
 * multiple iterations of a multi-step interaction that spans one or more portlet
 * action requests and(or) one or more portlet render requests.
 * 
 * @see CommandManagerFactory
 */
public class SessionCommandManagerFactory extends CommandManagerFactory  
{

    private static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor, 5724-B88, "+
                                            "(C) Copyright Sample Vendor 2002 - All Rights reserved.";
    private static WpsStrutsTraceLogger s_traceLogger = new WpsStrutsTraceLogger(SessionCommandManagerFactory.class);

    /**
     * Constructor
     *
     */
    public SessionCommandManagerFactory()
    {
    }

    /**
     * Returns a portlet IViewCommand object and maintains its integrity
     * across a portlet action request.
     * The default implementation uses the PortletRequest object and
     * determines which programming prefix shall be used for the
     * view command.
     *
     * @return the IViewCommand object
     * @param request the portlet request object
     * @param response the portlet response object
     *
     */
    public IViewCommand getCommand( PortletRequest request, PortletResponse response )
        throws PortletException
    {
        return getCommand( request, response,WpsStrutsUtil.getCommandsPrefix(request));

    }

    /**
     * Returns a portlet IViewCommand object and maintains its integrity
     * across a portlet action request.
     *
     * @return the IViewCommand object
     * @param request the portlet request object
     * @param response the portlet response object
     * @param prefix the programming prefix to be used to separate commands
     *
     */
    public IViewCommand getCommand( PortletRequest request, PortletResponse response, String prefix )
        throws PortletException
    {
        final String methodName="getCommand";
        if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE ) ) 
        {
            s_traceLogger.entry( WpsStrutsTraceLogger.TRACE, methodName );
        }

        IViewCommand command = null;
        ViewCommandsAttribute attr = null;
        attr = ViewCommandsAttribute.get( request, prefix ); 
        if (attr == null) 
        {
            if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE ) ) 
            {
                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "no ViewCommandAttribute was found");
            }
        } 
        else 
        {
            command = attr.getCommand();
            if (command == null) 
            {
                if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE ) ) 
                {
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "no command was found");
                }
            }
        }
        if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE ) ) 
        {
            s_traceLogger.exit( WpsStrutsTraceLogger.TRACE, methodName );
        }

        return command;
    }

    /**
     * Sets a portlet IViewCommand object and maintains its integrity
     * across a portlet action request.
     *
     * @param request the portlet request object
     * @param response the portlet response object
     * @param command the specific view command
     *
     */
    public void setCommand( PortletRequest request, 
                            PortletResponse response, 
                            IViewCommand command )
        throws PortletException
    {
        setCommand( request, response, command,WpsStrutsUtil.getCommandsPrefix(request));

    }

    /**
     * Sets a portlet IViewCommand object and maintains its integrity
     * across a portlet action request.
     *
     * @param request the portlet request object
     * @param response the portlet response object
     * @param command the specific view command
     * @param prefix the programming prefix to be used to separate commands
     *
     */
    public void setCommand( PortletRequest request, 
                            PortletResponse response, 
                            IViewCommand command, 
                            String prefix )
        throws PortletException
    {
        final String methodName="setCommand";
        if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE ) ) 
        {
            s_traceLogger.entry( WpsStrutsTraceLogger.TRACE, methodName );
        }
        ViewCommandsAttribute attr = new ViewCommandsAttribute(request, command, prefix);
        attr.set( request );

        if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE ) ) 
        {
            s_traceLogger.exit( WpsStrutsTraceLogger.TRACE, methodName );
        }

    }

    /** 
     * Removes the IViewCommand object. 
     * 
     * @param request the portlet request object
     * @param response the portlet response object
     * @param prefix the programming prefix to be used to separate commands
     *
     */
    public void removeCommand( PortletRequest request, 
                               PortletResponse response, 
                               String prefix )
        throws PortletException 
    {
        final String methodName="removeCommand";
        if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE ) ) 
        {
            s_traceLogger.entry( WpsStrutsTraceLogger.TRACE, methodName );
        }
        ViewCommandsAttribute attr = null;
        attr = ViewCommandsAttribute.get( request, prefix ); 
        if ( attr != null ) 
        {
            attr.remove( request );
        }

        if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE ) ) 
        {
            s_traceLogger.exit( WpsStrutsTraceLogger.TRACE, methodName );
        }
    }

}
