package com.dramelix.threadchat;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A message text that a double tap shows magnified, in a window over the screen that a tap
 * closes. The listener hears of it before the window opens.
 */
public class MagnifyTextView extends TextView {

	private MagnifyListener magnifyListener;
	private final GestureDetector detector;

	public MagnifyTextView(Context context) {
		this(context, null);
	}

	public MagnifyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				showMagnified();
				return true;
			}
		});
	}

	public void setMagnifyViewListener(MagnifyListener listener) {
		this.magnifyListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	void showMagnified() {
		if (magnifyListener != null) {
			magnifyListener.onPreShowMagnifyView();
		}
		TextView big = new TextView(getContext());
		big.setText(getText());
		big.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() * 2);
		big.setTextColor(Color.BLACK);
		big.setBackgroundColor(Color.WHITE);
		int pad = (int) getTextSize();
		big.setPadding(pad, pad, pad, pad);
		final PopupWindow window = new PopupWindow(big, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		big.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		window.showAtLocation(this, Gravity.CENTER, 0, 0);
	}
}
