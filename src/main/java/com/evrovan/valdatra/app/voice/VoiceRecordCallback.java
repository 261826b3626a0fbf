package com.evrovan.valdatra.app.voice;

import com.evrovan.voice.listener.RecordListener;

/**
 * The recorder's callbacks for RecordVoiceActivity (they come on the recorder's thread): the volume
 * goes to the level icon, the data to the activity's buffers until it stops; an input that ends
 * delivers the result, an error ends the screen without one.
 */
class VoiceRecordCallback implements RecordListener {

	private final RecordVoiceActivity activity;

	VoiceRecordCallback(RecordVoiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onVolumeChanged(final float level) {
		if (activity.isStopped()) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.updateVolumeLevel(level);
			}
		});
	}

	@Override
	public void onDataEncoded(byte[] encoded, byte[] raw) {
		if (activity.isStopped()) {
			return;
		}
		activity.voiceData.write(encoded, 0, encoded.length);
		activity.rawData.write(raw, 0, raw.length);
	}

	@Override
	public void onRecordEnd() {
		activity.finished = true;
		activity.postResultTask();
	}

	@Override
	public void onRecordError(int code) {
		activity.postEndTask();
	}
}
