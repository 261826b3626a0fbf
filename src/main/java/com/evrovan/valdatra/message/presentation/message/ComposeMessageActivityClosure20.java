/*
 * Runnable that starts a message list query only when the adapter is empty, then always asks the
 * activity to update the thread id if running.
 */
package com.evrovan.valdatra.message.presentation.message;

class ComposeMessageActivityClosure20 implements Runnable{
    
    final ComposeMessageActivity activity;
    
    ComposeMessageActivityClosure20(ComposeMessageActivity activity) {
        this.activity=activity;
    }

    @Override
    public void run() {
        if(activity.mMsgListAdapter.getCount() == 0){
            activity.startMsgListQuery();
        }
        activity.updateThreadIdIfRunning();
    }
}
