package com.evrovan.valdatra.app.freecall.engine;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.Ringtone;
import android.media.RingtoneManager;

import com.evrovan.valdatra.app.freecall.caller.CallStateHelper;
import com.evrovan.valdatra.app.freecall.manager.FreeCallManager;
import com.evrovan.valdatra.app.freecall.service.LoginManagerBase;
import com.evrovan.valdatra.app.freecall.service.UCSConnectionService;
import com.evrovan.valdatra.app.freecall.service.UCSLoginManager;
import com.evrovan.valdatra.app.util.DebugLog;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.lanlevio.api.UCSCall;
import com.lanlevio.api.UCSService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Drives a free call for the call screen: the speaker, the ringing of an incoming call and the
 * dial tone on the phone; the call itself goes through the VoIP SDK (here its stand-in,
 * stubs/com/lanlevio), whose states the connection service hears and hands on to the call screen.
 */
public class CallEngine implements CallStateHelper {
	private boolean incoming;
	private Ringtone ringtone;
	private AudioTrack tone;

	private AudioManager audio() {
		return (AudioManager) ServiceLocator.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
	}

	public boolean isSpeakerOn() {
		return audio().isSpeakerphoneOn();
	}

	public void toggleSpeaker() {
		AudioManager audio = audio();
		audio.setSpeakerphoneOn(!audio.isSpeakerphoneOn());
	}

	public void setIncoming(boolean incoming) {
		this.incoming = incoming;
	}

	/** Rings with the phone's ringtone while an incoming call waits; false stops it. */
	public synchronized void setRinging(boolean ring) {
		if (ring && incoming) {
			ringtone = RingtoneManager.getRingtone(ServiceLocator.getInstance().getContext(),
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
			if (ringtone != null) {
				ringtone.play();
			}
		} else {
			stopRinging();
		}
	}

	public synchronized void stopRinging() {
		if (ringtone != null) {
			ringtone.stop();
			ringtone = null;
		}
	}

	/**
	 * Starts an outgoing call: the connection service, which hears the call's states, is started
	 * and the SDK dials once it is signed in.
	 */
	public void startCall(Context context, int callType, String number, String fromSerNum, String toSerNum) {
		setIncoming(false);
		context.startService(new Intent(context, UCSConnectionService.class));
		dial(number, callType, fromSerNum, toSerNum);
	}

	/** Dials number through the SDK; signed out, the bound account signs in first. */
	public void dial(final String number, final int callType, String fromSerNum, String toSerNum) {
		if (UCSService.isConnected()) {
			UCSCall.dial(callType, number);
			return;
		}
		FreeCallManager account = FreeCallManager.getInstance();
		UCSLoginManager.getInst().login(account.getClientId(), account.getClientPassword(),
				new LoginManagerBase.LoginListener() {
					@Override
					public void onLoginSuccess() {
						UCSCall.dial(callType, number);
					}

					@Override
					public void onLoginFailed(int statusCode) {
						DebugLog.log("CallEngine", "VoIP sign-in failed (" + statusCode + "), no call to " + number);
					}
				});
	}

	public void answer() {
		stopRinging();
	}

	public void hangup(String reason) {
		stopRinging();
		stopDialTone();
		UCSCall.hangUp();
	}

	/**
	 * Loops a 16-bit mono 8 kHz PCM asset as the dial tone until stopDialTone; a missing asset
	 * plays nothing.
	 */
	public synchronized void playTone(String assetName) {
		stopDialTone();
		byte[] pcm;
		try {
			InputStream in = ServiceLocator.getInstance().getContext().getAssets().open(assetName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			pcm = out.toByteArray();
		} catch (IOException e) {
			return;
		}
		if (pcm.length < 2) {
			return;
		}
		tone = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, pcm.length, AudioTrack.MODE_STATIC);
		tone.write(pcm, 0, pcm.length);
		tone.setLoopPoints(0, pcm.length / 2, -1);
		tone.play();
	}

	public synchronized void stopDialTone() {
		if (tone != null) {
			tone.stop();
			tone.release();
			tone = null;
		}
	}

	@Override
	public void onCallEnded() {
		stopRinging();
		stopDialTone();
	}
}
