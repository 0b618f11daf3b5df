/*
 * Struts plug-in that on init stores itself through ModuleContext under the module's
 * error-formatter key. formatError then writes one line with the error's code and text, which
 * DispatchAndErrorTest expects for the edit-mode 403 request.
 */
package testapps.views;

import java.io.IOException;

import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.PlugIn;
import org.apache.struts.config.ModuleConfig;

import com.ibm.portal.struts.command.ViewCommandExecutionContext;
import com.ibm.portal.struts.common.ModuleContext;
import com.ibm.portal.struts.plugins.IErrorResponseFormatter;
import com.ibm.portal.struts.portlet.ErrorResponseInfo;

/** Registers its module's error formatter, which prints the error in its own words. */
public class FormatterPlugIn implements PlugIn, IErrorResponseFormatter {

    public void init(ActionServlet servlet, ModuleConfig config) {
        new ModuleContext(servlet, config).storeObject("wps_struts_plugin_ErrorResponseFormatter", this);
    }

    public void destroy() {
    }

    /**
     * The text is written as given, without the escaping the default error view applies (that view
     * turned <such> into &lt;such&gt;).
     */
    public void formatError(ErrorResponseInfo errorInfo, RenderRequest request, RenderResponse response,
            ViewCommandExecutionContext context) {
        try {
            response.getWriter().println("plug-in error " + errorInfo.getErrorCode() + " " + errorInfo.getErrorText());
        } catch (IOException e) {
            // formatError declares no checked exception, so a writer failure is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
