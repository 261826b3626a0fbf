/*
 * Watches the message body editor. Each change is copied into the working message. After the
 * change, the send button is shown only when there is text and the activity reports a destination.
 */
package com.evrovan.valdatra.message.presentation.message;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

class ComposeMessageActivityClosure22 implements TextWatcher{
    
    final ComposeMessageActivity activity;
    
    ComposeMessageActivityClosure22(ComposeMessageActivity activity) {
        this.activity=activity;
    }

    @Override
    public void afterTextChanged(Editable e) {
        if (TextUtils.isEmpty(e) || !activity.hasDesternation()) {
            activity.mSentBtnContainer.setVisibility(View.GONE);
        } else {
            activity.showSendImageBtn();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence cs, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence cs, int start, int before, int count) {
        activity.onUserInteraction();
        // Copying on every change keeps the working message in step with the editor, so later
        // reads of it see the latest typed text.
        activity.mWorkingMessage.setText(cs);
    }

}
