/*
 * Runnable that shows a long toast with the too_many_unsent_mms string, using the activity as
 * context; it must run on a thread with a Looper, such as the UI thread.
 */
package com.evrovan.valdatra.message.presentation.message;

import android.widget.Toast;

import com.sg.valdatra.R;

class ComposeMessageActivityClosure21 implements Runnable{
    
    final ComposeMessageActivity activity;
    
    ComposeMessageActivityClosure21(ComposeMessageActivity activity) {
        this.activity=activity;
    }

    @Override
    public void run() {
        Toast.makeText(activity, R.string.too_many_unsent_mms, Toast.LENGTH_LONG).show();
    }

}
