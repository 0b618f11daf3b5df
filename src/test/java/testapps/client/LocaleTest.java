package testapps.client;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import portal.standin.PortalRun;

/**
 * The request's locale becomes Struts' locale, unless UsePortalsLocale=false (portlet
 * OwnLocale), where Struts keeps the locale it took first.
 */
public class LocaleTest
{
    @Test
    public void portalLocaleChoosesTheMessagesUnlessTurnedOff() throws Exception
    {
        String out = PortalRun.run("src/test/resources/apps/localeapp", "render", "render @OwnLocale",
            "render --locale=de", "render @OwnLocale");
        assertEquals(greeting("Locale", "Hello") + greeting("OwnLocale", "Hello") + greeting("Locale", "Hallo")
            + greeting("OwnLocale", "Hello"), out);
    }

    private static String greeting(String portlet, String text)
    {
        return "[render " + portlet + " view normal]\n[include /hello.jsp]\n  greeting = " + text + "\n";
    }
}
