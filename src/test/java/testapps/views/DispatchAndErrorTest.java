/*
 * Checks dispatch and error views of the viewapp application. Each test passes request lines to
 * PortalRun.run and compares the whole text it returns, so every render header, include line and
 * error block must appear in order. FailAction and PickAction supply what the lines trigger. The
 * edit-mode request expects FormatterPlugIn's line instead of the default error markup.
 */
package testapps.views;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import portal.standin.PortalRun;

/**
 * Dispatch to a method, error views; run through the stand-in portal on the
 * viewapp application.
 */
public class DispatchAndErrorTest
{
    private static final String APP = "src/test/resources/apps/viewapp";

    private static final String ACTION = "action spf_ActionName=spf_ActionListener spf_strutsAction=";

    private static final String VIEW = "[render Views view normal]\n";

    @Test
    public void dispatchCallsTheNamedHandlerAndAMissingOneGivesTheErrorView() throws Exception
    {
        // green names no handler of PickAction, so the third request gets the 500 view in place of
        // an include.
        String out = PortalRun.run(APP, ACTION + "/pick.do method=red", ACTION + "/pick.do method=blue",
            ACTION + "/pick.do method=green");
        assertEquals(VIEW + "[include /red.jsp]\n" + VIEW + "[include /blue.jsp]\n" + VIEW
            + "<div class=\"portlet-msg-error\">Error 500: Action[/pick] does not contain method named green</div>\n",
            out);
    }

    @Test
    public void sendErrorShowsTheDefaultOrThePlugInFormatterView() throws Exception
    {
        // replace turns the prefix into "action --mode=edit spf_ActionName=...". The quotes keep
        // the blanks of the first text in one token.
        String out = PortalRun.run(APP, ACTION + "/fail.do code=404 \"text=No <such> page\"",
            ACTION.replace("action", "action --mode=edit") + "/fail.do code=403 text=Forbidden");
        assertEquals(VIEW + "<div class=\"portlet-msg-error\">Error 404: No &lt;such&gt; page</div>\n"
            + "[render Views edit normal]\nplug-in error 403 Forbidden\n", out);
    }

    @Test
    public void exceptionShowsItsHandlersPageOrWithoutOneA500View() throws Exception
    {
        // The servlet exception ends the third request before a render, so its error line follows
        // no render header.
        String out = PortalRun.run(APP, ACTION + "/fail.do throw=handled", ACTION + "/fail.do throw=struts",
            ACTION + "/fail.do throw=servlet");
        assertEquals(VIEW + "[include /handled.jsp]\n  org.apache.struts.action.ERROR = [error.handled:error.handled]\n"
            + VIEW + "<div class=\"portlet-msg-error\">Error 500: Unhandled Exception:"
            + "com.ibm.portal.struts.portlet.StrutsException: unhandled</div>\n"
            // an exception without a root cause reaches the portal as itself
            + "[error action Views: javax.portlet.PortletException; caused by javax.servlet.ServletException: no root cause]\n",
            out);
    }
}
