/*
 * Lazily created single instance that opens AddContactActivity, passing the number and name under
 * the extra keys that activity reads in onCreate.
 */
package com.evrovan.valdatra.app.addcontact;

import android.app.Activity;
import android.content.Intent;

public class ContactActivityLauncher {

	private static ContactActivityLauncher instance;

	private ContactActivityLauncher() {
	}

	public static ContactActivityLauncher getInstance() {
		if (instance == null) {
			instance = new ContactActivityLauncher();
		}
		return instance;
	}

	public void startAddContact(Activity context, String phoneNumber,
			String name) {
		Intent intent = new Intent(context, AddContactActivity.class);
		intent.putExtra("add_contact_name", name);
		intent.putExtra("add_contact_number", phoneNumber);
		context.startActivity(intent);
	}
}
