package com.dramelix.util;

import com.dramelix.kernel.PeopleRecognizer;
import com.evrovan.valdatra.core.util.TimeFormatter;

import java.util.HashMap;
import java.util.Map;

/**
 * The time shown beside a message in the lists (today's time, or the day), kept per time until
 * the list screen stops, so scrolling formats each time once; and whether a time falls on the
 * Spring Festival, when the lists dress their badges for it.
 */
public final class SmsTimeFormatter {

	/** The Spring Festival, as the recognition library names holidays. */
	private static final int SPRING_FESTIVAL = 600320;

	private static final Map<Long, String> cache = new HashMap<Long, String>();
	private static TimeFormatter formatter;

	private SmsTimeFormatter() {
	}

	public static synchronized String formatTime(long time) {
		String text = cache.get(time);
		if (text == null) {
			if (formatter == null) {
				formatter = new TimeFormatter(System.currentTimeMillis());
			}
			text = formatter.format(time);
			cache.put(time, text);
		}
		return text;
	}

	/** Forgets the formatted times (and today's date they were made against). */
	public static synchronized void clearCache() {
		cache.clear();
		formatter = null;
	}

	public static boolean isSpecialTime(long time) {
		return PeopleRecognizer.getInstance().getHolidayInfo("", time, 0) == SPRING_FESTIVAL;
	}
}
