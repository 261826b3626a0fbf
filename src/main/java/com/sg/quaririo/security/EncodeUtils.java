package com.sg.quaririo.security;

import android.util.Base64;

public class EncodeUtils {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
