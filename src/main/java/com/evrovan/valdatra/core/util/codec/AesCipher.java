/*
 * Encrypts and decrypts byte arrays with AES/CBC/PKCS5Padding, using the key and IV strings from
 * the keyTable row picked by version; encrypt throws on any failure, while decrypt prints the
 * failure and returns null.
 */
package com.evrovan.valdatra.core.util.codec;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

	/**
	 * The row index is the version: column 0 is the key text and column 1 the IV text, both turned
	 * into bytes with the platform default charset.
	 */
	public static final String[][] keyTable = {{"AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER"}};

	public static byte[] encrypt(final byte[] data, final int version) throws Exception {
		final String seedKey = keyTable[version][0];
		final String seedIv = keyTable[version][1];
		Key key = new SecretKeySpec(seedKey.getBytes(), "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(seedIv.getBytes()));
		return cipher.doFinal(data);
	}

	public static byte[] decrypt(final byte[] data, final int version) {
		byte[] result = null;
			try {
				final String seedKey = keyTable[version][0];
				final String seedIv = keyTable[version][1];
				Key key = new SecretKeySpec(seedKey.getBytes(), "AES");
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(seedIv.getBytes()));
				result = cipher.doFinal(data);
			} catch (Exception e) {
				System.out.println(e.toString());
			}
		return result;
	}
}
