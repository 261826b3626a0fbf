package com.evrovan.valdatra.app.voice;

/** The microphone failed: closes the screen without a voice. */
class RecordEndTask implements Runnable {

	private final RecordVoiceActivity activity;

	RecordEndTask(RecordVoiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.stopRecorder();
		activity.finish();
	}
}
