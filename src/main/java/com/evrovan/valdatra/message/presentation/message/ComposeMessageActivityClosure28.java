/*
 * Runnable that starts the activity's exit and passes it a FinishAfterExitRunnable, which finishes
 * the activity when exitComposeMessageActivity runs it.
 */
package com.evrovan.valdatra.message.presentation.message;

class ComposeMessageActivityClosure28 implements Runnable{
    
    final ComposeMessageActivity activity;
    
    ComposeMessageActivityClosure28(ComposeMessageActivity activity) {
        this.activity=activity;
    }

    @Override
    public void run() {
        activity.exitComposeMessageActivity(new FinishAfterExitRunnable(this));
    }
}
