/*
 * Base for codecs that implement only encodeBytes and decodeBytes; the helpers here convert
 * Strings to and from bytes with one shared charset and run them through those two methods. Each
 * helper returns null on null input, on a null result from the subclass, or on an unsupported
 * charset.
 */
package com.evrovan.valdatra.core.util.codec;

import java.io.UnsupportedEncodingException;

public abstract class Codec {
	/**
	 * Static, so reassigning it changes the charset used by every codec at once.
	 */
	protected static String charset = "utf-8";
	public final byte[] encode(final String input) {
		byte[] result = null;
		try {
			if (input != null)
				result = this.encodeBytes(input.getBytes(charset));
		} catch (UnsupportedEncodingException e) {
		}
		return result;
	}
	
	public final String encodeString(final String input) {
		String result = null;
		
		try {
			if (input != null) {
				final byte[] encoded = this.encode(input);
				if (encoded != null)
					result = new String(encoded, charset);
			}
		} catch (UnsupportedEncodingException e) {
		}
					
		return result;
	}
	
	/**
	 * Not final, so subclasses such as ByteTextCodec can replace it and skip encodeBytes entirely.
	 */
	public String encodeToString(final byte[] input) {
		String result = null;
		
		if (input != null) {
			byte[] response = this.encodeBytes(input);
			if (response != null) {
				try {
					result = new String(response, charset);
				} catch (UnsupportedEncodingException e) {
				}
			}
		}
		return result;
	}
	
	public byte[] decode(final String input) {
		byte[] result = null;
		try {
			if (input != null)
				result = this.decodeBytes(input.getBytes(charset));
		} catch (UnsupportedEncodingException e) {
		}
		return result;
	}
	
	public final String decodeToString(final byte[] input) {
		String result = null;
		
		if (input != null) {
			byte[] response = this.decodeBytes(input);
			if (response != null) {
				try {
					result = new String(response, charset);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	public abstract byte[] encodeBytes(final byte[] data);
	public abstract byte[] decodeBytes(final byte[] data);
}
