package com.evrovan.valdatra.app.avatar;

import android.view.MotionEvent;
import android.view.View;

/** Dims the user's own avatar while it is pressed; the tap itself goes on to the click. */
class MyAvatarTouchListener implements View.OnTouchListener {
	private final AvatarWallActivity activity;

	MyAvatarTouchListener(AvatarWallActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		activity.myAvatarFilter.setVisibility(action == MotionEvent.ACTION_DOWN ? View.VISIBLE : View.GONE);
		return false;
	}
}
