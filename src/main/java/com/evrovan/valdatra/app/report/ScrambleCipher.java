package com.evrovan.valdatra.app.report;

import com.evrovan.valdatra.app.security.AesCipher;
import com.evrovan.valdatra.app.security.HmacSha1;
import com.evrovan.valdatra.app.report.security.TextCodec;

import java.io.UnsupportedEncodingException;

final class ScrambleCipher implements Cipher2 {
    private static String decryptKey = "";
    private static String encryptKey = "";

    @Override
    public String decrypt(String cipherData) {
        byte[] clearData = AesCipher.encrypt(cipherData, new Cipher2() {
            @Override
            public String encrypt(String plainData) {
                return null;
            }

            // Unscrambles the stored key before use
            @Override
            public String decrypt(String cipherData) {
                byte[] nibbles = TextCodec.toBytes(cipherData);
                int len = nibbles.length;
                for (int k = 0; k < len / 2; k++) {
                    byte b, tmp;
                    b = nibbles[k];
                    if ((k & 3) == 0) {
                        nibbles[k] = (byte) (127 - b);
                    }
                    else {
                        if ((k & 1) == 0) {
                            b = (byte) (127 - b);
                        }
                        tmp = nibbles[len - 1 - k];
                        nibbles[len - 1 - k] = b;
                        nibbles[k] = tmp;
                    }
                }
                String decryptedText;
                try {
                    decryptedText = new String(TextCodec.toBytes(new String(nibbles, "utf-8")), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    decryptedText = null;
                }
                return decryptedText;
            }
        }.decrypt(decryptKey));
        if (clearData == null) {
            return null;
        }
        else {
            return TextCodec.toText(clearData);
        }
    }

    @Override
    public String encrypt(String clearData) {
        String result = null;
        try {
            byte[] digest = HmacSha1.hmacSha1(new Cipher2() {
                @Override
                public String encrypt(String plainData) {
                    return null;
                }

                // Unscrambles the stored key before use
                @Override
                public String decrypt(String cipherKey) {
                    byte[] nibbles = TextCodec.toBytes(cipherKey);
                    int len = nibbles.length;
                    for (int k = 0; k < len / 2; k++) {
                        byte k0 = nibbles[k];
                        byte k1 = nibbles[len - 1 - k];
                        nibbles[len - 1 - k] = k0;
                        nibbles[k] = k1;
                    }

                    String decryptedKey;
                    try {
                        decryptedKey = new String(TextCodec.toBytes(new String(nibbles, "utf-8")), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        decryptedKey = null;
                    }
                    return decryptedKey;
                }
            }.decrypt(encryptKey), clearData.getBytes("utf-8"));
            result = TextCodec.toText(digest);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
}
