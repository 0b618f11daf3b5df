/*
 * Checks two things through PortalRun: static pages, shown from the application folder or fetched
 * over HTTP from a local server started for the test, and a Tiles definition whose controller
 * fills its context. Outputs are split on the render header and the pieces compared one by one, so
 * the count and order of request lines matter.
 */
package testapps.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import portal.standin.PortalRun;

/**
 * Static content, local and fetched, and Tiles definitions; run through the
 * stand-in portal.
 */
public class StaticAndTilesTest
{
    private static final String ACTION = "action spf_ActionName=spf_ActionListener spf_strutsAction=";

    /**
     * Part of the Home form expected on show.do views; the slash of /start.jsp is encoded as %2F.
     */
    private static final String HOME_BUTTON = "param_spf_strutsAction=%2Fstart.jsp\"><input type=\"submit\" value=\"Home\">";

    @Test
    public void staticContentIsShownLocalOrFetchedWithTheHomeButtonOfTheAction() throws Exception
    {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/Remote.html", new HttpHandler()
        {
            public void handle(HttpExchange exchange) throws java.io.IOException
            {
                // The body is ISO-8859-1 and the Content-Type names no charset, so the é survives
                // only if the fetcher decodes with ISO-8859-1.
                byte[] body = "<p>Caf\u00e9</p>".getBytes("ISO-8859-1");
                exchange.getResponseHeaders().set("Content-Type", "text/html");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream stream = exchange.getResponseBody();
                stream.write(body);
                stream.close();
            }
        });
        server.start();
        String out;
        try
        {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/Remote.html";
            out = PortalRun.run("src/test/resources/apps/viewapp", ACTION + "/local.do",
                ACTION + "/show.do url=/page.html", ACTION + "/show.do url=" + url);
        }
        finally
        {
            server.stop(0);
        }
        String[] renders = out.split("\\[render Views view normal\\]\n");
        // An empty piece before the first header plus three renders gives 4.
        assertEquals(out, 4, renders.length);
        // local.do's page comes without the Home form that show.do adds.
        assertEquals("<p>Local page</p>\n", renders[1]);
        assertTrue(out, renders[2].startsWith("<p>Local page</p>\n<form ") && renders[2].contains(HOME_BUTTON));
        // fetched under its own name, upper case kept, and decoded with the charset the content
        // access stand-in takes when the server names none
        assertTrue(out, renders[3].startsWith("<p>Caf\u00e9</p><form ") && renders[3].contains(HOME_BUTTON));
    }

    @Test
    public void tilesDefinitionIncludesItsLayoutWithTheContextItsControllerFilled() throws Exception
    {
        // GreetingController builds greeting from the title, giving Hello Tiles; the context's
        // attributes print sorted by name.
        String out = PortalRun.run("src/test/resources/apps/tileapp", ACTION + "/layout.do");
        assertEquals("[render Tiles view normal]\n[include /frame.jsp]\n  org.apache.struts.taglib.tiles.CompContext"
            + " = Tiles context {body=/body.jsp, greeting=Hello Tiles, title=Tiles}\n", out);
    }
}
