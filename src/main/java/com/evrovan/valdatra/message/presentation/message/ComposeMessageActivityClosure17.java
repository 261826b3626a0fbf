package com.evrovan.valdatra.message.presentation.message;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

/**
 * Watches the recipient field: shows the send button, starts searches and adds a contact when the
 * entry is finished.
 */
class ComposeMessageActivityClosure17 implements TextWatcher{
    
    final ComposeMessageActivity activity;
    
    ComposeMessageActivityClosure17(ComposeMessageActivity activity) {
        this.activity=activity;
    }

    @Override
    public void afterTextChanged(Editable arg0) {
        activity.mContactListContainer.setVisibility(View.GONE);
        // Send stays hidden until both the recipient and the message body have text.
        if (TextUtils.isEmpty(arg0) || TextUtils.isEmpty(activity.mTextEditor.getText())) {
            activity.mSentBtnContainer.setVisibility(View.GONE);
        } else {
            activity.showSendImageBtn();
        }
        String currentInput = activity.getCurrentInput().toLowerCase();
        // A search runs only when the lowercased input differs from the one saved in
        // beforeTextChanged.
        if (!activity.mQueryPreInput.equals(currentInput)) {
            activity.queryContact(currentInput);
        }
        // An entry is added only when the cursor is at the end and the last char ends an entry; a
        // shorter text means deletion, so nothing is added.
        if (!TextUtils.isEmpty(arg0) && (arg0.length() == activity.mRecipientEdit.getSelectionStart())
                && activity.terminalInputed(arg0.charAt(arg0.length() - 1))) {
            if (arg0.length() >= activity.mRecipientBeforeChangeStr.length()) {
                activity.addContactDirectFromInput(arg0);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence cs, int start, int count,
            int after) {
        activity.mEditTextSelectionPosition = start;
        activity.mRecipientBeforeChangeStr = cs.toString();
        activity.mQueryPreInput = activity.getCurrentInput().toLowerCase();
    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        activity.onUserInteraction();
        activity.showAddContactBtn();
    }

}
