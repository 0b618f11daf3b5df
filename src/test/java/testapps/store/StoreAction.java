/*
 * Render-time action for ViewStoreTest: it gets the portlet request from the javax.portlet.request
 * attribute, the name the portlet API uses for the portlet request inside an included servlet. It
 * writes the portlet session's attribute names and the request's parameter names into viewKeptIn,
 * which shows which store holds the saved view.
 */
package testapps.store;

import java.util.Collections;
import java.util.TreeSet;

import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import com.ibm.portal.struts.action.IStrutsPrepareRender;

/**
 * A render-time action that shows where its view is kept: the portlet session's attribute names
 * (portlet scope) and the render parameter names.
 */
public class StoreAction extends Action implements IStrutsPrepareRender
{
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
        HttpServletResponse response) throws Exception
    {
        PortletRequest portletRequest = (PortletRequest) request.getAttribute("javax.portlet.request");
        PortletSession session = portletRequest.getPortletSession();
        // Without a scope argument, getAttributeNames lists portlet-scope names only. The TreeSet
        // sorts them, so the printed order does not depend on the enumeration order and the tests
        // can compare exact strings.
        request.setAttribute("viewKeptIn", "session " + new TreeSet(Collections.list(session.getAttributeNames()))
            + " parameters " + new TreeSet(Collections.list(portletRequest.getParameterNames())));
        return mapping.findForward("show");
    }
}
