/*
 * Touch listener that dismisses the activity's message function popup on any touch. It returns
 * true, which consumes the event so the touched view does no further handling of it.
 */
package com.evrovan.valdatra.message.presentation.message;

import android.view.MotionEvent;
import android.view.View;

class ComposeMessageActivityClosure30 implements View.OnTouchListener{
    
    final ComposeMessageActivity activity;
    
    ComposeMessageActivityClosure30(ComposeMessageActivity activity) {
        this.activity=activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.messageFunction.dismiss();
        return true;
    }

}
