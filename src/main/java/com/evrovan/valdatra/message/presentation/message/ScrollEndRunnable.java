/*
 * Runnable that smooth-scrolls the activity's message list to the end, passing true and 0, through
 * the activity held by its ComposeMessageActivityClosure24.
 */
package com.evrovan.valdatra.message.presentation.message;

class ScrollEndRunnable implements Runnable{
    
    final ComposeMessageActivityClosure24 listener;
    
    ScrollEndRunnable(ComposeMessageActivityClosure24 listener) {
        this.listener=listener;
    }

    @Override
    public void run() {
        listener.activity.smoothScrollToEnd(true, 0);
    }
}
