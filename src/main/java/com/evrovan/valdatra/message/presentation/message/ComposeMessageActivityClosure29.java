/*
 * Long-press handler for the message list. It flags the first message item at the pressed
 * position, then either shows the authorization dialog or opens the message menu anchored on the
 * bubble's text view.
 */
package com.evrovan.valdatra.message.presentation.message;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.message.DefaultSmsHelper;

import java.util.ArrayList;

class ComposeMessageActivityClosure29 implements AdapterView.OnItemLongClickListener{
    
    final ComposeMessageActivity activity;
    
    ComposeMessageActivityClosure29(ComposeMessageActivity activity) {
        this.activity=activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
            long id) {
        ArrayList<MessageItem> sms = activity.mMsgListAdapter.getCurrentMessageItems(position);
        if (sms != null && !sms.isEmpty()) {
            // Only the first item of the returned list is marked as long clicked.
            sms.get(0).setIsLongClicked();
        }
        // The item is flagged even when authorization is missing and the menu is not shown.
        if(DefaultSmsHelper.isUnauthorized()) {
            activity.authroizeDialog(R.string.authroize_message_menu_title, R.string.authroize_message_menu_confirm);
        } else {
            View v = view;
            // When the row itself is not a TextView, the anchor becomes the received or the sent
            // text view, depending on the message direction.
            if(!(view instanceof TextView) && sms != null && !sms.isEmpty()) {
                 v = sms.get(0).isIncomingMessage() ? 
                        view.findViewById(R.id.text_view_received) : view.findViewById(R.id.text_view_send);
            }
            if (sms != null && !sms.isEmpty()) {
                // The items are stored on the activity before the menu opens, so later menu
                // actions can read them.
                activity.currentLongClickedItem = sms;
                activity.showMessageMenu(v);
            }
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

}
