package com.evrovan.valdatra.app.callrecord;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

/**
 * Text helpers for call records.
 */
public final class CallRecordHelper {
	private static final CallRecordHelper INSTANCE = new CallRecordHelper();

	public static CallRecordHelper getInstance() {
		return INSTANCE;
	}

	/**
	 * The whole text in the given colour.
	 */
	public static CharSequence highlight(String text, int color) {
		SpannableString span = new SpannableString(text);
		span.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}
}
