/*
 * Click listener that reads the activity's single number at click time, not at construction, and
 * passes it to dialBack.
 */
package com.evrovan.valdatra.message.presentation.message;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Dials the activity's single number back on click.
 */
class SingleNumberClickListener implements OnClickListener {

	final ComposeMessageActivity activity;

	SingleNumberClickListener(ComposeMessageActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dialBack(activity.getSingleNumber());

	}

}
