/*
 * Small null-tolerant String helpers: a whitespace-aware emptiness check, UTF-8 form URL encoding
 * and a character-by-character prefix test.
 */
package com.lormetec.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtils {
    public static boolean isEmpty(String string) {
        return string == null || string.trim().length() == 0;
    }

    public static String urlEncode(String str) {
        StringBuffer sb = new StringBuffer();
        // A null input is appended as the text "null" and encoded as that word.
        sb.append(str);
        String re_str = "";
        try {
            // Form encoding is used, so a space becomes "+"; an empty string comes back only if
            // UTF-8 is unsupported.
            re_str = URLEncoder.encode(new String(sb.toString().getBytes("UTF-8")), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return re_str;
    }

    public static boolean startsWith(String str, String prefix) {
        if (str == null || prefix == null || str.length() < prefix.length()) {
            return false;
        }
        int index = 0;
        // Example: "abcd" with prefix "ab" matches both characters, index reaches 2 and the result
        // is true; an empty prefix skips the loop and also gives true.
        while (index < prefix.length()) {
            if (str.charAt(index) != prefix.charAt(index)) {
                break;
            }
            index++;
        }
        if (index >= prefix.length()) {
            return true;
        }
        return false;
    }
}
