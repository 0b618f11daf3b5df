/*
 * Render-time action that runs at every render because it implements IStrutsPrepareRender; it
 * counts its runs in the HTTP session and writes "run N" into the DynaActionForm's trail, so
 * successive renders show run 1, run 2 and so on.
 */
package testapps.flow;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

import com.ibm.portal.struts.action.IStrutsPrepareRender;

/**
 * A render-time action: counts its runs in the session and shows the count as the form's trail.
 */
public class PrepareAction extends Action implements IStrutsPrepareRender {

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        Integer runs = (Integer) request.getSession().getAttribute("runs");
        // A missing attribute starts the count at 1; otherwise the stored count goes up by one and
        // is written back, so it lasts across requests of the session.
        runs = new Integer(runs == null ? 1 : runs.intValue() + 1);
        request.getSession().setAttribute("runs", runs);
        ((DynaActionForm) form).set("trail", "run " + runs);
        return mapping.findForward("next");
    }
}
