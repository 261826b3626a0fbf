/*
 * Offers a two-choice popup for a phone number: create a new contact from it, or add it to an
 * existing contact. The choice launches the matching contact screen by class name with the number
 * in an extra. The overload taking an id array can first bump one pingback counter per choice.
 * Launches go through start(), which logs a missing screen instead of letting the exception
 * escape.
 */
package com.dramelix.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.evrovan.valdatra.app.ui.widget.PopMenu;
import com.evrovan.valdatra.app.util.PingbackService;

public class ConfirmDialog2 {

	// The contact screens are named by class, and their extras by the keys those screens read
	// (ContactEditActivity.contactNumberExtra, ContactsFragment.pickStyleKey and pickNumberKey).
	private static final String EDIT_SCREEN = "com.evrovan.valdatra.app.contacts.ContactEditActivity";
	private static final String PAGER_SCREEN = "com.evrovan.valdatra.app.contacts.ContactPagerActivity";

	public static void show(View anchorView,String title,final String content){
		// A null id array means no pingback is counted for either choice.
		show(anchorView,title,content,null);
	}
	public static void show(View anchorView,String title,final String content,final String[] pingbackid_array){
		// The click handler picks the action by comparing the received tag with these same
		// entries: index 0 creates a contact and index 1 adds to an existing one.
		final String[] labels={"新建联系人","添加到已有联系人"};
		PopMenu m=new PopMenu(anchorView);
		m.show(content,labels, new PopMenu.PopMenuItemListener() {
			
			@Override
			public void onMenuItemClick(View v, String tag) {
				final Context c=v.getContext();
				if(tag.equals(labels[0])){
					// Each slot is checked on its own, so a null entry skips counting for that one
					// choice; a non-null array needs an element at the chosen index.
					if(pingbackid_array!=null&&pingbackid_array[0]!=null){
						PingbackService.getInst().increamentPingBackCount(pingbackid_array[0]);
					}
					Intent goToCreateContact = new Intent();
					goToCreateContact.setClassName(c, EDIT_SCREEN);
					goToCreateContact.putExtra("contact_number", content);
					start(c, goToCreateContact);
				}else if(tag.equals(labels[1])){
					if(pingbackid_array!=null&&pingbackid_array[1]!=null){
						PingbackService.getInst().increamentPingBackCount(pingbackid_array[1]);
					}
					Intent intent = new Intent();
					intent.setClassName(c, PAGER_SCREEN);
					// These keys differ from the edit screen's: here the number travels under
					// pick_number, alongside a start page of 0 and pick_style true.
					intent.putExtra("start_page", 0);
					intent.putExtra("pick_style", true);
					intent.putExtra("pick_number", content);
					start(c, intent);
				}
				
			}
		});
	}

	private static void start(Context c, Intent intent) {
		try {
			// An explicit component that no registered activity matches throws
			// ActivityNotFoundException; catching it keeps a menu tap from crashing the app.
			c.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w("ConfirmDialog2", "no contact screen: " + intent.getComponent());
		}
	}
}
