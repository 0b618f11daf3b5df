package testapps.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ibm.wps.standard.struts.util.VersionInfo;

import portal.standin.PortalRun;

/**
 * Servlet filter, session dump tag, command and XML action mappings, version
 * information, group check; through the stand-in portal on the test application spfutil, whose
 * render-time action (UtilitiesAction) plays the page where a feature belongs to one.
 */
public class UtilitiesTest
{
    static final String APP = "src/test/resources/apps/spfutil";

    static final String ACTION = "action spf_ActionName=spf_ActionListener spf_strutsAction=";

    @Test
    public void filterHandsThePageThePortletRequestWithItsAttributes() throws Exception
    {
        String out = PortalRun.run(APP, ACTION + "/filter.do colour=green");
        assertTrue(out, out.contains("pageSees = colour green"));
    }

    @Test
    public void dumpTagListsSessionAndPortletScopeAttributesWithSizes() throws Exception
    {
        String out = PortalRun.run(APP, ACTION + "/dump.do item=apples");
        assertTrue(out, out.contains("<li>item=apples</li>"));
        // serialized byte[]: 27 bytes of stream header and array class, then the 6 bytes
        assertTrue(out, out.matches("(?s).*Portlet Scope Attributes.*<li>bytes\\(33\\)</li>.*"));
    }

    @Test
    public void xmlActionMappingPutsItsPropertiesIntoTheRequest() throws Exception
    {
        String out = PortalRun.run(APP, ACTION + "/xml.do");
        assertTrue(out, out.contains("[include /page.jsp]\n"
            + "  wps_struts_stylesheet_homeAction = /filter.do\n"
            + "  wps_struts_stylesheet_homeActionImage = /home.gif\n"
            + "  wps_struts_stylesheet_homeActionText = Home\n"
            + "  wps_struts_stylesheet_uri = /xsl/portrait.xsl\n"));
    }

    @Test
    public void versionsAreThoseOfVersionInfo() throws Exception
    {
        String out = PortalRun.run(APP, ACTION + "/version.do");
        assertTrue(out, out.contains("frameworkVersion = " + VersionInfo.getStrutsPortletFrameworkVersion()
            + "\n  strutsVersion = " + VersionInfo.getStrutsVersion() + "\n"));
    }

    @Test
    public void userIsInGroupWhenOneRoleIsAmongHisGroups() throws Exception
    {
        String out = PortalRun.run(APP, ACTION + "/group.do roles=admins,managers --groups=cn=admins,o=x;staff",
            "render --groups=staff;cn=auditors");
        String[] renders = out.split("\\[render ");
        assertTrue(out, renders.length == 3 && renders[1].contains("inGroup = true")
            && renders[2].contains("inGroup = false"));
    }
}
