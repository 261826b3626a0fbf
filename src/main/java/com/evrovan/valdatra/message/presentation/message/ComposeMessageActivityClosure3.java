/*
 * Content observer that logs each change and re-queries the message list. It skips the query while
 * the adapter reports that animations are playing. Callbacks arrive through the handler passed to
 * the constructor.
 */
package com.evrovan.valdatra.message.presentation.message;

import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

class ComposeMessageActivityClosure3 extends ContentObserver{
    
    final ComposeMessageActivity activity;
    
    ComposeMessageActivityClosure3(ComposeMessageActivity activity,Handler handler) {
        super(handler);
        this.activity=activity;
    }

    @Override
    public void onChange(boolean selfChange) {
        Log.i("MessageListAdapter", "sms onChange");
        if(!activity.mMsgListAdapter.isPlayingAnims())
            activity.startMsgListQuery();
    }

}
