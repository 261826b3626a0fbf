package com.evrovan.valdatra.framework.network;

import com.evrovan.valdatra.core.util.codec.ByteTextCodec;
import com.evrovan.valdatra.core.util.codec.Codec;
import com.evrovan.valdatra.core.util.nativecodec.ByteCipher;

/**
 * Encoding encrypts first, then turns the ciphertext into text; decoding reverses the same two
 * steps in the opposite order.
 */
public class CompositeCodec extends Codec {
	private ByteTextCodec textCodec;
	private ByteCipher cipher;
	{
		textCodec = new ByteTextCodec();
		cipher = new ByteCipher();
	}

	@Override
	public byte[] encode(byte[] data) {
		return textCodec.encode(cipher.encrypt(data));
	}

	@Override
	public byte[] decode(byte[] data) {
		return cipher.decrypt(textCodec.decode(data));
	}

}
