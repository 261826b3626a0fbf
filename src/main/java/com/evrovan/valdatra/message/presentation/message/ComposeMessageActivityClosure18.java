/*
 * Runnable whose only action is to finish the compose activity it holds.
 */
package com.evrovan.valdatra.message.presentation.message;

class ComposeMessageActivityClosure18 implements Runnable{
    
    final ComposeMessageActivity activity;
    
    ComposeMessageActivityClosure18(ComposeMessageActivity activity) {
        this.activity=activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
