/*
 * DispatchAction whose red and blue handlers return the forwards of the same name.
 * DispatchAndErrorTest expects a method value naming neither, such as green, to give the 500 error
 * view.
 */
package testapps.views;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import com.ibm.portal.struts.action.DispatchAction;

/** Dispatches to the handler the request's {@code method} parameter names. */
public class PickAction extends DispatchAction {

    public ActionForward red(ActionMapping mapping, ActionForm form, ActionRequest request,
            ActionResponse response) {
        return mapping.findForward("red");
    }

    public ActionForward blue(ActionMapping mapping, ActionForm form, ActionRequest request,
            ActionResponse response) {
        return mapping.findForward("blue");
    }
}
