package testapps.views;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import com.ibm.portal.struts.action.StrutsAction;

/** Forwards to the page or URL the request's {@code url} parameter names. */
public class ShowAction extends StrutsAction {

    public ActionForward execute(ActionMapping mapping, ActionForm form, ActionRequest request,
            ActionResponse response) {
        return new ActionForward(request.getParameter("url"));
    }
}
