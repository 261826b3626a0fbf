/*
 * Stream filter built on a delegate DataReader that decodes content with ByteCipher.decodeBytes.
 * transform reads a whole stream, decodes it and returns a new stream, while readBytes wraps input
 * with the delegate's wrapStream, reads it fully and decodes those bytes.
 */
package com.evrovan.valdatra.core.util.nativecodec;

import com.evrovan.valdatra.core.util.FileLoader;
import com.evrovan.valdatra.core.util.io.ChainedStreamFilter;
import com.evrovan.valdatra.core.util.io.DataReader;
import com.evrovan.valdatra.core.util.io.FileUtils;

import java.io.InputStream;

public class ByteStreamWrapper extends ChainedStreamFilter {
	
	private ByteCipher nativeCodec;

	public ByteStreamWrapper(DataReader delegate) {
		super(delegate);
		nativeCodec = new ByteCipher();
	}

	@Override
	protected InputStream transform(InputStream input) {
		return FileLoader.toStream(nativeCodec.decodeBytes(FileLoader.readAll(input)));
	}
	
	@Override
	public byte[] readBytes(InputStream input) {
		byte[] content = FileUtils.readStreamBytes(delegate.wrapStream(input));
		return nativeCodec.decodeBytes(content);
	}
}
