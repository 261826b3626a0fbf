/*
 * Dialog click handler that acts the same for every button, because which is ignored. It works on
 * the activity's working message and closes both the dialog and the activity.
 */
package com.evrovan.valdatra.message.presentation.message;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

/**
 * Discards the draft, dismisses the dialog and finishes the activity.
 */
class DiscardDraftListener implements OnClickListener {
	
	final ComposeMessageActivity activity;

	private DiscardDraftListener(ComposeMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.mWorkingMessage.discard();
		dialog.dismiss();
		activity.finish();
	}
}
