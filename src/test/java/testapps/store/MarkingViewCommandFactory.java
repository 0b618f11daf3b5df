package testapps.store;

import javax.portlet.PortletRequest;

import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.PlugIn;
import org.apache.struts.config.ModuleConfig;

import com.ibm.portal.struts.command.StrutsViewCommand;
import com.ibm.portal.struts.command.ViewCommandExecutionContext;
import com.ibm.portal.struts.common.ModuleContext;
import com.ibm.portal.struts.plugins.ViewCommandFactory;

/**
 * A module's own view command factory, registered by itself as the module's plug-in; it marks the
 * request with the paths it made views for.
 */
public class MarkingViewCommandFactory extends ViewCommandFactory implements PlugIn
{
    public StrutsViewCommand createCommand(String uri, PortletRequest request, ViewCommandExecutionContext context)
    {
        request.setAttribute("viewMadeBy", "MarkingViewCommandFactory " + uri);
        return super.createCommand(uri, request, context);
    }

    public void init(ActionServlet servlet, ModuleConfig config)
    {
        new ModuleContext(servlet, config).storeObject("wps_struts_plugin_ViewCommandFactory", this);
    }

    public void destroy()
    {
    }
}
