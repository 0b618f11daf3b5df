// Stands in for the portal's content access service: fetches the URL with java.net.URL.
package portal.standin;

import com.ibm.portal.portlet.service.contentaccess.ContentAccessService;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;

import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

/**
 * Fetches the content of a URL and decodes it with the charset of the server's Content-Type
 * (ISO-8859-1, the HTTP default, when none is named).
 */
public class StandInContentAccessService implements ContentAccessService
{
    public String getMarkup(String url, RenderRequest request, RenderResponse response)
        throws IOException
    {
        URLConnection conn = new URL(url).openConnection();
        Reader in = new InputStreamReader(conn.getInputStream(), charsetOf(conn.getContentType()));
        try
        {
            StringBuffer markup = new StringBuffer();
            char[] buffer = new char[4096];
            int count;
            while ((count = in.read(buffer)) != -1)
            {
                markup.append(buffer, 0, count);
            }
            return markup.toString();
        }
        finally
        {
            in.close();
        }
    }

    /**
     * @return the charset parameter of a Content-Type such as "text/html; charset=UTF-8"
     */
    static String charsetOf(String contentType)
    {
        if (contentType != null)
        {
            String[] parts = contentType.split(";");
            for (int i = 1; i < parts.length; i++)
            {
                String part = parts[i].trim();
                if (part.toLowerCase().startsWith("charset="))
                {
                    String charset = part.substring("charset=".length()).trim();
                    if (charset.length() > 1 && charset.startsWith("\"") && charset.endsWith("\""))
                    {
                        charset = charset.substring(1, charset.length() - 1);
                    }
                    if (charset.length() > 0)
                    {
                        return charset;
                    }
                }
            }
        }
        return "ISO-8859-1";
    }
}
