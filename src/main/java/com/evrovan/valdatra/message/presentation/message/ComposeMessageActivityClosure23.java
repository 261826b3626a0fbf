/*
 * Focus listener that, whenever its view gains focus, calls the activity's back action for when
 * the contact list is shown; losing focus is ignored.
 */
package com.evrovan.valdatra.message.presentation.message;

import android.view.View;

class ComposeMessageActivityClosure23 implements View.OnFocusChangeListener{
    
    final ComposeMessageActivity activity;
    
    ComposeMessageActivityClosure23(ComposeMessageActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus) {
            activity.clickBackActionWhenContactListShowed();
        }
    }
}
