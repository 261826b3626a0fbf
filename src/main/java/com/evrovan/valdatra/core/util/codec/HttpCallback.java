/*
 * Identity codec whose byte methods return their input unchanged, leaving only Codec's charset
 * conversion.
 */
package com.evrovan.valdatra.core.util.codec;

public class HttpCallback extends Codec {

	@Override
	public byte[] encodeBytes(byte[] data) {
		return data;
	}

	@Override
	public byte[] decodeBytes(byte[] data) {
		return data;
	}
}
