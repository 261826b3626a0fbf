/*
 * Codec whose encode path runs bytes through Native.d; decodeBytes ignores its input and always
 * returns a new ten-byte zero array.
 */
package com.evrovan.valdatra.core.util.nativecodec;

import com.evrovan.valdatra.core.util.Native;
import com.evrovan.valdatra.core.util.codec.Codec;

public class Base64Encoder extends Codec {	
	@Override
	public byte[] encodeBytes(final byte[] data) {
		return Native.d(data);
	}

	@Override
	public byte[] decodeBytes(final byte[] data) {
		return new byte[10];
	}
}
