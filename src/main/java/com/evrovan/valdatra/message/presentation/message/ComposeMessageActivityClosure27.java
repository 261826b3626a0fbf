/*
 * Click listener whose only action is calling the activity's quit method; the clicked view is not
 * examined.
 */
package com.evrovan.valdatra.message.presentation.message;

import android.view.View;

class ComposeMessageActivityClosure27 implements View.OnClickListener{
    
    final ComposeMessageActivity activity;
    
    ComposeMessageActivityClosure27(ComposeMessageActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onClick(View v) {
        activity.quit();
    }
}
