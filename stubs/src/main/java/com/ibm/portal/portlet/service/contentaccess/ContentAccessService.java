// Stands in for the portal's content access service interface.
package com.ibm.portal.portlet.service.contentaccess;

import java.io.IOException;

import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

/**
 * Fetches remote content for a portlet.
 */
public interface ContentAccessService
{
    /**
     * @param url an absolute http or https URL
     * @return the content at that URL, decoded with the character set its server names
     */
    String getMarkup(String url, RenderRequest request, RenderResponse response)
        throws PortletException, IOException;
}
