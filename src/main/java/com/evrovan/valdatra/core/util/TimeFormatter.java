package com.evrovan.valdatra.core.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times as lists show them, seen from a base time (usually now): the clock time for the base's
 * day, "昨天" for the day before, the date without the year within the base's year, else the full
 * date; or relative ("5分钟前") with formatRelative. format(time, pattern) is a plain pattern.
 */
public class TimeFormatter {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	private final long baseTime;

	public TimeFormatter(long baseTime) {
		this.baseTime = baseTime;
	}

	public static String format(long time, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	/** Days from time's day to the base's day: 0 for the same day, 1 for the day before. */
	private int daysBefore(long time) {
		return (int) Math.round((double) (dayStart(baseTime) - dayStart(time)) / DAY);
	}

	private static long dayStart(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private boolean sameYear(long time) {
		return format(time, "yyyy").equals(format(baseTime, "yyyy"));
	}

	public String format(long time) {
		return format(time, false);
	}

	/** With omitDay (a time line whose day is already shown) only the clock time. */
	public String format(long time, boolean omitDay) {
		int days = daysBefore(time);
		if (omitDay || days == 0) {
			return format(time, "HH:mm");
		}
		if (days == 1) {
			return format(time, "昨天 HH:mm");
		}
		return format(time, sameYear(time) ? "M月d日 HH:mm" : "yyyy年M月d日");
	}

	/** The date alone, or the clock time for the base's day. */
	public String formatDate(long time) {
		int days = daysBefore(time);
		if (days == 0) {
			return format(time, "HH:mm");
		}
		if (days == 1) {
			return "昨天";
		}
		return format(time, sameYear(time) ? "M月d日" : "yyyy/M/d");
	}

	public String formatRelative(long time) {
		long diff = baseTime - time;
		if (diff < MINUTE) {
			return "刚刚";
		}
		if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		}
		if (diff < DAY) {
			return diff / HOUR + "小时前";
		}
		if (diff < 30 * DAY) {
			return diff / DAY + "天前";
		}
		return formatDate(time);
	}
}
