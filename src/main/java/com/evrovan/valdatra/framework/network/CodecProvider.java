/*
 * Gives CodecSourceBase one CompositeCodec per instance, and createDecoder returns that same
 * object on every call rather than building a new one.
 */
package com.evrovan.valdatra.framework.network;

import com.evrovan.valdatra.core.http.CodecSourceBase;
import com.evrovan.valdatra.core.util.codec.Codec;

public class CodecProvider extends CodecSourceBase {
	private Codec codec;
	{
		codec = new CompositeCodec();
	}

	@Override
	protected Codec createDecoder() {
		return codec;
	}

}
