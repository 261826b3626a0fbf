package com.evrovan.crypto;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Stand-in for the maker's request encryptor (in-house, not served): the velberen queue sends each
 * "encrypted" request to its gateway as one envelope, and reads the gateway's answer back through
 * decrypt. This stand-in encrypts nothing: the envelope is a plain form body
 * (url=...&query=...&body=base64 of the original body) and decrypt hands the answer back as it came.
 */
public class SecureChannel {

    public String buildQuery(String url, String query, byte[] body) {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("url=").append(URLEncoder.encode(url == null ? "" : url, "utf-8"));
            sb.append("&query=").append(URLEncoder.encode(query == null ? "" : query, "utf-8"));
            if (body != null) {
                sb.append("&body=").append(URLEncoder.encode(Base64.encodeToString(body, Base64.NO_WRAP), "utf-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    public byte[] decrypt(byte[] data) {
        return data;
    }
}
