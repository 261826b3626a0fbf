package com.dramelix.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

/**
 * A spinning wait sign laid over the middle of a view while that view loads (a conversation's
 * older messages, its train tickets).
 */
public class LoadingDialog {

	private final View anchor;
	private final PopupWindow popup;

	public LoadingDialog(Context context, View anchor) {
		this.anchor = anchor;
		ProgressBar spinner = new ProgressBar(context);
		spinner.setIndeterminate(true);
		popup = new PopupWindow(spinner, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(new ColorDrawable(0));
	}

	public void show() {
		if (anchor.getWindowToken() != null) {
			popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
		}
	}

	public void dismiss() {
		if (popup.isShowing()) {
			popup.dismiss();
		}
	}
}
