/*
 * Runnable whose only action is to call the activity's resetMessage method on whichever thread
 * runs it.
 */
package com.evrovan.valdatra.message.presentation.message;

class ComposeMessageActivityClosure19 implements Runnable{
    
    final ComposeMessageActivity activity;
    
    ComposeMessageActivityClosure19(ComposeMessageActivity activity) {
        this.activity=activity;
    }

    @Override
    public void run(){
        activity.resetMessage();
    }
}
