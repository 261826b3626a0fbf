/*
 * Handles a resend request. While DefaultSmsHelper reports unauthorized, it shows an authorization
 * dialog with the resend strings. Otherwise it stores the item on the activity and opens the
 * resend dialog.
 */
package com.evrovan.valdatra.message.presentation.message;

import com.sg.valdatra.R;
import com.evrovan.valdatra.message.DefaultSmsHelper;

class ResendItemListener implements OnMessageItemClicked{
	
	final ComposeMessageActivity activity;

	ResendItemListener(ComposeMessageActivity activity){
		this.activity =  activity;
	}
	
	@Override
	public void reSend(MessageItem resendMessageItem) {

		if(DefaultSmsHelper.isUnauthorized()){

			this.activity.authroizeDialog(R.string.authroize_resend_message_title, R.string.authroize_resend_message_confirm);
		} else {
			this.activity.resendMessageItem = resendMessageItem;
			this.activity.resendDialog();

		}
		
	}
	
}
