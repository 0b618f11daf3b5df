/*
 * Renders a Struts Tiles definition as a portlet view by extending the JSP view command. execute
 * first runs the inherited execution with the include flag in the request set to "false", so the
 * overridden includeURL suppresses inclusion. It then resolves the definition named in the
 * spf_TilesDefinition request attribute, sets up its component context and runs its controller,
 * and only then sets the flag to "true" and includes the URI. Static name and type lists, changed
 * through the add and remove methods, extend the state that saveAttributes keeps.
 */
package com.ibm.portal.struts.command;

import com.ibm.portal.struts.portlet.WpTilesRequestProcessor;
import com.ibm.wps.portlets.struts.logging.WpsStrutsTraceLogger;
import com.ibm.wps.standard.struts.util.WpsStrutsUtil;

import java.util.ArrayList;

import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.struts.tiles.ComponentContext;
import org.apache.struts.tiles.ComponentDefinition;
import org.apache.struts.tiles.Controller;
import org.apache.struts.util.MessageResources;

public class StrutsViewTilesCommand extends StrutsViewJspCommand {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-B88, (C) Copyright Example Vendor Corp. 2002 - All Rights reserved.";

    /**
     * This list of attribute names and the list of value types below are what this class adds to
     * the saved state; each list is changed only under its own lock in the static methods.
     */
    private static ArrayList s_tilesCommandAttributeNames = new ArrayList();

    private static ArrayList s_tilesCommandAttributeTypes = new ArrayList();

    /**
     * Request attribute holding "true" or "false"; includeURL includes only when it is "true" or
     * absent.
     */
    protected static final String IncludeURL = "StrutsViewTilesCommand.IncludeURL";

    protected static MessageResources messages = WpsStrutsUtil.getSPFDefaultMessageResources();

    private static WpsStrutsTraceLogger s_traceLogger = new WpsStrutsTraceLogger(StrutsViewTilesCommand.class);

    static {
        // Keeps the Tiles component context and the definition name across saving, so a
        // repopulated request can still run the definition.
        addAttributeNameToSave("org.apache.struts.taglib.tiles.CompContext");
        addAttributeNameToSave("spf_TilesDefinition");
    }

    public StrutsViewTilesCommand(String uri, PortletRequest request) {

        super(uri, request);
    }

    @Override
    public void execute(RenderRequest request, RenderResponse response, ViewCommandExecutionContext executionContext) throws PortletException {
        final String methodName = "StrutsViewTilesCommand.execute";
        boolean logging = s_traceLogger.isLogging(WpsStrutsTraceLogger.TRACE);
        if (logging == true) {
            s_traceLogger.entry(WpsStrutsTraceLogger.TRACE, methodName);
        }

        // While the flag is "false", any includeURL call made on this object during super.execute
        // does nothing, so the page is not included before the controller has run.
        request.setAttribute(IncludeURL, "false");
        super.execute(request, response, executionContext);
        String defName = (String) request.getAttribute("spf_TilesDefinition");
        // The request processor is cast to the Tiles-aware type to reach its definitions factory.
        WpTilesRequestProcessor processor = (WpTilesRequestProcessor) WpsStrutsUtil.getRequestProcessor(request, executionContext.getServletContext());

        Controller controller = null;
        ComponentContext context = null;

        try {

            // With no definition name or no factory, the controller step is skipped and the URI is
            // still included.
            if ((defName != null) && (processor.getDefinitionsFactory() != null)) {
                HttpServletRequest servletRequest = WpsStrutsUtil.getHttpServletRequest(request);
                ComponentDefinition definition =
                        processor.getDefinitionsFactory().getDefinition(defName, servletRequest, executionContext.getServletContext());
                if (definition != null) {
                    controller = definition.getOrCreateController();

                    // An existing component context keeps its values and addMissing adds only the
                    // definition attributes it lacks; otherwise a new context is built from the
                    // definition attributes and bound to the request.
                    context = ComponentContext.getContext(servletRequest);
                    if (context == null) {
                        context = new ComponentContext(definition.getAttributes());
                        ComponentContext.setContext(context, servletRequest);
                    } else {
                        context.addMissing(definition.getAttributes());
                    }
                }
                if (controller != null) {
                    controller.perform(context,
                                       servletRequest,
                                       WpsStrutsUtil.getHttpServletResponse(response),
                                       executionContext.getServletContext());
                }
            }
            // The definition name is removed from the request, then the flag is switched on so the
            // include below takes effect.
            request.removeAttribute("spf_TilesDefinition");
            request.setAttribute(IncludeURL, "true");
            includeURL(getUri(request), request, response, executionContext);
        } catch (Exception e) {
            // Failures are traced at ERROR level and not rethrown, so execute returns normally
            // without the included page.
            s_traceLogger.text(WpsStrutsTraceLogger.ERROR, methodName, messages.getMessage("error.executing.command"), e);
        }

        if (logging == true) {
            s_traceLogger.exit(WpsStrutsTraceLogger.TRACE, methodName);
        }
    }

    @Override
    protected void includeURL(String uri, RenderRequest request, RenderResponse response, ViewCommandExecutionContext executionContext) throws PortletException {
        // A null flag counts as true, so calls made outside execute include normally.
        String includeUrl = (String) request.getAttribute(IncludeURL);
        if (includeUrl == null || includeUrl.equals("true")) {
            super.includeURL(uri, request, response, executionContext);
        }
    }

    /**
     * Saves the State of this command in the request so that it can be retrieved
     * to render the view at render time.
     * 
     * @param request The request to stash the command in.
     * @param executionContext The view command execution context
     */
    @Override
    public void saveAttributes(PortletRequest request, ViewCommandExecutionContext executionContext) {
        // Base class state is saved first, then the Tiles attribute names and value types.
        super.saveAttributes(request, executionContext);
        saveAttributes(request, executionContext, s_tilesCommandAttributeNames, s_tilesCommandAttributeTypes);
    }

    public static void addAttributeNameToSave(String pAttributeName) {
        synchronized (s_tilesCommandAttributeNames) {
            addAttribute(pAttributeName, s_tilesCommandAttributeNames);
        }
    }

    public static void removeAttributeNameToSave(String pAttributeName) {
        synchronized (s_tilesCommandAttributeNames) {
            removeAttribute(pAttributeName, s_tilesCommandAttributeNames);
        }
    }

    public static void addAttributeTypeToSave(Class pAttributeValueType) {
        synchronized (s_tilesCommandAttributeTypes) {
            addAttribute(pAttributeValueType, s_tilesCommandAttributeTypes);
        }
    }

    public static void removeAttributeTypeToSave(Class pAttributeValueType) {
        synchronized (s_tilesCommandAttributeTypes) {
            removeAttribute(pAttributeValueType, s_tilesCommandAttributeTypes);
        }
    }
}
