/*
 * Computes MD5 digests of a string or of a file's contents and renders them as 32 lowercase hex
 * characters.
 */
package com.dramelix.kernel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CoreString {
	private static int BUFF_SIZE = 1024;
	protected static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public static String getMD5(String str) throws NoSuchAlgorithmException {
		MessageDigest messageDigest = null;

		messageDigest = MessageDigest.getInstance("MD5");

		// getBytes uses the platform default charset, so non-ASCII text can hash differently
		// across devices.
		messageDigest.update(str.getBytes());

		return bufferToHex(messageDigest.digest());
	}

	public static String getMD5(File file) throws NoSuchAlgorithmException,
			IOException {
		int bytesRead = 0;
		MessageDigest messageDigest = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(file);
		byte buf[] = new byte[BUFF_SIZE];
		// Reads in 1024-byte chunks until read returns -1 at end of file; only the bytes actually
		// read are hashed.
		while ((bytesRead = in.read(buf)) > 0) {
			messageDigest.update(buf, 0, bytesRead);
		}
		in.close();

		return bufferToHex(messageDigest.digest());
	}

	private static String bufferToHex(byte bytes[]) {
		return bufferToHex(bytes, 0, bytes.length);
	}

	private static String bufferToHex(byte bytes[], int m, int n) {
		StringBuffer stringbuffer = new StringBuffer(2 * n);
		int k = m + n;
		for (int l = m; l < k; l++) {
			appendHexPair(bytes[l], stringbuffer);
		}
		return stringbuffer.toString();
	}

	private static void appendHexPair(byte bt, StringBuffer stringbuffer) {
		// Masking keeps a negative byte from sign-extending: 0xAB gives 10 and 11, which are
		// appended as "ab".
		char c0 = hexDigits[(bt & 0xf0) >> 4];
		char c1 = hexDigits[bt & 0xf];
		stringbuffer.append(c0);
		stringbuffer.append(c1);
	}
}
