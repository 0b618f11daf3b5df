/*
 * Registers a new MapCommandManagerFactory in the action servlet's plugin object store when Struts
 * initializes the plugin, and removes it on destroy. init keeps the servlet reference that destroy
 * later uses, so init must run first.
 */
package com.ibm.wps.standard.struts.plugins;

import com.ibm.portal.struts.plugins.PluginServletContext;
import com.ibm.wps.standard.struts.command.MapCommandManagerFactory;

import javax.servlet.ServletException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.PlugIn;
import org.apache.struts.config.ModuleConfig;

/**
 * Plugin that is the factory for the CommandManager's.
 */
public final class MapCommandManagerFactoryPlugin implements PlugIn {

    private static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5724-B88, (C) Copyright IBM Corp. 2002 - All Rights reserved.";

    private ModuleConfig m_moduleConfig = null;
    /**
     * Set by init and read by destroy to reach the store holding the factory.
     */
    private ActionServlet m_actionServlet = null;
        
    private static Log m_log = LogFactory.getLog(MapCommandManagerFactoryPlugin.class);

    /**
     * Finalize the plugin
     */
    @Override
    public void destroy() {

        m_log.info("Finalizing MapCommandManagerFactory plug in");

        // This removal needs the servlet set by init, so it must come before the references are
        // cleared below; the key must match the one used in init.
        PluginServletContext.removePluginObject(m_actionServlet,
                "wps_struts_plugin_CommandManagerFactory");

        m_moduleConfig = null;
        m_actionServlet = null;
    }

    /**
     * initialize the plugin 
     * @param p_servlet servlet to initialize with
     * @param p_config config to initialize with
     */
    @Override
    public void init(ActionServlet p_servlet, ModuleConfig p_config) throws ServletException {

        m_log.info("Initializing MapCommandManagerFactory");

        m_moduleConfig = p_config;
        m_actionServlet = p_servlet;

        // Each init call stores a fresh factory under the key that destroy removes.
        PluginServletContext.storePluginObject(m_actionServlet,
                "wps_struts_plugin_CommandManagerFactory",
                new MapCommandManagerFactory());
    }
}
