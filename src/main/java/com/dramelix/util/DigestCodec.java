package com.dramelix.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The standard codecs that the request cookie is built with: MD5 in hex, gzip, AES with a text
 * key (its UTF-8 bytes; 16 of them make AES-128), Base64 text.
 */
public final class DigestCodec {

	private DigestCodec() {
	}

	public static String md5Hex(byte[] data) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(data);
		StringBuilder hex = new StringBuilder(digest.length * 2);
		for (byte b : digest) {
			hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return hex.toString();
	}

	public static byte[] compress(byte[] data) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(data);
		gzip.close();
		return out.toByteArray();
	}

	public static byte[] aesEncrypt(byte[] data, String key) throws Exception {
		byte[] keyBytes = new byte[16];
		byte[] given = key.getBytes("UTF-8");
		System.arraycopy(given, 0, keyBytes, 0, Math.min(given.length, keyBytes.length));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
		return cipher.doFinal(data);
	}

	public static String decodeToString(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
