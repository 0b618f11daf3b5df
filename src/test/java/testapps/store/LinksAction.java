/*
 * Render-time action for PageUrlsTest: at each render it calls PortletApiUtils the way page code
 * would, stores every URL or name it gets as a request attribute that /links.jsp prints, and
 * forwards to "show". Before that, the render parameter step can pick one extra call: a new view
 * command, a forward to an action, or a tile include through a mock page context.
 */
package testapps.store;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.mock.web.MockPageContext;

import com.ibm.portal.struts.action.IStrutsPrepareRender;
import com.ibm.portal.struts.common.PortletApiUtils;
import com.ibm.portal.struts.common.PortletURIAttributes;

/**
 * A render-time action that uses PortletApiUtils as page code would and shows the results as
 * request attributes; the render parameter {@code step} makes it create a command, forward or
 * include a tile.
 */
public class LinksAction extends Action implements IStrutsPrepareRender
{
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
        HttpServletResponse response) throws Exception
    {
        PortletApiUtils utils = PortletApiUtils.getUtilsInstance();
        // Spring's MockPageContext stands in for the JSP page; include is overridden to print a
        // marker, so the test can see where a tile include lands in the output.
        PageContext page = new MockPageContext(getServlet().getServletContext(), request, response)
        {
            public void include(String path) throws IOException
            {
                // what a JSP container's page context does: include the page into the response
                getResponse().getWriter().println("[page include " + path + "]");
            }
        };
        String step = request.getParameter("step");
        // At most one branch runs per render; a missing or unknown step goes straight to the URL
        // attributes.
        if ("command".equals(step))
        {
            // The command makes /other.jsp the saved view, which PageUrlsTest sees from the next
            // render on, not in this one.
            utils.createCommand("/other.jsp", request);
        }
        else if ("forward".equals(step))
        {
            // PageUrlsTest shows /target.jsp included inline once with x=2, while the current view
            // stays.
            utils.forward("/target.do?x=2", request);
        }
        else if ("tile".equals(step))
        {
            utils.includeTile("/other.jsp", page);
        }
        // String.valueOf prints a null result as "null" instead of failing when the attribute is
        // set.
        request.setAttribute("actionUrl",
            String.valueOf(utils.createPortletURIWithStrutsURL(request, request.getContextPath() + "/target.do?x=1", 0)));
        PortletURIAttributes attributes = new PortletURIAttributes();
        // These attributes ask for a maximized window and edit mode; the test sees them in the URL
        // ahead of the Struts parameters.
        attributes.setWindowState("maximized");
        attributes.setPortletMode("edit");
        request.setAttribute("maxEditUrl", String.valueOf(utils.createPortletURIWithStrutsURL(request, "/target.do", attributes)));
        request.setAttribute("namespaced", utils.encodeNamespace("field", request));
        request.setAttribute("beanName", utils.getEncodedBeanName("targetForm", request));
        // The mapping path has no .do, and the test expects the result /pageurls/target.do?x=1.
        request.setAttribute("mappingUrl", utils.getActionMappingURL("/target?x=1", page));
        request.setAttribute("encodedAction", utils.encodeAction(request.getContextPath() + "/target.do?x=1", request));
        return mapping.findForward("show");
    }
}
