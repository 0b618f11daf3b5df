package com.ibm.wps.shared.struts.transcoding;

import com.ibm.wps.shared.struts.transcoding.urlrewriting.NamespaceEncoder;
import com.ibm.wps.shared.struts.transcoding.urlrewriting.URI;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * A transcoder of a portlet's buffered markup. The framework loads an implementation by name
 * when one is installed; without one the markup is written unchanged.
 */
public interface StrutsTranscodingService
{
    /**
     * @param requestAttributes the request's attributes (get and put)
     * @param sessionAttributes the portlet session's attributes (get and put)
     * @param encoder prefixes names with the portlet's namespace
     * @param uri a portlet URL to which rewritten links can point
     * @param content the markup
     * @param charEncoding the character encoding of the markup's bytes
     * @return the transcoded markup
     */
    InputStream transcode(Map requestAttributes, Map sessionAttributes, NamespaceEncoder encoder,
            URI uri, InputStream content, String charEncoding) throws IOException;
}
