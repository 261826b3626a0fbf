/*
 * Wraps a single MediaPlayer that is rebuilt for every playback and released when playback ends or
 * is stopped. Both play and playVoice drop any earlier player, create a fresh one on the music
 * stream and store a one-shot completion callback. That callback fires once when the current
 * player finishes and is then cleared. isPlaying and stopAndReset cope with the player being null
 * between plays.
 */
package com.evrovan.valdatra.app.mark;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MarkAudioPlayer {
	private MediaPlayer mediaPlayer;
	/**
	 * One-shot: it is cleared after firing or on stop, so a stopped playback never reports
	 * completion.
	 */
	private OnPlayCompleteListener completionCallback;

	public static interface OnPlayCompleteListener {
		public void onPlayComplete();
	}

	public MarkAudioPlayer() {
		// The player made here has no data source; play releases it and builds a new one before
		// use.
		createPlayer();
	}

	private void releasePlayer() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void createPlayer() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(completionListener);
	}

	private int streamType = AudioManager.STREAM_MUSIC;

	private void createPlayerWithStream(int streamType) {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(completionListener);
		mediaPlayer.setAudioStreamType(streamType);
	}

	private OnCompletionListener completionListener = new OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Ignores completion from a player that has already been replaced, so an old playback
			// cannot release the new player or fire its callback.
			if (mp == mediaPlayer) {
				mediaPlayer.release();
				mediaPlayer = null;
				if (completionCallback != null) {
					completionCallback.onPlayComplete();
				}
				completionCallback = null;
			}
		}
	};

	public boolean isPlaying() {
		return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
	}

	public void stopAndReset() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}

		// The callback is dropped without being called.
		this.completionCallback = null;
	}

	public void play(AssetFileDescriptor assetFileDescriptor, OnPlayCompleteListener completionCallback)
			throws IllegalArgumentException, IllegalStateException, IOException {

		// Releasing first stops any sound still playing before the new player is created.
		if (mediaPlayer != null) {
			releasePlayer();
		}

		createPlayerWithStream(streamType);

		this.completionCallback = completionCallback;

		mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
				assetFileDescriptor.getStartOffset(),
				assetFileDescriptor.getLength());
		// prepare is synchronous: it blocks until the player is ready and throws on bad data,
		// leaving the new player unstarted.
		mediaPlayer.prepare();
		mediaPlayer.start();
	}

	/**
	 * Plays a recorded voice mark: the recorder's data (16-bit mono PCM at 8 kHz) is written to path
	 * as a WAV file and played from there. When it can't be played, the callback hears the end at once.
	 */
	public void playVoice(byte[] voice, String path, OnPlayCompleteListener completionCallback) {
		try {
			File file = new File(path);
			FileOutputStream out = new FileOutputStream(file);
			try {
				// The header goes first, with the data length taken from the byte count; for 16000
				// bytes of voice the RIFF size is 16036 and the data size is 16000.
				out.write(wavHeader(voice.length, 8000));
				out.write(voice);
			} finally {
				// Closed before reading, so the file is fully written when the player opens it.
				out.close();
			}
			ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			// The descriptor spans the whole file, header included, so the player parses it as
			// WAV.
			play(new AssetFileDescriptor(fd, 0, file.length()), completionCallback);
		} catch (Exception e) {
			e.printStackTrace();
			stopAndReset();
			if (completionCallback != null) {
				completionCallback.onPlayComplete();
			}
		}
	}

	/** The 44-byte RIFF header of a 16-bit mono PCM file. */
	static byte[] wavHeader(int dataLength, int sampleRate) {
		ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size counts everything after its own 8 bytes: 36 header bytes plus the data.
		b.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVE".getBytes());
		b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1);
		// Byte rate is the sample rate times 2 bytes per sample, with a block align of 2 and 16
		// bits; at 8000 Hz that gives 16000 bytes per second.
		b.putInt(sampleRate).putInt(sampleRate * 2).putShort((short) 2).putShort((short) 16);
		b.put("data".getBytes()).putInt(dataLength);
		return b.array();
	}

}
