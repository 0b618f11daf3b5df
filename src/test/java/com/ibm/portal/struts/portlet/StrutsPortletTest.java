/*
 * Drives whole portlet requests through PortalRun, which takes an application folder and typed
 * request lines and returns the portal's printed log. Each test compares that log with what it
 * expects. The example application and small folders under the test resources cover the start-up
 * check, welcome pages, form submission with validation, and views remembered per portlet mode.
 */
package com.ibm.portal.struts.portlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import portal.standin.PortalRun;

/**
 * Start, welcome page, form submit, validation, views kept per mode; run through the
 * stand-in portal on the example application.
 */
public class StrutsPortletTest
{
    /**
     * An action request line that names the action listener and the Struts path /submit.do; tests
     * append field=value pairs to it, which arrive as form parameters.
     */
    private static final String SUBMIT = "action spf_ActionName=spf_ActionListener spf_strutsAction=/submit.do";

    @Test
    public void startRefusesAModuleWhoseProcessorIsNotAWpRequestProcessor() throws Exception
    {
        String out = PortalRun.run("src/test/resources/apps/badprocessor", "render");
        assertTrue(out, out.contains("[error init Bad: javax.portlet.UnavailableException: "
            + "The request processor of every Struts module must be a subclass of"));
    }

    @Test
    public void firstRenderShowsTheWelcomePage() throws Exception
    {
        String out = PortalRun.run("example", "render");
        assertEquals("[render StrutsExample view normal]\n[include /index.jsp]\n", out);
    }

    @Test
    public void welcomePreferenceOfTheModeComesBeforeTheWebXmlListAndAnActionOneRuns() throws Exception
    {
        String out = PortalRun.run("src/test/resources/apps/welcomeprefs", "render", "render --mode=edit");
        assertEquals("[render Welcome view normal]\n[include /pref.jsp]\n"
            + "[render Welcome edit normal]\n[include /result.jsp]\n", out);
    }

    @Test
    public void submittedFormShowsTheResultPageWithItsValues() throws Exception
    {
        String out = PortalRun.run("example", SUBMIT + " name=Ann greeting=Hi");
        assertTrue(out, out.contains("[include /result.jsp]\n  submitForm = example.SubmitForm {greeting=Hi, name=Ann}"));
    }

    @Test
    public void emptyRequiredFieldGoesBackToTheInputPageWithTheError() throws Exception
    {
        String out = PortalRun.run("example", SUBMIT + " name=");
        assertTrue(out, out.contains("[include /index.jsp]\n  org.apache.struts.action.ERROR = [name:error.name.required]"));
    }

    @Test
    public void viewStaysUntilReplacedOnePerMode() throws Exception
    {
        String out = PortalRun.run("example", SUBMIT + " name=Ann", "render", "render --mode=edit",
            "render --mode=view");
        // Four '[render ' markers split the log into five pieces. Piece 3 is the edit-mode render,
        // and pieces 2 and 4 are view renders after the submit. Together they show the result page
        // surviving a trip to edit mode and back while edit keeps its own page.
        String[] renders = out.split("\\[render ");
        assertEquals(5, renders.length);
        assertTrue(renders[2], renders[2].contains("[include /result.jsp]"));
        assertTrue(renders[3], renders[3].startsWith("StrutsExample edit normal]\n[include /edit/index.jsp]"));
        assertTrue(renders[4], renders[4].contains("[include /result.jsp]"));
    }
}
