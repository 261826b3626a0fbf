/*
 * Send button handler. When default SMS authorization is missing, it shows the authorization
 * dialog instead of sending. Otherwise it copies the editor text for the send animation and asks
 * the activity to confirm and send.
 */
package com.evrovan.valdatra.message.presentation.message;

import android.view.View;

import com.sg.valdatra.R;
import com.evrovan.valdatra.message.DefaultSmsHelper;

class ComposeMessageActivityClosure26 implements View.OnClickListener{
    
    final ComposeMessageActivity activity;
    
    ComposeMessageActivityClosure26(ComposeMessageActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onClick(View v) {
        if(DefaultSmsHelper.isUnauthorized()) {
            activity.authroizeDialog(R.string.authroize_edit_holder_title, R.string.authroize_edit_holder_confirm);
        } else {
            // The text is copied before the send step starts, so the animation view shows what the
            // editor held when the button was tapped.
            activity.mTextForAnimation.setText(activity.mTextEditor.getText().toString());
            activity.confirmSendMessageIfNeeded();
        }
    }
}
