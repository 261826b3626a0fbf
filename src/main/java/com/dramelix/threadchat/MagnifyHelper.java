package com.dramelix.threadchat;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Makes a double tap on a view show the magnified text of a MagnifyTextView.
 */
final class MagnifyHelper {

	private MagnifyHelper() {
	}

	static void attachDoubleTap(View target, final MagnifyTextView text, final MagnifyListener listener) {
		if (target == null || text == null) {
			return;
		}
		text.setMagnifyViewListener(listener);
		final GestureDetector detector = new GestureDetector(target.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDoubleTap(MotionEvent e) {
						text.showMagnified();
						return true;
					}
				});
		target.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
				return false;
			}
		});
	}
}
