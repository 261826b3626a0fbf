/*
 * Runnable that selects the last row of the message list, reaching the activity through its
 * ComposeMessageActivityClosure2 listener; with an empty adapter the index is -1.
 */
package com.evrovan.valdatra.message.presentation.message;

class ScrollToBottomRunnable implements Runnable{
    
    final ComposeMessageActivityClosure2 listener;
    
    ScrollToBottomRunnable(ComposeMessageActivityClosure2 listener) {
        this.listener=listener;
    }

    @Override
    public void run(){
        listener.activity.mMsgListView.setSelection(listener.activity.mMsgListAdapter.getCount() - 1);
    }
}
