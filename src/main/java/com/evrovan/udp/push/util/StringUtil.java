package com.evrovan.udp.push.util;

public class StringUtil {
    /** True for a non-empty run of decimal digits. */
    public static boolean isNumeric1(String text) {
        return text != null && text.matches("[0-9]+");
    }
}
