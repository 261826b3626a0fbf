package com.dramelix.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A question with two buttons; each button runs its own listener, which dismisses the dialog
 * itself.
 */
public class ConfirmDialog extends Dialog {

	private final Button positive;
	private final Button negative;

	public ConfirmDialog(Context context, String message) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		TextView text = new TextView(context);
		text.setText(message);
		text.setGravity(Gravity.CENTER);
		text.setPadding(0, 0, 0, pad);
		root.addView(text);
		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		negative = new Button(context);
		positive = new Button(context);
		buttons.addView(negative, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(positive, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		setContentView(root);
	}

	public void setPositiveText(String text) {
		positive.setText(text);
	}

	public void setNegativeText(String text) {
		negative.setText(text);
	}

	public void setPositiveListener(View.OnClickListener listener) {
		positive.setOnClickListener(listener);
	}

	public void setNegativeListener(View.OnClickListener listener) {
		negative.setOnClickListener(listener);
	}
}
