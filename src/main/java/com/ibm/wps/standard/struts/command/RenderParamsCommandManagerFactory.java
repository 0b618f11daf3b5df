package com.ibm.wps.standard.struts.command;

import com.ibm.portal.struts.command.IViewCommand;
import com.ibm.portal.struts.command.StrutsViewCommand;
import com.ibm.portal.struts.plugins.CommandManagerFactory;
import com.ibm.wps.portlets.struts.logging.WpsStrutsTraceLogger;
import com.ibm.wps.standard.struts.attributes.ViewCommandsAttribute;
import com.ibm.wps.standard.struts.util.WpsStrutsUtil;

import javax.portlet.ActionResponse;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;

/**
 * <b>Requirements</b>:
 * An IViewCommand object shall be maintained across
 * multiple iterations of a multi-step interaction that spans one or more portlet
 * action requests and(or) one or more portlet render requests.
 * 
 */
public class RenderParamsCommandManagerFactory extends CommandManagerFactory  {

    private static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor, 5724-B88, "+
                                            "(C) Copyright Sample Vendor 2002 - All Rights reserved.";

    private static WpsStrutsTraceLogger s_traceLogger = new WpsStrutsTraceLogger(RenderParamsCommandManagerFactory.class);
    /**
     * Creates a new command manager factory.
     */
    public RenderParamsCommandManagerFactory() 
    {
        String methodName="ctr"; 
        if ( s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE ))
        {
            s_traceLogger.entry( WpsStrutsTraceLogger.TRACE, methodName );
            s_traceLogger.exit(  WpsStrutsTraceLogger.TRACE, methodName );
        }
    }
    /**
     * Returns the IViewCommand object and maintains its integrity
     * across portlet action request.
     * 
     * The default implementation uses the PortletRequest object and
     * determines which programming prefix shall be used for the
     * view command.  
     * 
     * @param request the portlet request object
     * @param response the portlet response object
     * @return the IViewCommand object
     */
    public IViewCommand getCommand( PortletRequest request, 
                                 PortletResponse response )
        throws PortletException 
    {
        return getCommand( request, response,WpsStrutsUtil.getCommandsPrefix(request));
    }

    /**
     * Returns the IViewCommand object and maintains its integrity
     * across portlet action request.
     * 
     * @param request the portlet request object
     * @param response the portlet response object
     * @param key the command management key
     * @return the IViewCommand object
     */
    public IViewCommand getCommand( PortletRequest request, 
                                 PortletResponse response, 
                                 String key )
        throws PortletException 
    {
        String methodName="getCommand"; 
        boolean traceIsLogging = s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE ) ; 
        if (traceIsLogging)
        {

            s_traceLogger.entry( WpsStrutsTraceLogger.TRACE, methodName );
        }
        StrutsViewCommand command = null;
        ViewCommandInfo info = new ViewCommandInfo(key, request);

        try {
            command = info.getCommandInstance( key, request);

        } catch( Exception ex ) {
            if (traceIsLogging)
            {

                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "This is bad, can't recreate the command");
                    s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, ex.toString());
                    ex.printStackTrace();
            }
            throw new PortletException(ex.getMessage(), ex);
        }
        if (traceIsLogging)
        {

                s_traceLogger.exit( WpsStrutsTraceLogger.TRACE, methodName );
        }
        return command;
    }

    /**
     * Sets the IViewCommand object and maintains its integrity
     * across portlet action request.
     * The default implementation uses the PortletRequest object and
     * determines which programming prefix shall be used for the
     * view command.
     *
     * @param request the portlet request object
     * @param response the portlet response object
     * @param command the IViewCommand object
     */
    public void setCommand( PortletRequest request, 
                         PortletResponse response, 
                         IViewCommand command )
        throws PortletException 
    {
        setCommand( request, response, command,WpsStrutsUtil.getCommandsPrefix(request));
    }

    /**
     * Sets the IViewCommand object and maintains its integrity
     * across portlet action request.
     *
     * @param request the portlet request object
     * @param response the portlet response object
     * @param command the IViewCommand object
     * @param key the programming prefix to be used to separate commands
     */
    public void setCommand( PortletRequest request, 
                         PortletResponse response, 
                         IViewCommand command,
                         String key )
        throws PortletException 
    {
        String methodName="setCommand"; 
        boolean traceIsLogging = s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE ) ; 
        if (traceIsLogging)
        {

            s_traceLogger.entry( WpsStrutsTraceLogger.TRACE, methodName );
        }

        ViewCommandInfo info = new ViewCommandInfo(command);
        if ( response instanceof ActionResponse ) 
        {
            if (traceIsLogging)
            {

                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "We are in the action phase of portal");
            }

            info.setRenderParameter( key, (ActionResponse) response );

        } 
        else 
        {

            info.setRenderAttribute( key, request );
            if (traceIsLogging)
            {

                s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "We are in the render phase of portal");
            }
        }
        if (traceIsLogging)
        {

            s_traceLogger.exit( WpsStrutsTraceLogger.TRACE, methodName );
        }
    }

    /**
     * Removes the IViewCommand object. This will allow for garbage
     * collection of the IViewCommand object if no longer being used.
     * 
     * @param request the portlet request object
     * @param response the portlet response object
     * @param key the command management key
     */
    public void removeCommand ( PortletRequest request, 
                                PortletResponse response, 
                                String key )
        throws PortletException 
    {
        final String methodName="removeCommand";
        if (s_traceLogger.isLogging( WpsStrutsTraceLogger.TRACE ) ) 
        {
            s_traceLogger.entry( WpsStrutsTraceLogger.TRACE, methodName );
        }
        ViewCommandsAttribute attr = null;
        attr = ViewCommandsAttribute.get( request, key ); 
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
