package com.evrovan.valdatra.message.presentation.message;

import android.view.View;

/**
 * Opens the full contact list; the list is loaded only on the first open and reused after that.
 */
class ComposeMessageActivityClosure14 implements View.OnClickListener{
    
    final ComposeMessageActivity activity;
    
    ComposeMessageActivityClosure14(ComposeMessageActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onClick(View v) {
        ComposeMessageActivity.access$2300(activity);
        ComposeMessageActivity.access$1400(activity);
        activity.mAddContactBtn.setVisibility(View.INVISIBLE);
        activity.mContactListContainer.setVisibility(View.VISIBLE);
        activity.mContactLetter.reset();
        ComposeMessageActivity.access$1500(activity);
        // The loaded flag keeps a second click from loading the contacts again.
        if (!activity.loaded) {
            ComposeMessageActivity.access$2600(activity);
            activity.loaded = true;
        }
        ComposeMessageActivity.access$2700(activity);
    }

}
