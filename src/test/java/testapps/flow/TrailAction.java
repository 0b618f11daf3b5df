package testapps.flow;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/**
 * Adds its path to the form's {@code trail}; goes on to its {@code next} forward, or to
 * {@code done} when the trail has as many actions as the form's {@code links}.
 */
public class TrailAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        DynaActionForm bean = (DynaActionForm) form;
        String trail = bean.get("trail") + mapping.getPath();
        bean.set("trail", trail);
        int links = trail.split("/").length - 1;
        return mapping.findForward(links == ((Integer) bean.get("links")).intValue() ? "done" : "next");
    }
}
