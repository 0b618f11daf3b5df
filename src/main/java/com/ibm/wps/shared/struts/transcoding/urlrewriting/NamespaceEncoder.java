package com.ibm.wps.shared.struts.transcoding.urlrewriting;

/**
 * Makes a name unique to one portlet on the page.
 */
public interface NamespaceEncoder
{
    /**
     * @return the name with the portlet's namespace
     */
    String encodeNamespace(String original);
}
