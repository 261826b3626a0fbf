/*
 * Handles a tap on a search suggestion: the partly typed query is removed from the recipient
 * field, and the chosen contact's number is added in its place.
 */
package com.evrovan.valdatra.message.presentation.message;

import android.view.View;
import android.widget.AdapterView;

import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.framework.bigram.SearchHit;

class ComposeMessageActivityClosure15 implements AdapterView.OnItemClickListener{
    
    final ComposeMessageActivity activity;
    
    ComposeMessageActivityClosure15(ComposeMessageActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        activity.hideInputList();
        activity.showBottomPanel();
        activity.mContactListContainer.setVisibility(View.GONE);
        Object item = activity.mRIAdapter.getItem(pos);
        if (item != null) {
            String recipient = activity.mRecipientEdit.getText().toString();
            // recipients are separated by the ideographic comma
            int lastCommaPosition =  recipient.lastIndexOf(ComposeMessageActivity.COMMA);
            // The watcher is detached while the text is rewritten, so setText does not start a new
            // contact query; it is reattached only after the query stack is cleared.
            activity.mRecipientEdit.removeTextChangedListener(activity.recipientWatch);
            // With no comma, the whole field is the query and is wiped. Otherwise the text up to
            // and including the last comma is kept, e.g. "A<comma>B<comma>qu" becomes
            // "A<comma>B<comma>".
            if(lastCommaPosition == -1){
                activity.mRecipientEdit.setText(activity.colorSelectedString(""));
            }else{
                activity.mRecipientEdit.setText(activity.colorSelectedString(recipient.substring(0, lastCommaPosition + 1).toString()));
            }
            
            activity.clearQueryStack();
            
            activity.mRecipientEdit.addTextChangedListener(activity.recipientWatch);
            
            SearchHit info = (SearchHit) item;
            // getNumberIndex picks which of the contact's numbers the hit refers to, so that
            // number is added rather than the first one.
            boolean result = activity.addContactToRecipientEdit(info.getContact().getName(), info.getContact().getNumbers()[info.getNumberIndex()]);
            if(result) {
                PingbackService.getInst().increamentPingBackCount("AIE");
            }
        }
        // The adapter is cleared even when the tapped item was null.
        activity.mRIAdapter.clear();
    }

}
