package com.evrovan.valdatra.app.voice;

/** The longest recording is reached: stops and hands back what was recorded. */
class RecordTimeoutTask implements Runnable {

	private final RecordVoiceActivity activity;

	RecordTimeoutTask(RecordVoiceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.timedOut = true;
		activity.finished = true;
		activity.stopRecorder();
		if (activity.setVoiceResult()) {
			activity.playStopSound();
		}
		activity.finish();
	}
}
