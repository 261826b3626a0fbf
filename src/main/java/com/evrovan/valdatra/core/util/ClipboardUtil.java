package com.evrovan.valdatra.core.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/** The system clipboard as plain text. */
public final class ClipboardUtil {

	private ClipboardUtil() {
	}

	public static void copyText(String text, Context context) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	/** The text of the clipboard's first item, or null when it holds none. */
	public static String getText(Context context) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = cm.getPrimaryClip();
		if (clip == null || clip.getItemCount() == 0) {
			return null;
		}
		CharSequence text = clip.getItemAt(0).coerceToText(context);
		return text == null ? null : text.toString();
	}
}
