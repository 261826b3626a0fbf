package com.dramelix.util;

/**
 * Debug lines of the to-do reminders, through the SMS part's logger.
 */
public final class LogUtil {

	private LogUtil() {
	}

	public static void debug(String tag, String message) {
		Logger2.debug(tag, message);
	}
}
