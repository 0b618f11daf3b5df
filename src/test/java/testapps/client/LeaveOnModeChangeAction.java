/*
 * Struts action that returns the framework's StrutsActionForward instead of a plain ActionForward,
 * so it can set the mode-change flag on the forward.
 */
package testapps.client;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import com.ibm.portal.struts.action.StrutsActionForward;

/**
 * Forwards to a page whose view is dropped when the portlet mode changes.
 */
public class LeaveOnModeChangeAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        // The forward is returned with the flag set, so a view reached through it is not kept once
        // the portlet mode changes.
        StrutsActionForward forward = new StrutsActionForward("/gone.jsp");
        forward.setRemoveOnModeChange(true);
        return forward;
    }
}
