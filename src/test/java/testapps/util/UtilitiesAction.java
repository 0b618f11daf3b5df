package testapps.util;

import java.io.InputStream;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;
import javax.servlet.Filter;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.tagext.Tag;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;

import com.ibm.portal.struts.action.IStrutsPrepareRender;
import com.ibm.wps.standard.struts.util.WpsStrutsUtil;

/**
 * A render-time action: at every render it does what its path names and exposes the result as
 * request attributes of /page.jsp. Where the feature belongs to a page (filter, tag), it plays the
 * servlet container that includes the page.
 */
public class UtilitiesAction extends Action implements IStrutsPrepareRender {

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        String path = mapping.getPath();
        ServletContext context = getServlet().getServletContext();
        if (path.equals("/filter")) {
            request.setAttribute("colour", request.getParameter("colour"));
            // the page's request as a container gives it, without the portlet request, through the
            // filter web.xml registers
            Filter filter = (Filter) named(context.getResourceAsStream("/WEB-INF/web.xml"),
                    "<filter-class>(.*)</filter-class>");
            filter.init(new MockFilterConfig(context, "spf"));
            MockFilterChain chain = new MockFilterChain();
            filter.doFilter(new MockHttpServletRequest(context), new MockHttpServletResponse(), chain);
            PortletRequest portletRequest = (PortletRequest) chain.getRequest().getAttribute("javax.portlet.request");
            request.setAttribute("pageSees", portletRequest == null ? "nothing"
                    : "colour " + portletRequest.getAttribute("colour"));
        } else if (path.equals("/dump")) {
            PortletSession session = ((PortletRequest) request).getPortletSession();
            session.setAttribute("item", request.getParameter("item"), PortletSession.APPLICATION_SCOPE);
            session.setAttribute("bytes", request.getParameter("item").getBytes("UTF-8"), PortletSession.PORTLET_SCOPE);
            // a page of this (portlet) request writing into the render, with the tag that
            // <spf-util:dumpSession/> names: the container finds its class in the descriptor
            MockPageContext page = new MockPageContext(context, request, response);
            Tag tag = (Tag) named(getClass().getResourceAsStream("/META-INF/struts-portlet-util.tld"),
                    "<name>dumpSession</name>\\s*<tag-class>(.*)</tag-class>");
            tag.setPageContext(page);
            tag.doStartTag();
            tag.doEndTag();
            page.getOut().flush();
        } else if (path.equals("/version")) {
            request.setAttribute("strutsVersion", WpsStrutsUtil.getStrutsVersion());
            request.setAttribute("frameworkVersion", WpsStrutsUtil.getStrutsPortletFrameworkVersion());
        } else if (path.equals("/group")) {
            String[] roles = request.getParameter("roles").split(",");
            request.setAttribute("inGroup", Boolean.valueOf(WpsStrutsUtil.isUserInGroup(roles, request)));
        }
        return mapping.findForward("page");
    }

    /** A new instance of the class that the pattern's group finds in the descriptor. */
    private static Object named(InputStream descriptor, String pattern) throws Exception {
        Matcher matcher = Pattern.compile(pattern).matcher(new Scanner(descriptor, "UTF-8").useDelimiter("\\A").next());
        matcher.find();
        return Class.forName(matcher.group(1)).newInstance();
    }
}
