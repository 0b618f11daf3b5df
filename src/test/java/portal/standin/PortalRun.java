package portal.standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;

/**
 * Runs the stand-in portal in-process on a web application folder and returns what it printed.
 */
public final class PortalRun
{
    private PortalRun()
    {
    }

    /**
     * @param folder the web application folder, relative to the project
     * @param lines the request lines, as typed at the portal
     * @return the printed output
     */
    public static String run(String folder, String... lines) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bytes, true, "UTF-8");
        StringBuilder input = new StringBuilder();
        for (String line : lines)
        {
            input.append(line).append('\n');
        }
        new StandInPortal(new File(folder), out).run(new StringReader(input.toString()));
        return bytes.toString("UTF-8");
    }
}
