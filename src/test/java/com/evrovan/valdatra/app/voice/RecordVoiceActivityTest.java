package com.evrovan.valdatra.app.voice;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sg.valdatra.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordVoiceActivityTest {

	/** A microphone that hears a loud tone for {@code buffers} reads, then gives {@code last}. */
	private static void microphone(final int buffers, final int last) {
		final AtomicInteger reads = new AtomicInteger();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				if (reads.getAndIncrement() >= buffers) {
					return last;
				}
				for (int i = 0; i < size; i++) {
					data[offset + i] = (short) (i % 2 == 0 ? 16000 : -16000);
				}
				return size;
			}
		});
	}

	private static ActivityController<RecordVoiceActivity> record() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordVoiceActivity.class);
		intent.putExtra("key_action_string", 0);
		return Robolectric.buildActivity(RecordVoiceActivity.class, intent).setup();
	}

	private static void awaitFinish(Activity activity) throws InterruptedException {
		for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
	}

	@After
	public void quietMicrophone() {
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void aRecordingThatEndsHandsTheVoiceBackToTheMarkScreen() throws Exception {
		microphone(3, 0);
		final List<DataSource> cues = new ArrayList<>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			cues.add(source);
			return new ShadowMediaPlayer.MediaInfo();
		});
		RecordVoiceActivity activity = record().get();
		awaitFinish(activity);
		// the start sound (voice_on.mp3) and the stop sound (voice_off.mp3) reached the player
		assertEquals(2, cues.size());
		assertNotEquals(cues.get(0), cues.get(1));

		ShadowActivity shadow = shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		byte[] voice = shadow.getResultIntent().getByteArrayExtra("key_voice_speex_data");
		// the three buffers heard, as 16-bit samples
		assertEquals(0, voice.length % 6);
		assertEquals((byte) 0x80, voice[0]);
		assertEquals((byte) 0x3E, voice[1]);
		assertEquals((byte) 0xC1, voice[voice.length - 1]);
		// a tone at half of full scale shows the volume icon about three quarters full
		assertEquals(7290, activity.volumeDrawable.getLevel(), 10);
	}

	@Test
	public void aFailingMicrophoneClosesWithoutAVoiceAndATapOutsideCancels() throws Exception {
		microphone(0, -3);
		RecordVoiceActivity failed = record().get();
		awaitFinish(failed);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).getResultCode());
		assertNull(shadowOf(failed).getResultIntent());

		microphone(Integer.MAX_VALUE, 0);
		RecordVoiceActivity cancelled = record().get();
		cancelled.findViewById(R.id.record_voice_layout).performClick();
		assertEquals(-999, shadowOf(cancelled).getResultCode());
		assertTrue(cancelled.isFinishing());
		cancelled.stopRecorder();
	}
}
