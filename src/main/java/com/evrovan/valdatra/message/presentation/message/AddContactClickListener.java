/*
 * Click listener that reads the activity's single number when the click happens and passes it to
 * addToContact.
 */
package com.evrovan.valdatra.message.presentation.message;

import android.view.View;
import android.view.View.OnClickListener;

class AddContactClickListener implements OnClickListener {
	
	final ComposeMessageActivity activity;

	AddContactClickListener(ComposeMessageActivity activity){
		this.activity =  activity;
	}
	
	@Override
	public void onClick(View v) {
		this.activity.addToContact(this.activity.getSingleNumber());
	}
	
}
