/*
 * Growable byte accumulator: append copies bytes in, growing the array to 1.5 times the needed
 * size when it would overflow, and toByteArray returns a copy of only the filled part.
 */
package com.evrovan.udp.push.connection;

import java.util.Arrays;

public class ByteArrayBuffer {

	private byte[] data;
	private int len;

	public ByteArrayBuffer(int size) {
		data = new byte[size];
	}

	public void append(byte[] b, int off, int offlen) {
		int blen = b.length - off;
		if (blen < offlen)
			offlen = blen;
		if (len + offlen > data.length) {
			int newlen = len + offlen;
			data = Arrays.copyOf(data, newlen * 3 / 2);
		}
		for (int i = off; i < off + offlen; i++) {
			data[len++] = b[i];
		}
	}

	public byte[] toByteArray() {
		return (Arrays.copyOf(data, len));
	}
}
