/*
 * Action of viewapp's fail mapping: the throw parameter picks one of three exceptions for
 * DispatchAndErrorTest to check, and without it the request's code and text go to sendError.
 */
package testapps.views;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.servlet.ServletException;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import com.ibm.portal.struts.action.StrutsAction;
import com.ibm.portal.struts.portlet.StrutsException;

/** Fails as the request asks: {@code throw=handled|struts|servlet}, else sendError with code and text. */
public class FailAction extends StrutsAction {

    public ActionForward execute(ActionMapping mapping, ActionForm form, ActionRequest request,
            ActionResponse response) throws Exception {
        if ("handled".equals(request.getParameter("throw"))) {
            throw new IllegalStateException("handled");
        }
        if ("struts".equals(request.getParameter("throw"))) {
            throw new StrutsException("unhandled");
        }
        if ("servlet".equals(request.getParameter("throw"))) {
            throw new ServletException("no root cause");
        }
        // A missing or non-numeric code makes parseInt throw NumberFormatException before
        // sendError runs.
        sendError(request, Integer.parseInt(request.getParameter("code")), request.getParameter("text"));
        // No forward is returned; the test expects the error view, not a page, after sendError.
        return null;
    }
}
