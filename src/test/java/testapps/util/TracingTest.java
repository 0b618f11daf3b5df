package testapps.util;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;

import portal.standin.PortalRun;

/**
 * The framework's trace records at commons-logging's trace level, naming their caller as
 * the test application's init-param DetermineStrutsCallerInfo=true asks. Set before any logger
 * exists (this class runs in a JVM of its own).
 */
public class TracingTest
{
    @BeforeClass
    public static void traceTheFramework()
    {
        System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog");
        System.setProperty("org.apache.commons.logging.simplelog.log.com.ibm", "trace");
    }

    @Test
    public void traceRecordsAppearAndNameTheirCaller() throws Exception
    {
        PrintStream err = System.err;
        ByteArrayOutputStream trace = new ByteArrayOutputStream();
        System.setErr(new PrintStream(trace, true, "UTF-8"));
        try
        {
            PortalRun.run(UtilitiesTest.APP, UtilitiesTest.ACTION + "/group.do roles=auditors --groups=staff");
        }
        finally
        {
            System.setErr(err);
        }
        String records = trace.toString("UTF-8");
        assertTrue(records, records.contains("[TRACE] WpsStrutsUtil - -[com.ibm.wps.standard.struts.util."
            + "WpsStrutsUtil.isUserInGroup] WpsStrutsUtil.isUserInGroup - Check user's \"role\" auditors"));
    }
}
