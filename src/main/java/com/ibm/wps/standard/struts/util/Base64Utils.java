package com.ibm.wps.standard.struts.util;

import java.io.IOException;
import java.util.Base64;

/**
 * Base64 encoding with the standard alphabet and no line breaks.
 */
public class Base64Utils {

    /**
     * @param bytes the bytes to encode
     * @return the Base64 text of the bytes
     */
    public static String base64Encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * @param text Base64 text
     * @return the decoded bytes
     * @throws IOException when the text is not Base64 (callers take such a value
     *         as a plain string rather than a serialized object)
     */
    public static byte[] base64Decode(String text) throws IOException {
        try {
            return Base64.getDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new IOException("Not Base64 text: " + e.getMessage());
        }
    }
}
