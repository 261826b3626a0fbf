/*
 * Codec whose encoded form is the text produced by ContactProto; the byte methods convert that
 * text to and from UTF-8 bytes, while the String overrides call ContactProto directly.
 */
package com.evrovan.valdatra.core.util.codec;

import java.io.UnsupportedEncodingException;

public class ByteTextCodec extends Codec {	
	@Override
	public byte[] encodeBytes(final byte[] data) {
		byte[] result = null;
		// A null from ContactProto leaves the result null instead of throwing.
		String encoded = ContactProto.encodeToString(data);
		if (encoded != null) {
			try {
				result = encoded.getBytes(charset);
			} catch (UnsupportedEncodingException e) {
			}
		}
		return result;
	}

	@Override
	public byte[] decodeBytes(final byte[] data) {
		byte[] result = null;
		if (data != null) {
			try {
				result = ContactProto.decodeString(new String(data, charset));
			} catch (UnsupportedEncodingException e) {
			}
		}
		return result;
	}
	
	@Override
	public String encodeToString(final byte[] data) {
		return ContactProto.encodeToString(data);
	}
	
	@Override
	public byte[] decode(final String data) {
		return ContactProto.decodeString(data);
	}
}
