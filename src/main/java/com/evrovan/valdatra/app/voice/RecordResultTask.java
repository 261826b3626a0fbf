package com.evrovan.valdatra.app.voice;

/** The recording ended by itself: hands the voice back (with the stop sound) and closes. */
class RecordResultTask implements Runnable {

	private final RecordVoiceActivity activity;

	RecordResultTask(RecordVoiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.stopRecorder();
		if (activity.setVoiceResult()) {
			activity.playStopSound();
		}
		activity.finish();
	}
}
