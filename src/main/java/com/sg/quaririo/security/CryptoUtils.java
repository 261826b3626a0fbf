package com.sg.quaririo.security;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    /** The HMAC-SHA1 of the text under the key: the signature of a number look-up. */
    public static byte[] encrypt(String text, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
        return mac.doFinal(text.getBytes("UTF-8"));
    }
}
