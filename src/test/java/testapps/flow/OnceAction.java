/*
 * One-shot action: because it implements IStrutsSingleAction, the view it forwards to is shown for
 * one render only, after which FlowTest expects the welcome page again.
 */
package testapps.flow;

import com.ibm.portal.struts.action.IStrutsSingleAction;
import com.ibm.portal.struts.action.StrutsAction;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * A one-shot action: its view is shown once.
 */
public class OnceAction extends StrutsAction implements IStrutsSingleAction {

    public ActionForward execute(ActionMapping mapping, ActionForm form, ActionRequest request,
            ActionResponse response) throws Exception {
        // Runs the base StrutsAction's execute, then ignores its result and always answers with
        // the "next" forward.
        super.execute(mapping, form, request, response);
        return mapping.findForward("next");
    }
}
