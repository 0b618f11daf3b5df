/*
 * Each test shows a view through /show.do, renders again, and reads viewKeptIn to see which store
 * holds the view: the session by default, a map kept in the session when a plug-in or an
 * init-param sets it up, or render parameters when RenderParamsPlugIn registers them. The
 * applications differ only in configuration, so each check looks for a substring of the output.
 */
package testapps.store;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import portal.standin.PortalRun;

/**
 * Where the views are kept. StoreAction, a render-time action, shows the portlet
 * session's attribute names and the render parameter names of the render that shows its view.
 */
public class ViewStoreTest
{
    private static final String SHOW = "action spf_ActionName=spf_ActionListener spf_strutsAction=/show.do";

    /**
     * This is an action followed by a plain render; the tests read the viewKeptIn that the render
     * prints.
     */
    private static String showTwice(String app) throws Exception
    {
        return PortalRun.run("src/test/resources/apps/" + app, SHOW, "render");
    }

    @Test
    public void sessionStoreByDefaultAndAModulesOwnViewCommandFactory() throws Exception
    {
        // After the edit render with parameter x=1, the view-mode render must bring back the view
        // saved before the mode change.
        String out = PortalRun.run("src/test/resources/apps/storesession", SHOW, "render --mode=edit x=1",
            "render --mode=view");
        // After the round trip, the session holds the previous mode and one spf_ViewCommand entry
        // per mode, and the only render parameter left is x; the edit page comes from the module's
        // own MarkingViewCommandFactory.
        assertTrue(out, out.contains("[render Store view normal]\n[include /shown.jsp]\n"
            + "  viewKeptIn = session [spf_ViewCommand.view] parameters [spf_ActionName, spf_strutsAction]\n"
            + "[render Store edit normal]\n[include /edit/index.jsp]\n"
            + "  viewMadeBy = MarkingViewCommandFactory /edit/index.jsp\n"
            + "[render Store view normal]\n[include /shown.jsp]\n"
            + "  viewKeptIn = session [spf_PreviousMode, spf_ViewCommand.edit, spf_ViewCommand.view] parameters [x]\n"));
    }

    @Test
    public void mapStoreFromAStrutsPlugIn() throws Exception
    {
        String out = showTwice("storemap");
        // The map store keeps all commands under one session attribute rather than one per mode.
        assertTrue(out, out.contains("[include /shown.jsp]\n  viewKeptIn = session "
            + "[spf_MapCommandManagerFactory.commands, spf_PreviousMode] parameters [spf_ActionName, spf_strutsAction]\n"));
    }

    @Test
    public void mapStoreFromTheCommandManagerPluginInitParamAndDestroyCompletes() throws Exception
    {
        String out = showTwice("storemapparam");
        assertTrue(out, out.contains("[include /shown.jsp]\n  viewKeptIn = session "
            + "[spf_MapCommandManagerFactory.commands, spf_PreviousMode] parameters [spf_ActionName, spf_strutsAction]\n"));
        // No "[error" marker shows that destroying the module with this store ran without failure.
        assertFalse(out, out.contains("[error"));
    }

    @Test
    public void renderParamsStoreRegisteredByAPlugInKeepsTheViewInRenderParameters() throws Exception
    {
        String out = showTwice("storeparams");
        // Here the view is carried in the render parameter view, and the session holds only the
        // previous mode.
        assertTrue(out, out.contains("[include /shown.jsp]\n  CommandClass = com.ibm.portal.struts.command.StrutsViewActionCommand\n"
            + "  viewKeptIn = session [spf_PreviousMode] parameters [spf_ActionName, spf_strutsAction, view]\n"));
        // a view parameter that is not a map signed here, such as a plain value, gives way to the
        // view that the render URL's action makes
        out = PortalRun.run("src/test/resources/apps/storeparams", "render view=/shown.jsp spf_strutsAction=/show.do");
        assertTrue(out, out.contains("[include /shown.jsp]\n  CommandClass = com.ibm.portal.struts.command.StrutsViewActionCommand\n"));
    }
}
