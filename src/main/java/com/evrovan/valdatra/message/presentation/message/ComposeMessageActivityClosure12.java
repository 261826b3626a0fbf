/*
 * Touch listener that asks the activity to hide the keyboard on every touch event it receives.
 */
package com.evrovan.valdatra.message.presentation.message;

import android.view.MotionEvent;
import android.view.View;

class ComposeMessageActivityClosure12 implements View.OnTouchListener{
    
    final ComposeMessageActivity activity;
    
    ComposeMessageActivityClosure12(ComposeMessageActivity activity) {
        this.activity=activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.hideKeyboard();
        // Returning false leaves the event unconsumed, so the touched view still handles it as
        // usual.
        return false;
    }

}
