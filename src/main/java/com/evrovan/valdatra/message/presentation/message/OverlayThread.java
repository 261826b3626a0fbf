/*
 * Runnable that hides the activity's overlay with GONE; LetterListViewListener posts it 1000 ms
 * after each letter change.
 */
package com.evrovan.valdatra.message.presentation.message;

import android.view.View;

class OverlayThread implements Runnable {

	final ComposeMessageActivity activity;

	OverlayThread(ComposeMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.overlay.setVisibility(View.GONE);
	}

};
