/*
 * Shows a voice-recording screen: each resume creates a recorder, requests a start sound, starts
 * recording and posts a task 12 seconds later, and each pause stops and releases the recorder and
 * cancels that task. The recorder callback and the posted tasks receive this activity and share
 * its state: the two byte streams, the cancelled flag and the finished flag. A tap on the
 * background sets result -999. The finish button returns the encoded bytes with RESULT_OK, but
 * only when both streams hold data and nothing was cancelled.
 */
package com.evrovan.valdatra.app.voice;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.mark.MarkAudioPlayer;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.BlockService;
import com.evrovan.voice.listener.RecordListener;
import com.evrovan.voice.recorder.VoiceRecorder;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class RecordVoiceActivity extends Activity implements View.OnClickListener {

	/**
	 * Read from the "key_action_string" extra: 1 passes true as the recorder's first constructor
	 * argument, and 0 shows the title view.
	 */
	int actionType = 0;
	boolean isMeizu;
	private final float minLevel = 0.15f;
	private final float maxLevel = 1.0f;
	VoiceRecorder recorder;
	final ByteArrayOutputStream voiceData = new ByteArrayOutputStream();
	final ByteArrayOutputStream rawData = new ByteArrayOutputStream();
	private ImageView volumeIcon;
	Drawable volumeDrawable;
	/**
	 * Set by a background tap or the back key; once it is true, setVoiceResult, playStopSound and
	 * postResultTask do nothing.
	 */
	volatile AtomicBoolean cancelled = new AtomicBoolean(false);
	BlockService timer;
	/**
	 * Lets the stop sound play at most once, even if more than one path calls playStopSound.
	 */
	private AtomicBoolean stopSoundPlayed = new AtomicBoolean(false);
	/**
	 * Last normalized level pushed to the drawable; changes of 0.001 or less are skipped so
	 * setLevel is not called for them.
	 */
	float smoothedLevel = .5f;
	volatile boolean finished;
	private MarkAudioPlayer player;
	int state = -1;
	Runnable timeoutTask = null;
	boolean timedOut = false;

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.record_voice_layout:
			// Cancelled is set before finish so any later result or stop-sound call does nothing.
			cancelled.set(true);
			setResult(-999);
			finish();
			break;
		case R.id.record_voice_finish_btn:
			PingbackService.getInst().increamentPingBackCount("AEH");
			// The result is set before finish so the caller receives it; with no data, no result
			// is set here.
			setVoiceResult();
			playStopSound();
			finish();
			break;
		}
	}

	final void playStopSound() {
		if (!cancelled.get()) {
			// compareAndSet makes the check and the flag update one atomic step, so two racing
			// callers cannot both play the sound.
			if (stopSoundPlayed.compareAndSet(false, true)) {
				try {
					AssetFileDescriptor voiceOff = getAssets().openFd(
							"voice_off.mp3");
					player.play(voiceOff, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	final boolean setVoiceResult() {
		// Both streams must be non-empty, but only voiceData goes back to the caller, under
		// "key_voice_speex_data".
		if (voiceData != null && voiceData.size() > 0 && !cancelled.get()
				&& rawData != null && rawData.size() > 0) {
			Intent intent = new Intent();
			intent.putExtra("key_voice_speex_data", voiceData.toByteArray());
			setResult(RESULT_OK, intent);
			return true;
		}
		return false;
	}

	/** Maps the recorded volume onto the clip level of the volume icon (max 10000). */
	final void updateVolumeLevel(float level) {
		// The input is shifted by minLevel and divided by 0.85, the span from 0.15 to 1.0. For
		// example, level 0.575 gives (0.575 - 0.15) / 0.85 = 0.5, and on the brand-matched path
		// the level is first divided by 5.5.
		float normalized = ((isMeizu ? (float) (level / 5.5) : level) - minLevel) / 0.85f;
		if (Math.abs(normalized - smoothedLevel) > 0.001) {
			// Normalized 0 maps to 5500 and 1 maps to 10000, so 0.5 gives 7750; higher values are
			// clamped to 10000, and inputs below minLevel give levels under 5500.
			volumeDrawable.setLevel(Math.min((int) (4500.0f * normalized + 5500.0f), 10000));
			smoothedLevel = normalized;
		}
	}

	final boolean isStopped() {
		return finished || cancelled.get();
	}

	final void postResultTask() {
		if (!cancelled.get()) {
			// Posted with zero delay on the shared BlockService and skipped once cancelled.
			timer.postDelayed(new RecordResultTask(this), 0L);
		}
	}

	final void postEndTask() {
		// Unlike postResultTask, this is posted even after a cancel.
		timer.postDelayed(new RecordEndTask(this), 0L);
	}

	final void stopRecorder() {
		if (recorder != null) {
			recorder.stopRecording();
			recorder.release();
			// Setting recorder to null makes a repeat call, or a later onPause, do nothing.
			recorder = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_voice_layout);
		volumeIcon = (ImageView) findViewById(R.id.voice_volume_level_icon);
		// Clipping is vertical from the bottom, so setLevel reveals the icon upward in proportion
		// to level/10000.
		volumeIcon.setImageDrawable(new ClipDrawable(getResources()
				.getDrawable(R.drawable.voice_volume_level_icon),
				Gravity.BOTTOM, ClipDrawable.VERTICAL));
		volumeDrawable = (ClipDrawable) volumeIcon.getDrawable();
		actionType = getIntent() != null ? getIntent().getIntExtra(
				"key_action_string", 0) : 0;
		timer = ServiceLocator.getInstance().getService(BlockService.class);
		player = new MarkAudioPlayer();
		findViewById(R.id.record_voice_layout).setOnClickListener(this);
		findViewById(R.id.record_voice_finish_btn).setOnClickListener(this);
		if (actionType == 0)
			findViewById(R.id.record_voice_title).setVisibility(View.VISIBLE);
		// This brand check turns on the extra division by 5.5 in updateVolumeLevel.
		isMeizu = "meizu".equalsIgnoreCase(Build.BRAND);

	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only marks the screen cancelled; the default handling still closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			cancelled.set(true);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (recorder != null) {
			recorder.stopRecording();
			recorder.release();
			// Same release as stopRecorder; a new recorder is created on the next resume.
			recorder = null;
		}
		if (timeoutTask != null) {
			// Cancelling the timeout keeps it from firing after a pause; each resume posts a new
			// one.
			timer.cancel(timeoutTask);
		}
		timeoutTask = null;
	}

	/**
	 * As a field initializer this runs before onCreate, so the listener exists when onResume
	 * registers it.
	 */
	private RecordListener listener = new VoiceRecordCallback(this);

	@Override
	protected void onResume() {
		super.onResume();
		recorder = new VoiceRecorder(actionType == 1,"",this);
		recorder.setListener(listener);

		try {
			AssetFileDescriptor voiceOn = getAssets()
					.openFd("voice_on.mp3");
			// If the start sound's asset cannot be opened, the error is only logged and recording
			// still starts.
			player.play(voiceOn, null);

		} catch (Exception e) {
			e.printStackTrace();
		}
		recorder.startRecording();
		
		timeoutTask = new RecordTimeoutTask(this);
		// The timeout task runs 12000 ms after recording starts unless onPause cancels it first.
		timer.postDelayed(timeoutTask, 12000l);
		
	}


}
