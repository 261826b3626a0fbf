/*
 * Codec that gzips on encode and decodes through Native.a; readEncoded reads a whole stream and
 * passes it to Native.a, and openEncodedStream rewraps that result as a stream.
 */
package com.evrovan.valdatra.core.util.codec;

import com.evrovan.valdatra.core.util.FileLoader;
import com.evrovan.valdatra.core.util.Native;

import java.io.InputStream;

public final class Serializer extends Codec {
	@Override
	public byte[] encodeBytes(final byte[] data) {
		return GzipUtil.gzip(data);
	}

	@Override
	public byte[] decodeBytes(final byte[] data) {
		return Native.a(data);
	}
	
	public byte[] readEncoded(final InputStream stream) {
		byte[] result = null;
		if (stream != null) {
			final byte[] data = FileLoader.readAll(stream);
			// A null read leaves the result null.
			if (data != null)
				result = Native.a(data);
		}
		return result;
	}
	
	public InputStream openEncodedStream(final InputStream stream) {
		return FileLoader.toStream(readEncoded(stream));
	}
}
