package testapps.flow;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import portal.standin.PortalRun;

/**
 * Direct links to pages, action chaining, render-time actions and one-shot views;
 * run through the stand-in portal on the test application chainapp (portlet Flow allows 3
 * chained actions, portlet Default the default).
 */
public class FlowTest
{
    private static final String APP = "src/test/resources/apps/chainapp";

    private static final String ACTION = "action spf_ActionName=spf_ActionListener spf_strutsAction=";

    private static final String RENDER = "[render Flow view normal]\n";

    private static final String TRAIL = "  trail = org.apache.struts.action.DynaActionForm {";

    /**
     * The error the portal renders instead of the view when a chain of forwards passes the
     * portlet's limit.
     */
    private static final String ERROR_500 = "<div class=\"portlet-msg-error\">Error 500: Unhandled Exception:"
        + "com.ibm.portal.struts.portlet.MaxChainingExceededException: The maximum number of chained actions"
        + " was exceeded</div>\n";

    @Test
    public void linkToAPageShowsItFromAnActionOrARenderParameter() throws Exception
    {
        assertEquals(RENDER + "[include /page.jsp]\n", PortalRun.run(APP, ACTION + "/page.jsp"));
        // The same page comes up whether the path arrives as an action parameter or only as a
        // render parameter.
        assertEquals(RENDER + "[include /page.jsp]\n", PortalRun.run(APP, "render spf_strutsAction=/page.jsp"));
    }

    @Test
    public void renderParameterIsUsedOnlyForAnExistingFileAndNoSavedView() throws Exception
    {
        // A render parameter that names a page that does not exist is ignored, and the welcome
        // page /index.jsp is shown.
        assertEquals(RENDER + "[include /index.jsp]\n", PortalRun.run(APP, "render spf_strutsAction=/missing.jsp"));
        // Once an action has saved /page.jsp as the view, a later render parameter naming
        // /index.jsp does not replace it.
        assertEquals(RENDER + "[include /page.jsp]\n" + RENDER + "[include /page.jsp]\n",
            PortalRun.run(APP, ACTION + "/page.jsp", "render spf_strutsAction=/index.jsp"));
    }

    @Test
    public void forwardToAnActionChainsAndTooManyLinksShowTheErrorView() throws Exception
    {
        // links=3 runs /loop three times, which is within Flow's limit of 3, and the trail
        // "/loop/loop/loop" splits on "/" into 4 parts, so TrailAction counts 3 links and takes
        // "done"; links=4 needs a fourth link and gets the error.
        String out = PortalRun.run(APP, ACTION + "/first.do", ACTION + "/loop.do links=3", ACTION + "/loop.do links=4");
        assertEquals(RENDER + "[include /page.jsp]\n" + TRAIL + "links=0, trail=/first/second}\n"
            + RENDER + "[include /page.jsp]\n" + TRAIL + "links=3, trail=/loop/loop/loop}\n"
            + RENDER + ERROR_500, out);
    }

    @Test
    public void withoutThePreferenceThirtyChainedActionsAreAllowed() throws Exception
    {
        // Default sets no chaining preference: 30 loops still render, and the 31st link exceeds
        // the limit.
        String out = PortalRun.run(APP, "action @Default spf_ActionName=spf_ActionListener spf_strutsAction=/loop.do links=30",
            "action @Default spf_ActionName=spf_ActionListener spf_strutsAction=/loop.do links=31");
        // The split leaves an empty string before the first header, so two renders give 3
        // elements.
        String[] renders = out.split("\\[render Default view normal\\]\n");
        assertEquals(3, renders.length);
        // new String(new char[30]) is 30 NUL characters, and replacing each with "/loop" builds
        // the 30-step trail.
        assertEquals("[include /page.jsp]\n" + TRAIL + "links=30, trail=" + new String(new char[30]).replace("\0", "/loop")
            + "}\n", renders[1]);
        assertEquals(ERROR_500, renders[2]);
    }

    @Test
    public void renderTimeActionRunsAtEveryRenderAndItsForwardIsIncluded() throws Exception
    {
        // The render-time action runs at both renders, so its session counter reads 1 and then 2.
        String out = PortalRun.run(APP, ACTION + "/prepare.do", "render");
        assertEquals(RENDER + "[include /page.jsp]\n" + TRAIL + "links=0, trail=run 1}\n"
            + RENDER + "[include /page.jsp]\n" + TRAIL + "links=0, trail=run 2}\n", out);
    }

    @Test
    public void oneShotViewIsShownOnceThenTheWelcomePageIsBack() throws Exception
    {
        // The one-shot view follows its action once, and the next plain render returns to
        // /index.jsp.
        assertEquals(RENDER + "[include /index.jsp]\n" + RENDER + "[include /once.jsp]\n" + RENDER + "[include /index.jsp]\n",
            PortalRun.run(APP, "render", ACTION + "/once.do", "render"));
    }

    @Test
    public void oneShotViewAlsoGoesWhenItIsTheFirstViewOfTheSession() throws Exception
    {
        assertEquals(RENDER + "[include /once.jsp]\n" + RENDER + "[include /index.jsp]\n",
            PortalRun.run(APP, ACTION + "/once.do", "render"));
    }
}
