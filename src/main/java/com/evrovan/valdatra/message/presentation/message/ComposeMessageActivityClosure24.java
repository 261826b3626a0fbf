/*
 * Click listener that posts a ScrollEndRunnable to the message list with a 50 ms delay, which then
 * smooth-scrolls the activity to the end.
 */
package com.evrovan.valdatra.message.presentation.message;

import android.view.View;

class ComposeMessageActivityClosure24 implements View.OnClickListener{
    
    final ComposeMessageActivity activity;
    
    ComposeMessageActivityClosure24(ComposeMessageActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onClick(View v) {
        activity.mMsgListView.postDelayed(new ScrollEndRunnable(this), 50);
    }

}
