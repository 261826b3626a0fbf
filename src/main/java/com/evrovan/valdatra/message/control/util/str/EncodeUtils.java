/*
 * Encodes a string as ISO-8859-1, one byte per char, returning an empty array if that charset is
 * unsupported.
 */
package com.evrovan.valdatra.message.control.util.str;

import java.io.UnsupportedEncodingException;

public class EncodeUtils {
    public static byte[] getBytes(String str) {
        byte[] bytes = null;
        try {
            bytes = str.getBytes("iso-8859-1");
        } catch (UnsupportedEncodingException e) {
            bytes = new byte[0];
        }
        return bytes;
    }
}
