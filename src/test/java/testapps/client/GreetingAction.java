/*
 * Struts action that also implements IStrutsPrepareRender. Its execute reads the 'greeting'
 * message from the module's resources in the request's Struts locale, stores it as a request
 * attribute and forwards to /hello.jsp.
 */
package testapps.client;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import com.ibm.portal.struts.action.IStrutsPrepareRender;

/**
 * At every render, hands the page the greeting in Struts' locale.
 */
public class GreetingAction extends Action implements IStrutsPrepareRender {

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        request.setAttribute("greeting", getResources(request).getMessage(getLocale(request), "greeting"));
        return new ActionForward("/hello.jsp");
    }
}
