package com.evrovan.valdatra.core.util;

/**
 * A time as TimeFormatter.format gives it, in brackets ("(昨天 12:30)"); the mark screen's number line
 * takes what stands inside.
 */
public class DateFormatter extends TimeFormatter {

	public DateFormatter(long baseTime) {
		super(baseTime);
	}

	@Override
	public String format(long time) {
		return "(" + super.format(time) + ")";
	}
}
