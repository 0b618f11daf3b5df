package com.ibm.portal.struts.portlet;

/**
 * Thrown when content needs transcoding but no transcoding is configured.
 */
public class TranscodingNotConfiguredException extends StrutsException {

    public TranscodingNotConfiguredException() {
        super("Transcoding is not configured");
    }
}
