package com.ibm.portal.struts.portlet;

import com.ibm.portal.struts.action.StrutsActionForward;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionServlet;
import org.apache.struts.config.ForwardConfig;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.tiles.ComponentContext;
import org.apache.struts.tiles.ComponentDefinition;
import org.apache.struts.tiles.Controller;
import org.apache.struts.tiles.DefinitionsFactory;
import org.apache.struts.tiles.DefinitionsFactoryConfig;
import org.apache.struts.tiles.DefinitionsFactoryException;
import org.apache.struts.tiles.TilesUtil;

/**
 * Request processor for modules using Tiles. It creates the Tiles definitions
 * factory itself from the files named by the init parameter
 * <code>definitions-config</code>. A forward naming a definition sets the request
 * attribute <code>spf_TilesDefinition</code> to that name and goes on with the
 * definition's page, so that the view is a Tiles view command.
 */
public class WpTilesRequestProcessor extends WpRequestProcessor {

    private static final String TILES_DEFINITION = "spf_TilesDefinition";

    private DefinitionsFactory m_definitionsFactory = null;

    public void init(ActionServlet servlet, ModuleConfig moduleConfig) throws ServletException {
        super.init(servlet, moduleConfig);

        String files = servlet.getInitParameter(DefinitionsFactoryConfig.DEFINITIONS_CONFIG_PARAMETER_NAME);
        if (files == null) {
            log.warn("No init parameter " + DefinitionsFactoryConfig.DEFINITIONS_CONFIG_PARAMETER_NAME
                    + ": module '" + moduleConfig.getPrefix() + "' has no Tiles definitions");
            return;
        }
        DefinitionsFactoryConfig config = new DefinitionsFactoryConfig();
        config.setDefinitionConfigFiles(files);
        try {
            m_definitionsFactory = TilesUtil.createDefinitionsFactory(getServletContext(), config);
        } catch (DefinitionsFactoryException e) {
            log.error("Cannot create the Tiles definitions factory from " + files, e);
            throw new ServletException(e);
        }
    }

    /**
     * @return the Tiles definitions factory, or null when no definitions are configured
     */
    public DefinitionsFactory getDefinitionsFactory() {
        return m_definitionsFactory;
    }

    /**
     * A forward whose path names a definition goes on with the definition's page;
     * any other forward is processed as by {@link WpRequestProcessor}.
     */
    protected void processForwardConfig(HttpServletRequest request, HttpServletResponse response, ForwardConfig forward)
            throws IOException, ServletException {
        if (forward != null && processTilesDefinition(forward.getPath(), request, response)) {
            if (forward instanceof StrutsActionForward && ((StrutsActionForward) forward).getRemoveOnModeChange()) {
                request.setAttribute("RemoveOnModeChange", "true");
            }
            return;
        }
        super.processForwardConfig(request, response, forward);
    }

    /**
     * The <code>forward</code> attribute of an action mapping may name a definition too.
     */
    protected void internalModuleRelativeForward(String uri, HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
        if (!processTilesDefinition(uri, request, response)) {
            super.internalModuleRelativeForward(uri, request, response);
        }
    }

    /**
     * If the name is a definition with a page, sets the request attribute
     * <code>spf_TilesDefinition</code> and forwards to the page. While a view command
     * is being rendered (the page is included at once), the definition's component
     * context is set up and its controller run first, as the Tiles view command does.
     *
     * @return whether the name was a definition
     */
    private boolean processTilesDefinition(String name, HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
        if (m_definitionsFactory == null || name == null) {
            return false;
        }
        ComponentDefinition definition = null;
        try {
            definition = m_definitionsFactory.getDefinition(name, request, getServletContext());
        } catch (DefinitionsFactoryException e) {
            log.debug("'" + name + "' is not a Tiles definition: " + e.getMessage());
        }
        if (definition == null || definition.getPath() == null) {
            return false;
        }
        log.debug("forward to Tiles definition " + name + " with page " + definition.getPath());
        request.setAttribute(TILES_DEFINITION, name);

        if (request.getAttribute("spf_StrutsViewAction") != null) {
            ComponentContext context = ComponentContext.getContext(request);
            if (context == null) {
                context = new ComponentContext(definition.getAttributes());
                ComponentContext.setContext(context, request);
            } else {
                context.addMissing(definition.getAttributes());
            }
            Controller controller = null;
            try {
                controller = definition.getOrCreateController();
            } catch (InstantiationException e) {
                throw new ServletException(e);
            }
            if (controller != null) {
                controller.perform(context, request, response, getServletContext());
            }
        }
        super.doForward(definition.getPath(), request, response);
        return true;
    }
}
