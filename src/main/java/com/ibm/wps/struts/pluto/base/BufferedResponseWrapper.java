package com.ibm.wps.struts.pluto.base;

import java.io.InputStream;

import javax.portlet.RenderResponse;

/**
 * A render response that keeps what is written to it in a buffer instead of
 * sending it on.
 */
public interface BufferedResponseWrapper extends RenderResponse {

    /**
     * @return the bytes written so far (characters in the response's character encoding)
     */
    InputStream getInputStream();
}
