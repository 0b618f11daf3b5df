/*
 * Struts action that trims surrounding whitespace from the submitted name in place on the form
 * bean and then returns the mapping's forward named success.
 */
package example;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import com.ibm.portal.struts.action.StrutsAction;

/**
 * The example's action: takes the validated form and shows the result page.
 */
public class SubmitAction extends StrutsAction {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
            ActionRequest request, ActionResponse response) throws Exception {
        SubmitForm submitForm = (SubmitForm) form;
        // trim is called on the name directly, so a null name would throw here;
        // SubmitForm.validate reports null and blank names as errors.
        submitForm.setName(submitForm.getName().trim());
        return mapping.findForward("success");
    }
}
