/*
 * Draft save listener that finishes the activity once saveDraftFinished is called, so the screen
 * closes only after the draft save reports completion.
 */
package com.evrovan.valdatra.message.presentation.message;

import com.evrovan.valdatra.message.control.DraftSaveListener;

class ComposeMessageActivityClosure35 implements DraftSaveListener{
    
    final ComposeMessageActivity activity;
    
    ComposeMessageActivityClosure35(ComposeMessageActivity activity) {
        this.activity=activity;
    }

    @Override
    public void saveDraftFinished() {
        activity.finish();
    }
    
}
