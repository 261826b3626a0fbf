package com.evrovan.valdatra.app.mark;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.valdatra.framework.mark.MarkTag;

/** One tag of the mark screen: its name and a check that shows when the number carries it. */
public class MarkTagView extends LinearLayout {
	private final MarkTag mark;
	private final TextView nameView;
	private final TextView checkView;

	public MarkTagView(Context context, MarkTag mark) {
		super(context);
		this.mark = mark;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		nameView = new TextView(context);
		nameView.setText(mark.getName());
		addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		checkView = new TextView(context);
		checkView.setText("\u2713");
		checkView.setVisibility(INVISIBLE);
		addView(checkView);
	}

	public MarkTag getMark() {
		return mark;
	}

	public void select() {
		checkView.setVisibility(VISIBLE);
	}

	/** A tap on the tag's name; the listener is given this view. */
	public void setOnTagClickListener(final OnClickListener listener) {
		nameView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(MarkTagView.this);
			}
		});
	}
}
