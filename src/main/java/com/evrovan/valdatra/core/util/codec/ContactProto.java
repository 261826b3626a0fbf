package com.evrovan.valdatra.core.util.codec;

import android.util.Base64;

/** The text form of bytes that ByteTextCodec uses: Base64 on one line. */
final class ContactProto {

	private ContactProto() {
	}

	static String encodeToString(byte[] data) {
		return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/** null for text that is not Base64. */
	static byte[] decodeString(String text) {
		if (text == null) {
			return null;
		}
		try {
			return Base64.decode(text, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
