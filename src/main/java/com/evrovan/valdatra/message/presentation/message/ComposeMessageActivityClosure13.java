/*
 * Handles a tap in the contact list. It closes the list and the search suggestions and restores
 * the bottom panel. It then adds the tapped contact as a recipient, or asks the user to choose a
 * number when the contact has several.
 */
package com.evrovan.valdatra.message.presentation.message;

import android.view.View;
import android.widget.AdapterView;

import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.message.presentation.recipient.ContactItem;

class ComposeMessageActivityClosure13 implements AdapterView.OnItemClickListener{
    
    final ComposeMessageActivity activity;
    
    ComposeMessageActivityClosure13(ComposeMessageActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        activity.hideRecipientInputEmpty();
        activity.hideInputList();
        // Clearing the suggestion adapter drops old search hits so they cannot reappear the next
        // time the list is shown.
        activity.mRIAdapter.clear();
        activity.showBottomPanel();
        activity.mContactListContainer.setVisibility(View.GONE);
        Object item = activity.mContactListAdapter.getItem(pos);
        if (item != null) {
            ContactItem info = (ContactItem) item;
            // A contact with exactly one number is added directly; a contact with zero numbers
            // matches neither branch and nothing is added.
            if (info.numbers.size() == 1) {
                activity.mAddContactBtn.setVisibility(View.VISIBLE);
                boolean result = activity.addContactToRecipientEdit(info.name, info.numbers.get(0));
                // The pingback counter is bumped only when the activity reports that the add
                // succeeded.
                if(result) {
                    PingbackService.getInst().increamentPingBackCount("AIF");
                }
            } else if (info.numbers.size() >1) {
                activity.startNumbersSelect(info.numbers, info.name);
                activity.mAddContactBtn.setVisibility(View.VISIBLE);
            }
        }
    }

}
