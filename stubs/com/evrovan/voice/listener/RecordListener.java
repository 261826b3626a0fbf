package com.evrovan.voice.listener;

/**
 * Stand-in for the voice library's recorder callbacks (the library is not in the tree; see
 * VoiceRecorder). They come on the recorder's own thread.
 */
public interface RecordListener {

	/** The input's loudness, 0 (silence) to 1 (full scale), once per buffer read. */
	void onVolumeChanged(float level);

	/** One buffer read: as the codec gives it, and as raw 16-bit PCM. */
	void onDataEncoded(byte[] encoded, byte[] raw);

	/** The input ended by itself. */
	void onRecordEnd();

	/** The microphone could not be read (the AudioRecord error code). */
	void onRecordError(int code);
}
