/*
 * Click listener that ignores the clicked view and only calls the activity's markTheNumber method.
 */
package com.evrovan.valdatra.message.presentation.message;

import android.view.View;

class ComposeMessageActivityClosure11 implements View.OnClickListener{
    
    final ComposeMessageActivity activity;
    
    ComposeMessageActivityClosure11(ComposeMessageActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onClick(View v) {
        activity.markTheNumber();
    }

}
