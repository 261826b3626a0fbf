/*
 * Click listener that sends every click to the activity's quit method, whichever view was clicked.
 */
package com.evrovan.valdatra.message.presentation.message;

import android.view.View;
import android.view.View.OnClickListener;

class QuitClickListener implements OnClickListener {
	
	final ComposeMessageActivity activity;
	
	QuitClickListener(ComposeMessageActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.quit();
	}

}
