package com.evrovan.valdatra.app.ui.widget.slidemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds a screen's content and lets a drag to the right slide it away. A drag let go past the menu
 * width counts as slid away completely; a shorter one puts the content back.
 */
public class SlideMenu extends FrameLayout {
	public static final int STATE_IDLE = 0;
	public static final int STATE_DRAGGING = 1;

	private OnSlideListener listener;
	private int menuWidth;
	private int touchSlop;
	private float downX;
	private float downY;
	private boolean dragging;

	public SlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setup() {
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public void setMenuWidth(int width) {
		menuWidth = width;
	}

	public void setOnSlideListener(OnSlideListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				dragging = true;
				notifyState(STATE_DRAGGING);
			}
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dx = Math.max(0, ev.getX() - downX);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			slideTo(dx);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			notifyState(STATE_IDLE);
			if (menuWidth > 0 && dx > menuWidth) {
				if (listener != null) {
					listener.onSlide(1f);
				}
			} else {
				slideTo(0);
			}
			return true;
		default:
			return true;
		}
	}

	private void slideTo(float dx) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.setTranslationX(dx);
		}
		if (listener != null && getWidth() > 0) {
			listener.onSlide(Math.min(dx / getWidth(), 0.99f));
		}
	}

	private void notifyState(int state) {
		if (listener != null) {
			listener.onSlideStateChanged(state);
		}
	}
}
