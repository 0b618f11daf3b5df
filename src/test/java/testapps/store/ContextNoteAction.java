package testapps.store;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import com.ibm.portal.struts.action.IStrutsPrepareRender;

/**
 * A render-time action that keeps the request parameter {@code note} as an attribute of its
 * servlet context and shows the note the context holds.
 */
public class ContextNoteAction extends Action implements IStrutsPrepareRender
{
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
        HttpServletResponse response) throws Exception
    {
        ServletContext context = getServlet().getServletContext();
        if (request.getParameter("note") != null)
        {
            context.setAttribute("note", request.getParameter("note"));
        }
        request.setAttribute("contextNote", String.valueOf(context.getAttribute("note")));
        return mapping.findForward("show");
    }
}
