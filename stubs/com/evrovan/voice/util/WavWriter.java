package com.evrovan.voice.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the voice library's WAV writer (the library is not in the tree). It writes a RIFF
 * header for 16-bit mono PCM at 16 kHz, the rate of the Speex wideband mode that its caller
 * decodes, followed by the samples as given (little-endian).
 */
public final class WavWriter {
	private static final int SAMPLE_RATE = 16000;
	private static final int CHANNELS = 1;
	private static final int BITS = 16;

	private WavWriter() {
	}

	public static void writeWav(OutputStream out, byte[] pcm) throws IOException {
		int byteRate = SAMPLE_RATE * CHANNELS * BITS / 8;
		out.write(new byte[] { 'R', 'I', 'F', 'F' });
		writeInt(out, 36 + pcm.length);
		out.write(new byte[] { 'W', 'A', 'V', 'E', 'f', 'm', 't', ' ' });
		writeInt(out, 16);
		writeShort(out, 1);
		writeShort(out, CHANNELS);
		writeInt(out, SAMPLE_RATE);
		writeInt(out, byteRate);
		writeShort(out, CHANNELS * BITS / 8);
		writeShort(out, BITS);
		out.write(new byte[] { 'd', 'a', 't', 'a' });
		writeInt(out, pcm.length);
		out.write(pcm);
	}

	private static void writeInt(OutputStream out, int v) throws IOException {
		writeShort(out, v);
		writeShort(out, v >>> 16);
	}

	private static void writeShort(OutputStream out, int v) throws IOException {
		out.write(v & 0xff);
		out.write((v >>> 8) & 0xff);
	}
}
