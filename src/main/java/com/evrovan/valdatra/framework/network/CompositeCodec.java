/*
 * Chains two codecs: encoding runs the cipher first and then the text codec, and decoding applies
 * them in the mirror order.
 */
package com.evrovan.valdatra.framework.network;

import com.evrovan.valdatra.core.util.codec.ByteTextCodec;
import com.evrovan.valdatra.core.util.codec.Codec;
import com.evrovan.valdatra.core.util.nativecodec.ByteCipher;

public class CompositeCodec extends Codec {
	private ByteTextCodec textCodec;
	private ByteCipher cipher;
	{
		textCodec = new ByteTextCodec();
		cipher = new ByteCipher();
	}

	@Override
	public byte[] encodeBytes(byte[] data) {
		return textCodec.encodeBytes(cipher.encodeBytes(data));
	}

	@Override
	public byte[] decodeBytes(byte[] data) {
		// The text layer is stripped first because it was applied last in encodeBytes.
		return cipher.decodeBytes(textCodec.decodeBytes(data));
	}

}
