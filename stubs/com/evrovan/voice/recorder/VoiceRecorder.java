package com.evrovan.voice.recorder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.evrovan.voice.listener.RecordListener;

/**
 * Stand-in for the voice library's recorder (not in the tree; its speex codec was a native
 * library). It records 16-bit mono PCM from the microphone on its own thread and tells the listener
 * each buffer's loudness and data. With no codec the encoded data is the raw PCM itself. wideBand
 * records at 16 kHz, else at 8 kHz; savePath is not used.
 */
public class VoiceRecorder {

	private final int sampleRate;
	private RecordListener listener;
	private volatile boolean running;
	private Thread thread;

	public VoiceRecorder(boolean wideBand, String savePath, Context context) {
		sampleRate = wideBand ? 16000 : 8000;
	}

	public void setListener(RecordListener listener) {
		this.listener = listener;
	}

	public synchronized void startRecording() {
		if (running) {
			return;
		}
		running = true;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				record();
			}
		}, "VoiceRecorder");
		thread.start();
	}

	private void record() {
		int min = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		int size = Math.max(min, sampleRate / 10 * 2);
		AudioRecord input;
		try {
			input = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, size);
			input.startRecording();
		} catch (RuntimeException e) {
			running = false;
			tellError(AudioRecord.ERROR);
			return;
		}
		short[] samples = new short[size / 2];
		try {
			while (running) {
				int n = input.read(samples, 0, samples.length);
				if (!running) {
					break;
				}
				if (n < 0) {
					running = false;
					tellError(n);
					break;
				}
				if (n == 0) {
					running = false;
					RecordListener l = listener;
					if (l != null) {
						l.onRecordEnd();
					}
					break;
				}
				RecordListener l = listener;
				if (l != null) {
					byte[] pcm = toBytes(samples, n);
					l.onVolumeChanged(level(samples, n));
					l.onDataEncoded(pcm, pcm);
				}
			}
		} finally {
			input.stop();
			input.release();
		}
	}

	private void tellError(int code) {
		RecordListener l = listener;
		if (l != null) {
			l.onRecordError(code);
		}
	}

	/** Root mean square of the samples over full scale. */
	static float level(short[] samples, int n) {
		double sum = 0;
		for (int i = 0; i < n; i++) {
			sum += (double) samples[i] * samples[i];
		}
		return (float) Math.min(1.0, Math.sqrt(sum / n) / 32768.0);
	}

	/** Little-endian 16-bit PCM. */
	static byte[] toBytes(short[] samples, int n) {
		byte[] out = new byte[n * 2];
		for (int i = 0; i < n; i++) {
			out[2 * i] = (byte) samples[i];
			out[2 * i + 1] = (byte) (samples[i] >> 8);
		}
		return out;
	}

	/** Stops reading; the listener hears nothing more. */
	public void stopRecording() {
		running = false;
	}

	public void release() {
		Thread t;
		synchronized (this) {
			running = false;
			listener = null;
			t = thread;
			thread = null;
		}
		if (t != null && t != Thread.currentThread()) {
			try {
				t.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
