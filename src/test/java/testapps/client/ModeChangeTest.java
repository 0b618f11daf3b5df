package testapps.client;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import portal.standin.PortalRun;

/**
 * A StrutsActionForward with removeOnModeChange is dropped when the portlet mode changes.
 */
public class ModeChangeTest
{
    @Test
    public void viewOfARemoveOnModeChangeForwardIsGoneAfterSwitchingModeAndBack() throws Exception
    {
        String out = PortalRun.run("src/test/resources/apps/modeapp",
            "action spf_ActionName=spf_ActionListener spf_strutsAction=/leave.do", "render --mode=edit",
            "render --mode=view");
        // The first render follows the action and shows /gone.jsp, while both later renders show
        // /index.jsp, the module's welcome page for each mode.
        assertEquals("[render Mode view normal]\n[include /gone.jsp]\n[render Mode edit normal]\n"
            + "[include /index.jsp]\n[render Mode view normal]\n[include /index.jsp]\n", out);
    }
}
