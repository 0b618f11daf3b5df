package testapps.store;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import portal.standin.PortalRun;

/**
 * Page URLs and names with init-param NamescopeFormName=false (a setting for the whole JVM,
 * hence a class of its own): form bean names are not namespaced, other names are.
 */
public class PlainNamesTest
{
    @Test
    public void beanNamesAreNotNamespacedWhenNamescopeFormNameIsFalse() throws Exception
    {
        String out = PortalRun.run("src/test/resources/apps/plainnames", "render");
        assertTrue(out, out.contains("  beanName = targetForm\n  encodedAction"));
        assertTrue(out, out.contains("  namespaced = PC_Plain_field\n"));
    }
}
