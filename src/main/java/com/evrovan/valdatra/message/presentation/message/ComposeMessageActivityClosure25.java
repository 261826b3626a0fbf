/*
 * Click listener that opens the activity's authorization dialog with the edit-holder title and
 * confirm strings, whatever view was clicked.
 */
package com.evrovan.valdatra.message.presentation.message;

import android.view.View;

import com.sg.valdatra.R;

class ComposeMessageActivityClosure25 implements View.OnClickListener{
    
    final ComposeMessageActivity activity;
    
    ComposeMessageActivityClosure25(ComposeMessageActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onClick(View v) {
        activity.authroizeDialog(R.string.authroize_edit_holder_title, R.string.authroize_edit_holder_confirm);
    }

}
