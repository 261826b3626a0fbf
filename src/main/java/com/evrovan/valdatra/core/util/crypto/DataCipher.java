package com.evrovan.valdatra.core.util.crypto;

/**
 * The sync protocol's body cipher: each byte XORed with a byte of the message's int key (sent
 * beside the body), taken in turn from its lowest byte up. Encrypting and decrypting are the same.
 */
public final class DataCipher {

	private DataCipher() {
	}

	public static byte[] encrypt(byte[] data, int key) {
		if (data == null) {
			return null;
		}
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			out[i] = (byte) (data[i] ^ (key >>> (8 * (i % 4))));
		}
		return out;
	}

	public static byte[] decrypt(byte[] data, int key) {
		return encrypt(data, key);
	}
}
