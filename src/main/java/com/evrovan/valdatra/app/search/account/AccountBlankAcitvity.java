/*
 * Blank white activity that starts a login through PassportService2 as soon as it is created and
 * closes itself on success or error. On success it opens the activity named by the from_class_name
 * extra, starts a forced data sync if auto-backup is on, and then finishes. On error it only
 * finishes. onComplete does nothing, so only these two callbacks end the screen.
 */
package com.evrovan.valdatra.app.search.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.storage.KeyValueStore;
import com.evrovan.valdatra.framework.cronus.define.SyncDataTypes;
import com.evrovan.valdatra.framework.cronus.service.IDataSyncManager;
import com.evrovan.valdatra.framework.passport.PassportManager;
import com.evrovan.valdatra.framework.passport.PassportService2;

public class AccountBlankAcitvity extends Activity{
	
    /**
     * Callers put the fully qualified class name of the activity to open after login under this
     * key.
     */
    public static String EXTRA_CLASS_NAME = "from_class_name";
	
	private String targetClassName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View view = new View(this);
		view.setBackgroundColor(Color.WHITE);
		setContentView(view);
		
		targetClassName = getIntent().getStringExtra(EXTRA_CLASS_NAME);
		
		getAccountManager().login(AccountBlankAcitvity.this, new PassportManager.LoginListener() {
			
			@Override
			public void onLoginSuccess(String userName) {
				startTargetActivity();
				triggerDataSync();
				// Finishing after the target activity starts means Back from the target does not
				// return to this blank screen.
				finish();
			}
			
			@Override
			public void onError(String msg) {
				finish();
			}

			@Override
			public void onComplete(boolean result) {

			}
		});
	}

    private KeyValueStore getBackupSettings(){
    	return ServiceLocator.getInstance().getService(KeyValueStore.class);
    }

	protected void triggerDataSync(){
		// A missing setting counts as enabled, so the sync runs unless the setting was stored as
		// false.
		if(getBackupSettings().getBoolean(SyncDataTypes.KEY_AUTO_BACKUP_SETTING_STATE, true)){
			IDataSyncManager dataSyncManager = ServiceLocator.getInstance().getService(IDataSyncManager.class);
            dataSyncManager.startForceDataSyncWork(null, null);
		}
	}
	
	protected void startTargetActivity(){
		try {
			// A missing or unknown class name means nothing is opened after login.
			if (targetClassName == null) {
				return;
			}
			// Class.forName needs a fully qualified name, for example a package path plus the
			// class name.
			Class<?> cls = Class.forName(targetClassName);
			startActivity(new Intent(this, cls));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
    private PassportService2 getAccountManager() {
    	return ServiceLocator.getInstance().getService(PassportService2.class);
	}
	
	
	
	
}
