package com.ibm.wps.standard.struts.util;

import java.io.IOException;

import org.junit.Test;

/**
 * ViewCommandInfo takes a view render parameter that does not decode as a serialized object for a
 * URI: text that is not Base64 must give an IOException, nothing else.
 */
public class Base64UtilsRulesTest
{
    @Test(expected = IOException.class)
    public void textThatIsNotBase64GivesAnIOException() throws IOException
    {
        Base64Utils.base64Decode("/page.jsp");
    }
}
