package com.ibm.portal.struts.plugins;

import com.ibm.portal.struts.common.ModuleContext;

import org.apache.struts.action.ActionServlet;
import org.apache.struts.config.ModuleConfig;

/**
 * Objects that Struts plug-ins register for one module. A plug-in registers an object as a
 * servlet-context attribute named key + module prefix, e.g. with
 * <code>new ModuleContext(servlet, config).storeObject(key, object)</code>.
 */
public class PluginConfig
{
    /**
     * @return the object a plug-in of the module registered under the key, or null
     */
    public static Object getPluginObject(ActionServlet servlet, ModuleConfig config, String key)
    {
        return new ModuleContext(servlet, config).getObject(key);
    }
}
