/*
 * Runnable that forces the soft keyboard open for the activity's recipient field, using the system
 * input method manager with SHOW_FORCED so the keyboard appears even without an explicit request
 * from the user.
 */
package com.evrovan.valdatra.message.presentation.message;

import android.content.Context;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

class ComposeMessageActivityClosure implements Runnable{
    
    final ComposeMessageActivity activity;
    
    ComposeMessageActivityClosure(ComposeMessageActivity activity) {
        this.activity=activity;
    }

    @Override
    public void run() {
        Log.i("ComposeMessageActivity", "show keyboard");
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(
                activity.mRecipientEdit, InputMethodManager.SHOW_FORCED);
    }
}
