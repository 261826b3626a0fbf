package com.dramelix.threadchat;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Covers a conversation's title bar while messages are being merged or split, so that nothing
 * in it can be tapped until the mode ends; it names the mode.
 */
class MergeSplitTitleBar extends PopupWindow {

	MergeSplitTitleBar(Context context, int width, int height) {
		super(label(context), width, height);
		setBackgroundDrawable(new ColorDrawable(0xFF2A3F54));
	}

	private static TextView label(Context context) {
		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setTextColor(0xFFFFFFFF);
		text.setTextSize(18);
		text.setText("合并/拆分短信");
		return text;
	}
}
