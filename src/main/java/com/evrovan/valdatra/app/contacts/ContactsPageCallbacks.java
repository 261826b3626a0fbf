/*
 * Declares what a contacts page receives from its host: the action bar, key events and activity
 * results.
 */
package com.evrovan.valdatra.app.contacts;

import android.content.Intent;
import android.view.KeyEvent;

import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;

public interface ContactsPageCallbacks {

	/**
	 * Sets the action bar.
	 */
	void setActionBar(ValdatraActionBar actionBar);

	boolean onKeyEvent(int keyCode, KeyEvent event);
	
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
