package testapps.client;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import portal.standin.PortalRun;

/**
 * The module for markup and mode, the most specific variant of an included page, and a
 * missing page skipped with CheckFileExistence=false.
 */
public class SearchPathTest
{
    private static final String ACTION = "action spf_ActionName=spf_ActionListener spf_strutsAction=";

    @Test
    public void htmlViewModuleThenHtmlVariantOfThePageThenNothingForAMissingPage() throws Exception
    {
        String out = PortalRun.run("src/test/resources/apps/markupapp", "render", ACTION + "/page.do",
            ACTION + "/missing.do");
        assertEquals("[render Markup view normal]\n[include /html/view/index.jsp]\n"
            + "[render Markup view normal]\n[include /html/page.jsp]\n[render Markup view normal]\n", out);
    }
}
