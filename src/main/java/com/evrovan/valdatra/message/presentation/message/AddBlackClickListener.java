/*
 * Click listener that sends every click to the activity's addToBlack method; which view was
 * clicked is ignored.
 */
package com.evrovan.valdatra.message.presentation.message;

import android.view.View;
import android.view.View.OnClickListener;

class AddBlackClickListener implements OnClickListener {
	
	final ComposeMessageActivity activity;

	AddBlackClickListener(ComposeMessageActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		this.activity.addToBlack();
	}
	
}
