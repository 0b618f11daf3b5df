/*
 * Runs the pageurls application and checks the attributes that LinksAction sets during a render.
 * The first test reads the action URL back out of the render and sends its parameters as a new
 * action, which shows that the URL really runs /target.do with x=1. The second test runs one
 * render for each step value and checks each render's slice of the output.
 */
package testapps.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import portal.standin.PortalRun;

/**
 * URLs and names that page code gets from PortletApiUtils during a render (here from the
 * render-time action LinksAction), and the forward, command and tile include it offers.
 */
public class PageUrlsTest
{
    private static final String APP = "src/test/resources/apps/pageurls";

    @Test
    public void actionUrlOfAStrutsPathRunsThatPathAndNamesAreNamespaced() throws Exception
    {
        String out = PortalRun.run(APP, "render");
        String url = "http://localhost/mockportlet?urlType=action;";
        // The slash of the Struts path appears as %2F, while "?" and "=" appear as %253F and
        // %253D, so the query is encoded once more inside the parameter value.
        assertTrue(out, out.contains("[include /links.jsp]\n  actionUrl = " + url
            + "param_spf_ActionName=spf_ActionListener;param_spf_strutsAction=%2Ftarget.do%253Fx%253D1\n"
            + "  beanName = PC_Urls_TargetForm\n"
            + "  encodedAction = /target.do%3Fx%3D1\n"
            + "  mappingUrl = /pageurls/target.do?x=1\n"
            + "  maxEditUrl = " + url + "windowState=maximized;portletMode=edit;"
            + "param_spf_ActionName=spf_ActionListener;param_spf_strutsAction=%2Ftarget.do\n"
            + "  namespaced = PC_Urls_field\n"));

        // The reluctant groups stop at the next separator, and group 2 runs to the end of its line
        // because "." does not match a newline.
        Matcher sent = Pattern.compile("actionUrl = .*?;param_spf_ActionName=(.*?);param_spf_strutsAction=(.*)").matcher(out);
        assertTrue(sent.find());
        // Decoding once turns %2Ftarget.do%253Fx%253D1 into /target.do%3Fx%3D1, which the action
        // sends as spf_strutsAction, and the form still ends up with x=1.
        out = PortalRun.run(APP, "action spf_ActionName=" + URLDecoder.decode(sent.group(1), "UTF-8")
            + " spf_strutsAction=" + URLDecoder.decode(sent.group(2), "UTF-8"));
        assertTrue(out, out.contains("[include /target.jsp]\n  targetForm = org.apache.struts.action.DynaActionForm {x=1}\n"));
    }

    @Test
    public void renderTimeTileIncludeForwardAndCommand() throws Exception
    {
        String out = PortalRun.run(APP, "render step=tile", "render step=forward", "render step=command", "render");
        String[] renders = out.split("\\[render Urls view normal\\]\n");
        // An empty piece before the first header plus four renders gives 5.
        assertEquals(5, renders.length);
        assertTrue(renders[1], renders[1].startsWith("[page include /other.jsp]\n[include /links.jsp]\n"));
        // a forward to an action is included once, inline, and the view stays
        assertTrue(renders[2], renders[2].startsWith(
            "[include /target.jsp]\n  targetForm = org.apache.struts.action.DynaActionForm {x=2}\n[include /links.jsp]\n"));
        // The number of split pieces minus one is the number of /target.jsp includes, and it must
        // be exactly 1.
        assertEquals(renders[2], 1, renders[2].split("\\[include /target.jsp\\]").length - 1);
        // a command replaces the view from the next render on
        assertTrue(renders[3], renders[3].startsWith("[include /links.jsp]\n"));
        // The render after the command shows only the command's page, with no /links.jsp.
        assertEquals("[include /other.jsp]\n", renders[4]);
    }
}
