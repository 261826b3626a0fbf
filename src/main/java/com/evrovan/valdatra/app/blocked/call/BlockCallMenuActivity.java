/*
 * Shows a menu of actions for one blocked call and returns the chosen action to the caller as a
 * result code. onCreate copies the launching intent's flags into callFlags and builds the items.
 * onMenuItemClick sends those same flags back on a new reply intent, so the caller gets its flags
 * back along with the choice.
 */
package com.evrovan.valdatra.app.blocked.call;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sg.valdatra.R;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.ContactService;
import com.evrovan.valdatra.app.ui.SlgMenuActivity;
import com.evrovan.valdatra.core.locator.ServiceLocator;

public class BlockCallMenuActivity extends SlgMenuActivity {

    /**
     * Stays -1 when there is no launching intent; onMenuItemClick copies it into the reply either
     * way.
     */
    private int callFlags = -1;

    @Override
    protected final void onMenuItemClick( Object data ) {
        final Intent intent = new Intent();
        intent.setFlags( callFlags );
        // The click data is the string id the item was added with, so tapping delete, for example,
        // ends with result code 5. An id matching no case sets no result but still finishes.
        switch( (Integer) data ) {
            case R.string.block_call_menu_add_contact:
                setResult( 2, intent );
                break;
            case R.string.block_call_menu_call_back:
                setResult( 3, intent );
                break;
            case R.string.block_call_menu_sms_back:
                setResult( 4, intent );
                break;
            case R.string.block_call_menu_delete:
                setResult( 5, intent );
                break;
        }
        finish();
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setTitle( R.string.block_call_menu_title );
        if( getIntent() != null ) {
            callFlags = getIntent().getFlags();
        }
        String flagNumber = getIntent().getStringExtra( "CALL_NUMBER" );

        // The add item is shown only when a number was passed and it does not already have a
        // contact name.
        if( !TextUtils.isEmpty( flagNumber ) &&
            !( ServiceLocator.getInstance().getService( ContactService.class ) ).hasDisplayName(
                    ( ServiceLocator.getInstance().getService( NumberLookup.class ) ).lookupByNumber( flagNumber ) ) ) {
            addMenuItem( getResources().getString( R.string.block_call_menu_add_contact ),
               R.string.block_call_menu_add_contact, false );
        }

        // Call back, SMS back and delete are added for every call, after the optional add item, so
        // they always keep this order at the end of the menu.
        addMenuItem( getResources().getString( R.string.block_call_menu_call_back ),
           R.string.block_call_menu_call_back, false );
        addMenuItem( getResources().getString( R.string.block_call_menu_sms_back ),
           R.string.block_call_menu_sms_back, false );
        addMenuItem( getResources().getString( R.string.block_call_menu_delete ),
           R.string.block_call_menu_delete, true );
    }
}
