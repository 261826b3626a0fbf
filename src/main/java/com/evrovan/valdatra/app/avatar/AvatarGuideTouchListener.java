package com.evrovan.valdatra.app.avatar;

import android.view.MotionEvent;
import android.view.View;

/** Lightens the sign-in guide while it is pressed; the tap itself goes on to the click. */
class AvatarGuideTouchListener implements View.OnTouchListener {
	private final AvatarWallActivity activity;

	AvatarGuideTouchListener(AvatarWallActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity.avatarGuid.setAlpha(event.getAction() == MotionEvent.ACTION_DOWN ? 0.6f : 1f);
		return false;
	}
}
