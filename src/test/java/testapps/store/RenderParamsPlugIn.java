/*
 * Struts plug-in that, at module init, stores a RenderParamsCommandManagerFactory under the
 * command manager factory key, so this portlet keeps its views in render parameters, as
 * ViewStoreTest sees from the view parameter.
 */
package testapps.store;

import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.PlugIn;
import org.apache.struts.config.ModuleConfig;

import com.ibm.portal.struts.plugins.PluginServletContext;
import com.ibm.wps.standard.struts.command.RenderParamsCommandManagerFactory;

/**
 * Registers the render parameters store as the portlet's command manager factory.
 */
public class RenderParamsPlugIn implements PlugIn
{
    public void init(ActionServlet servlet, ModuleConfig config)
    {
        PluginServletContext.storePluginObject(servlet, "wps_struts_plugin_CommandManagerFactory",
            new RenderParamsCommandManagerFactory());
    }

    /**
     * The factory was stored with the servlet, so there is nothing to release here.
     */
    public void destroy()
    {
    }
}
