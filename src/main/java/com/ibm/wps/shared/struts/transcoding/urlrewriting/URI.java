package com.ibm.wps.shared.struts.transcoding.urlrewriting;

/**
 * A URL that a transcoder gives parameters and then renders as text.
 */
public interface URI
{
    void setParameter(String name, String value);

    /**
     * @return the URL with the parameters set so far
     */
    String render();
}
