/*
 * Shows a small menu for one search result, with the name as its title and two actions: add the
 * number to contacts, or copy it to the clipboard. Both values come from the launching intent.
 * Each menu item's key is its own string resource id. onMenuItemClick switches on that id and then
 * finishes the activity whichever item was chosen.
 */
package com.evrovan.valdatra.app.search.main;

import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.addcontact.ContactActivityLauncher;
import com.evrovan.valdatra.app.ui.SlgMenuActivity;
import com.evrovan.valdatra.app.ui.dialog.ToastManager;

public class ResultMenuActivity extends SlgMenuActivity{
    
    private String searchName;
    private String searchNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        searchName = getIntent().getStringExtra("search_result_name");
        searchNumber = getIntent().getStringExtra("search_result_number");
        this.setMenuTitle(searchName);
        this.setTitleTextSize(18);
        this.setTitleSingleLine(true);
        // The string resource id is passed as the item object, which onMenuItemClick later casts
        // back to Integer to tell the items apart.
        this.addMenuItem(getResources().getString(R.string.search_result_add_contact),R.string.search_result_add_contact,false);
        this.addMenuItem(getResources().getString(R.string.search_result_copy_number),R.string.search_result_copy_number,false);
        
        // Called after all addMenuItem calls, presumably so the menu is built with both items in
        // place.
        onMenuInit();
    }

    @Override
    protected void onMenuItemClick(Object menuItemObject) {
        int menuIndex = (Integer) menuItemObject;
        switch(menuIndex){
            case R.string.search_result_add_contact:
                addToContacts();
            break;
            case R.string.search_result_copy_number:
                copyNumber();
            break;
        }
        
        finish();
    }
    
    private void addToContacts(){
        ContactActivityLauncher.getInstance().startAddContact(this, searchNumber, searchName);
    }
    
    private void copyNumber(){
        ClipboardManager manager = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        // Uses the older android.text clipboard API, which stores plain text only. A confirmation
        // toast follows.
        manager.setText(searchNumber);
        ToastManager.getInstance().show("已复制号码到剪切板");
    }
}
