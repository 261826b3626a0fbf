package com.dramelix.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

/**
 * A progress bar laid over the middle of a view during a long operation (deleting many
 * messages); the progress runs from 0 to 1.
 */
public class ProgressPopup {

	private static final int MAX = 1000;

	private final View anchor;
	private final ProgressBar bar;
	private final PopupWindow popup;

	public ProgressPopup(Context context, View anchor) {
		this.anchor = anchor;
		bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		bar.setMax(MAX);
		int width = anchor.getWidth() > 0 ? anchor.getWidth() * 2 / 3 : ViewGroup.LayoutParams.WRAP_CONTENT;
		popup = new PopupWindow(bar, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(new ColorDrawable(0));
	}

	public void show(float progress) {
		setProgress(progress);
		if (anchor.getWindowToken() != null) {
			popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
		}
	}

	public void setProgress(float progress) {
		bar.setProgress((int) (Math.max(0f, Math.min(1f, progress)) * MAX));
	}

	public void dismiss() {
		if (popup.isShowing()) {
			popup.dismiss();
		}
	}
}
