/*
 * Handles touches on the letter index bar by jumping the contact list to the touched letter and
 * briefly showing that letter in the overlay view.
 */
package com.evrovan.valdatra.message.presentation.message;

import android.view.View;

import com.evrovan.valdatra.app.ui.widget.indexlist.LetterListView.OnTouchingLetterChangedListener;
import com.evrovan.valdatra.app.util.UiHandler;

class LetterListViewListener implements OnTouchingLetterChangedListener {

	final ComposeMessageActivity activity;

	LetterListViewListener(ComposeMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTouchingLetterChanged(String letter) {

		activity.hideRecipientKeyboard();
		// A null position means the adapter has no entry for the letter, and the list selection
		// stays where it was.
		Integer positon = activity.mContactListAdapter.getCharPosition(letter);
		if (positon != null) {
			activity.mContactList.setSelection(positon);
		}

		activity.overlay.setText(letter);
		activity.overlay.setVisibility(View.VISIBLE);

		// The pending hide is removed before a new one is posted, so fast letter changes restart
		// the timer and the overlay hides 1000 ms after the last one.
		UiHandler.getInstance().removeCallbacks(activity.overlayThread);
		UiHandler.getInstance().postDelayed(activity.overlayThread, 1000);

	}

}
