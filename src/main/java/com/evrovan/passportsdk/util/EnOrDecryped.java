/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, using the MD5 digest of a
 * key string as the key, and writes the ciphertext as text in a Base64 variant. encryptSSO sends
 * UTF-8 bytes through the cipher and then the encoder, and decryptSSO runs the same path
 * backwards, so both sides must pass the same key string.
 */
package com.evrovan.passportsdk.util;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 *  加密/解密算法
 */
public class EnOrDecryped {

    private static final String KEY_AES = "AES";

    public static final String KEY_MD5 = "MD5";

    public static final String DEFAULT_CHARSET = "UTF-8";

    /**
     * Base64 variant in which 'i', '+' and '/' are written as "ia", "ib" and "ic".
     */
    private static class Base64Codec {

        private static char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
                .toCharArray();

        /**
         * Indexed by character code. Only the 64 alphabet entries are filled, so any other
         * character decodes as 0.
         */
        private static byte[] DECODE_TABLE = new byte[256];
        static {

            for (int i = 0; i < ALPHABET.length; i++) {
                DECODE_TABLE[ALPHABET[i]] = (byte) i;
            }
        }

        /**
         * Appends each byte's 8 bits to val and writes out 6-bit groups while more than 5 bits are
         * pending. Example: the single byte 0xFF gives index 63 ('/', written "ic"), then the 2
         * leftover bits 11 are shifted left by 4 to index 48 ('w'), so the result is "icw".
         */
        public static StringBuffer encode(byte[] bytes) {
            StringBuffer buffer = new StringBuffer(bytes.length * 2);
            int i = 0, n = 0, val = 0;
            for (i = 0; i < bytes.length; i++) {
                val = (val << 8) | (bytes[i] & 0xFF);
                n += 8;
                while (n > 5) {
                    char c = ALPHABET[val >> (n -= 6)];
                    buffer.append(
                            c == 'i' ? "ia" : ( c == '+' ? "ib" : ( c == '/' ? "ic" : c )));

                    // Keeps only the bits not yet written, so val stays below 64 between bytes.
                    val &= ((1 << n) - 1);
                }
            }
            // The 2 or 4 leftover bits are left-aligned into one last symbol. No '=' padding is
            // ever written.
            if (n > 0) {
                char c = ALPHABET[val << (6 - n)];
                buffer.append(
                        c == 'i' ? "ia" : ( c == '+' ? "ib" : ( c == '/' ? "ic" : c )));
            }
            return buffer;
        }

        /**
         * Reverses encode by collecting 6 bits per symbol and writing out each complete byte.
         * Example: "icw" reads '/' (63) and then 'w' (48). That gives 4080 with 12 bits, so byte
         * 255 is written and 4 zero bits are left over.
         */
        public static byte[] decode(char[] chars) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream(chars.length);

            int i = 0, n = 0, length;

            int b = 0;

            length = chars.length;

            for (i = 0; i < length; i++) {
                char symbol = chars[i];
                if (symbol == 'i') { // 扫描到替换标记
                    i++;
                    char c = chars[i];
                    if (c == 'a') { // 被替换字符为 i
                        symbol = 'i';
                    } else if (c == 'b') { // 被替换字符为 +
                        symbol = '+';
                    } else if (c == 'c') { // 被替换字符为 /
                        symbol = '/';
                    } else {
                        // If 'i' is not followed by a, b or c, it is read as a literal 'i'.
                        // Stepping back lets the next pass of the loop read the following
                        // character normally.
                        symbol = chars[--i]; // 恢复未被替换字符
                    }
                }

                n = (n << 6) | DECODE_TABLE[symbol];
                b += 6;
                // Fewer than 8 bits left at the end are dropped. This discards the zero fill that
                // encode added to the last symbol.
                while (b > 7) {
                    stream.write(n >> (b -= 8));
                    n &= ((1 << b) - 1);
                }
            }

            return stream.toByteArray();
        }
    }


    /**
     * MD5 always yields 16 bytes, so the derived key is always AES-128.
     */
    private static Key deriveKey(String value) throws Exception{
    	byte[] md5Value = encryptMD5_Byte(value);
        return new SecretKeySpec(md5Value,KEY_AES);
    }
    
    public static String decryptSSO(String encryptedValue, String key) throws Exception {
        Key keySpec = deriveKey(key);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec);

        // Decode and unencrypt value
        byte[] decrypted = cipher.doFinal(Base64Codec.decode(encryptedValue.toCharArray()));
        return new String(decrypted,DEFAULT_CHARSET);
    }

    public static String encryptSSO(String rawValue, String key) throws Exception {
        Key keySpec = deriveKey(key);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);

        // Encrypt and encode value
        byte[] encrypted = cipher.doFinal(rawValue.getBytes(DEFAULT_CHARSET));
        return Base64Codec.encode(encrypted).toString();
    }

    /**
     * MD5加密
     */
    public static byte[] encryptMD5_Byte(String value) throws Exception{
        // Returns the raw 16-byte digest of the UTF-8 bytes, which deriveKey uses directly as key
        // material.
        MessageDigest md5 = MessageDigest.getInstance(KEY_MD5);
        md5.update(value.getBytes(DEFAULT_CHARSET));
        return md5.digest();
    }
}
