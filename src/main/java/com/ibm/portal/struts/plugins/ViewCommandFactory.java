package com.ibm.portal.struts.plugins;

import com.ibm.portal.struts.command.StrutsViewActionCommand;
import com.ibm.portal.struts.command.StrutsViewCommand;
import com.ibm.portal.struts.command.StrutsViewErrorCommand;
import com.ibm.portal.struts.command.StrutsViewJspCommand;
import com.ibm.portal.struts.command.StrutsViewStaticCommand;
import com.ibm.portal.struts.command.StrutsViewTilesCommand;
import com.ibm.portal.struts.command.ViewCommandExecutionContext;
import com.ibm.portal.struts.common.ModuleContext;
import com.ibm.portal.struts.portlet.ErrorResponseInfo;
import com.ibm.portal.struts.portlet.StrutsInfo;
import com.ibm.portal.struts.portlet.WpActionServlet;
import com.ibm.wps.portlets.struts.logging.WpsStrutsTraceLogger;
import com.ibm.wps.standard.struts.util.WpsStrutsUtil;

import javax.portlet.PortletRequest;

import org.apache.struts.action.ActionServlet;

/**
 * Makes the view command that shows a Struts path or an error. Each module has its own factory,
 * kept through its ModuleContext; a module's plug-in may provide a subclass under
 * wps_struts_plugin_ViewCommandFactory.
 */
public class ViewCommandFactory
{
    private static final String FACTORY_KEY = "spf_ViewCommandFactory";

    private static WpsStrutsTraceLogger s_traceLogger = new WpsStrutsTraceLogger(ViewCommandFactory.class);

    public ViewCommandFactory()
    {
    }

    /**
     * @return the factory of the module, or null when none is set
     */
    public static ViewCommandFactory getFactory(ModuleContext moduleContext)
    {
        return (ViewCommandFactory) moduleContext.getObject(FACTORY_KEY);
    }

    /**
     * @return the factory of the context's module, or null when none is set
     */
    public static ViewCommandFactory getFactory(ViewCommandExecutionContext context)
    {
        return getFactory(context.getModuleContext());
    }

    public static void setFactory(ModuleContext moduleContext, ViewCommandFactory factory)
    {
        moduleContext.storeObject(FACTORY_KEY, factory);
    }

    /**
     * Creates the command for a path: a Tiles command when a definition was forwarded to
     * (request attribute spf_TilesDefinition), an action command for a path of the Struts
     * servlet mapping, a static command for an http(s) URL or a local file that is not a JSP,
     * else a JSP command with the query string kept apart. The command's attributes are saved.
     *
     * @param uri the path, with an optional query string
     * @param request the portlet request
     * @param context the execution context
     * @return the command
     */
    public StrutsViewCommand createCommand(String uri, PortletRequest request, ViewCommandExecutionContext context)
    {
        String methodName = "createCommand";
        String path = WpsStrutsUtil.extractUrlWithoutQuery(uri);
        StrutsInfo strutsInfo = getStrutsInfo(request, context);
        StrutsViewCommand command = null;

        if (request.getAttribute("spf_TilesDefinition") != null)
        {
            command = new StrutsViewTilesCommand(uri, request);
        }
        else if (strutsInfo != null && WpsStrutsUtil.matchesServletMapping(path, strutsInfo))
        {
            command = new StrutsViewActionCommand(uri, request);
        }
        else if (isStaticContent(path))
        {
            command = new StrutsViewStaticCommand(uri, request);
        }
        else
        {
            StrutsViewJspCommand jspCommand = new StrutsViewJspCommand(path, request);
            jspCommand.setQueryString(request, WpsStrutsUtil.extractQueryString(uri));
            command = jspCommand;
        }

        if (s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE))
        {
            s_traceLogger.text(WpsStrutsTraceLogger.TRACE, methodName, "created " + command.getClass().getName() + " for " + uri);
        }
        command.saveAttributes(request, context);
        return command;
    }

    /**
     * Creates the command that shows an error; its attributes are saved.
     *
     * @param errorInfo the error code and text
     * @param request the portlet request
     * @param context the execution context
     * @return the command
     */
    public StrutsViewCommand createCommand(ErrorResponseInfo errorInfo, PortletRequest request, ViewCommandExecutionContext context)
    {
        StrutsViewCommand command = new StrutsViewErrorCommand(errorInfo, request);
        command.saveAttributes(request, context);
        return command;
    }

    /**
     * @return true for an http: or https: URL and for a file whose extension is not a JSP one
     */
    protected boolean isStaticContent(String path)
    {
        String lowerPath = path.toLowerCase();
        if (lowerPath.startsWith("http:") || lowerPath.startsWith("https:"))
        {
            return true;
        }
        String fileName = lowerPath.substring(lowerPath.lastIndexOf('/') + 1);
        int dot = fileName.lastIndexOf('.');
        return dot >= 0 && !fileName.substring(dot + 1).startsWith("jsp");
    }

    /**
     * The Struts information (servlet mapping) of the portlet's action servlet: the one bound to
     * the request, else the one registered in the servlet context; null when there is none.
     */
    private StrutsInfo getStrutsInfo(PortletRequest request, ViewCommandExecutionContext context)
    {
        ActionServlet servlet = WpsStrutsUtil.getWpActionServlet(request);
        if (servlet == null && context.getServletContext() != null)
        {
            servlet = WpsStrutsUtil.getActionServlet(context.getServletContext());
        }
        if (servlet instanceof WpActionServlet)
        {
            return ((WpActionServlet) servlet).getStrutsInfo();
        }
        return null;
    }
}
