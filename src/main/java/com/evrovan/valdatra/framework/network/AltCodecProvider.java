/*
 * Supplies HttpClient2 with one CompositeCodec per instance, and every createDecoder call returns
 * that same object.
 */
package com.evrovan.valdatra.framework.network;

import com.evrovan.valdatra.core.http.HttpClient2;
import com.evrovan.valdatra.core.util.codec.Codec;

public class AltCodecProvider extends HttpClient2 {
	private Codec codec;
	{
		codec = new CompositeCodec();
	}

	@Override
	protected Codec createDecoder() {
		return codec;
	}

}
