/*
 * Adapts the basic decoder of java.util.Base64. Only CR and LF are removed first, so a space or
 * tab still fails, and null text throws NullPointerException from replaceAll.
 */
package com.dallavex.busonline.util;

import java.util.Base64;

/**
 * Decodes base64 text, line breaks allowed, through java.util.Base64.
 */
public class BASE64Decoder {

    /**
     * Throws CEFormatException when the text, line breaks aside, is not base64.
     */
    public byte[] decodeBuffer(String encoded) throws CEFormatException {
        try {
            return Base64.getDecoder().decode(encoded.replaceAll("[\r\n]", ""));
        } catch (IllegalArgumentException e) {
            throw new CEFormatException(e.getMessage());
        }
    }
}
