/*
 * Stand-in for the program's native library (JNI), which is not in the tree. Its Java side is
 * missing too, so this class stands where the callers look for it. Text and data codecs hand back
 * their input, so no hidden string or encoded asset is decoded and the callers' own fallbacks run;
 * d is Base64, as Base64Encoder shows. b(String), the first letters' pinyin, gives its input back.
 */
package com.evrovan.valdatra.core.util;

import android.util.Base64;

import java.nio.charset.Charset;

public final class Native {

	private Native() {
	}

	public static byte[] a(String text) {
		return text == null ? null : text.getBytes(Charset.forName("UTF-8"));
	}

	public static byte[] a(byte[] data) {
		return data;
	}

	public static String b(String text) {
		return text;
	}

	public static byte[] b(byte[] data) {
		return data;
	}

	public static byte[] c(byte[] data) {
		return data;
	}

	public static byte[] d(byte[] data) {
		return data == null ? null : Base64.encode(data, Base64.NO_WRAP);
	}
}
