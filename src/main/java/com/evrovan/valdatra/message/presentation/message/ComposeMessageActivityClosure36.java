/*
 * Adapter listener that runs the message list query again whenever the adapter reports its content
 * changed; data set change notifications are ignored.
 */
package com.evrovan.valdatra.message.presentation.message;

class ComposeMessageActivityClosure36 implements MessageListAdapter.OnDataSetChangedListener{
    
    final ComposeMessageActivity activity;
    
    ComposeMessageActivityClosure36(ComposeMessageActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onContentChanged(MessageListAdapter adapter) {
        activity.startMsgListQuery();
    }

    @Override
    public void onDataSetChanged(MessageListAdapter adapter) {

    }

}
