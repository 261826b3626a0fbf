/*
 * Click listener that calls the activity's deleteCurrentItem; the activity, not the clicked view,
 * decides which item is deleted.
 */
package com.evrovan.valdatra.message.presentation.message;

import android.view.View;

class ComposeMessageActivityClosure33 implements View.OnClickListener{
    
    final ComposeMessageActivity activity;
    
    ComposeMessageActivityClosure33(ComposeMessageActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onClick(View v) {
        activity.deleteCurrentItem();
    }

}
