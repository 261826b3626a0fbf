/*
 * Watches the recipient field. Before each change it records the old text, the change start and
 * the lowercased query. After the change it toggles the send button, starts a contact search if
 * the query changed, and turns typed text into a recipient when a terminating character is typed
 * at the end.
 */
package com.evrovan.valdatra.message.presentation.message;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

class ComposeMessageActivityClosure17 implements TextWatcher{
    
    final ComposeMessageActivity activity;
    
    ComposeMessageActivityClosure17(ComposeMessageActivity activity) {
        this.activity=activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.mContactListContainer.setVisibility(View.GONE);
        // The send button stays hidden unless both the recipient field and the message editor
        // contain text.
        if (TextUtils.isEmpty(s) || TextUtils.isEmpty(activity.mTextEditor.getText())) {
            activity.mSentBtnContainer.setVisibility(View.GONE);
        } else {
            activity.showSendImageBtn();
        }
        String currentInput = activity.getCurrentInput().toLowerCase();
        // Comparing against the query captured in beforeTextChanged avoids a new search when the
        // edit left the query unchanged.
        if (!activity.mQueryPreInput.equals(currentInput)) {
            activity.queryContact(currentInput);
        }
        // Only a terminal character typed at the caret, at the very end of the text, counts; edits
        // in the middle do not.
        if (!TextUtils.isEmpty(s) && (s.length() == activity.mRecipientEdit.getSelectionStart())
                && activity.terminalInputed(s.charAt(s.length() - 1))) {
            // A length that is not shorter than before means text was added, so deleting back to a
            // terminal character does not add a contact.
            if (s.length() >= activity.mRecipientBeforeChangeStr.length()) {
                activity.addContactDirectFromInput(s);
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
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.onUserInteraction();
        activity.showAddContactBtn();
    }

}
