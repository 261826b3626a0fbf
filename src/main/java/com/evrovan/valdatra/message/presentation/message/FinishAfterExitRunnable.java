/*
 * Runnable that finishes the activity held by its ComposeMessageActivityClosure28, reaching it
 * through that listener's activity field.
 */
package com.evrovan.valdatra.message.presentation.message;

class FinishAfterExitRunnable implements Runnable{
    
    final ComposeMessageActivityClosure28 listener;
    
    FinishAfterExitRunnable(ComposeMessageActivityClosure28 listener) {
        this.listener=listener;
    }

    @Override
    public void run() {
        listener.activity.finish();
    }
}
