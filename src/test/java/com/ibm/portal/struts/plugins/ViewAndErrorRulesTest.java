/*
 * Checks two framework rules by calling the classes directly, with no portal run. The first rule
 * is which view command the factory picks for a path. The second is how the default error
 * formatter writes an error. The first test builds a view execution context over mock servlet and
 * portlet contexts and puts an action servlet on the request before it asks the factory. The
 * second feeds two errors to one formatter and reads the single response body that both of them
 * append to.
 */
package com.ibm.portal.struts.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.springframework.mock.web.MockServletContext;
import org.springframework.mock.web.portlet.MockPortletConfig;
import org.springframework.mock.web.portlet.MockPortletContext;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;

import com.ibm.portal.struts.command.StrutsViewCommand;
import com.ibm.portal.struts.command.StrutsViewJspCommand;
import com.ibm.portal.struts.command.StrutsViewStaticCommand;
import com.ibm.portal.struts.command.ViewCommandExecutionContext;
import com.ibm.portal.struts.common.ModuleContext;
import com.ibm.portal.struts.portlet.ErrorResponseInfo;
import com.ibm.portal.struts.portlet.WpActionServlet;
import com.ibm.wps.standard.struts.util.WpsStrutsUtil;

/**
 * The view command chosen for a path that no stand-in portal test takes (a JSP with a query, an
 * https URL even to a JSP), and the default error view's escaping.
 */
public class ViewAndErrorRulesTest
{
    @Test
    public void jspKeepsItsQueryApartAndAnHttpsUrlIsStaticContent()
    {
        MockRenderRequest request = new MockRenderRequest();
        MockServletContext servletContext = new MockServletContext();
        ViewCommandExecutionContext context =
            new ViewCommandExecutionContext(new MockPortletContext(), new ModuleContext(servletContext, ""), servletContext);
        WpsStrutsUtil.setWpActionServlet(request, new WpActionServlet(servletContext, null, new MockPortletConfig(), null));
        ViewCommandFactory factory = new ViewCommandFactory();

        // The query after '?' is split off: getUri gives '/page.jsp' and getQueryString gives
        // 'x=1&y=2', both read back with the same request.
        StrutsViewCommand command = factory.createCommand("/page.jsp?x=1&y=2", request, context);
        assertTrue(command.getClass().getName(), command instanceof StrutsViewJspCommand);
        assertEquals("/page.jsp", ((StrutsViewJspCommand) command).getUri(request));
        assertEquals("x=1&y=2", ((StrutsViewJspCommand) command).getQueryString(request));

        // The scheme is in upper case, so it is matched without regard to case, and an absolute
        // https URL counts as static content even though it ends in .jsp.
        command = factory.createCommand("HTTPS://example.org/news.jsp", request, context);
        assertTrue(command.getClass().getName(), command instanceof StrutsViewStaticCommand);
    }

    @Test
    public void defaultErrorViewEscapesTheTextAndLeavesOutAMissingOne() throws Exception
    {
        MockRenderResponse response = new MockRenderResponse();
        DefaultErrorResponseFormatter formatter = new DefaultErrorResponseFormatter();
        formatter.formatError(new ErrorResponseInfo(400, "<a href=\"x\">Tom & Jerry's</a>"), new MockRenderRequest(),
            response, null);
        formatter.formatError(new ErrorResponseInfo(503, null), new MockRenderRequest(), response, null);
        // Both calls write to one response, so the body holds two div lines. In the 400 line, <,
        // >, ", & and ' become entities. The 503 line ends right after the status code because its
        // text is null.
        assertEquals("<div class=\"portlet-msg-error\">Error 400: &lt;a href=&quot;x&quot;&gt;Tom &amp; Jerry&#39;s&lt;/a&gt;"
            + "</div>\n<div class=\"portlet-msg-error\">Error 503</div>\n", response.getContentAsString());
    }
}
