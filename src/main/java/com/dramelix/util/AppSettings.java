package com.dramelix.util;

/**
 * Sound settings that the reminders follow.
 */
public final class AppSettings {

	private AppSettings() {
	}

	/** True when the phone rings silently (ringer off or on vibrate): reminders then play no sound. */
	public static boolean isMuted() {
		return PhoneUtils.isRingerSilenced() || PhoneUtils.isVibrateMode();
	}
}
