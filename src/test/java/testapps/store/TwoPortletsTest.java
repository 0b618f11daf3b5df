package testapps.store;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import portal.standin.PortalRun;

/**
 * Two Struts portlets of one web application with NamescopeServletContext=true keep
 * their own Struts configuration (the same path forwards to their own page), views and servlet
 * context attributes (ContextNoteAction keeps a note in its servlet context).
 */
public class TwoPortletsTest
{
    private static final String GO = " spf_ActionName=spf_ActionListener spf_strutsAction=/go.do";

    @Test
    public void eachPortletKeepsItsOwnConfigurationViewsAndContextAttributes() throws Exception
    {
        String out = PortalRun.run("src/test/resources/apps/duo", "action @First" + GO + " note=one",
            "action @Second" + GO, "render @First");
        assertEquals("[render First view normal]\n[include /first.jsp]\n  contextNote = one\n"
            + "[render Second view normal]\n[include /second.jsp]\n  contextNote = null\n"
            + "[render First view normal]\n[include /first.jsp]\n  contextNote = one\n", out);
    }
}
