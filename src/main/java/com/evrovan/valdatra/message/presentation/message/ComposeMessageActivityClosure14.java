/*
 * Click listener that swaps the compose view for the contact picker. It hides the bottom panel,
 * the empty-result hint, the suggestions and the keyboard, shows the contact list and resets its
 * letter index.
 */
package com.evrovan.valdatra.message.presentation.message;

import android.view.View;

class ComposeMessageActivityClosure14 implements View.OnClickListener{
    
    final ComposeMessageActivity activity;
    
    ComposeMessageActivityClosure14(ComposeMessageActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideBottomPanel();
        activity.hideRecipientInputEmpty();
        activity.mAddContactBtn.setVisibility(View.INVISIBLE);
        activity.mContactListContainer.setVisibility(View.VISIBLE);
        activity.mContactLetter.reset();
        activity.hideInputList();
        // The loaded flag makes loadContact run only on the first open; later clicks reuse the
        // list that is already loaded.
        if (!activity.loaded) {
            activity.loadContact();
            activity.loaded = true;
        }
        activity.hideRecipientKeyboard();
    }

}
