/*
 * Base activity that checks the login state when it is created. A logged-out user triggers the
 * subclass's onLoginRequired. A logged-in user whose token has expired gets an asynchronous token
 * refresh. It also offers a toast helper and a single loading dialog that each showLoading
 * replaces and dismissLoading drops; exceptions from the dialog are printed, not thrown.
 */
package com.evrovan.valdatra.app.search.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.evrovan.valdatra.app.ui.dialog.LoadingDialog;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.passport.PassportService2;

public abstract class AccountBaseActivity extends Activity{
	private PassportService2 accountManager;

	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		accountManager = loadAccountManager();
		// This runs inside onCreate, so onLoginRequired fires before any subclass code that
		// follows its super.onCreate call.
		checkAccountState();
	}

	private PassportService2 loadAccountManager(){
		return ServiceLocator.getInstance().getService(PassportService2.class);
	}

	private void checkAccountState(){
		if(!accountManager.isLoggedIn()){
			onLoginRequired();
		}
		else{
			if(hasPendingSync()) {
				// The refresh is not awaited, so the accessors below return whatever the manager
				// holds at the moment they are called.
				accountManager.refreshTokenAsync();
			}
		}
	}
	
	private boolean hasPendingSync(){
		return accountManager.isTokenExpired();
	}
	
	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
	
	/**
	 * Hook with no effect by default; subclasses override it to receive account details.
	 */
	public void onAccountInfo(String token, String displayId, String signature) {
		// Do nothing	
	}
	
	public String getAccountHint() {
		return "";
	}
	
	public String getAccountName() {
		return accountManager.getRefreshToken();
	}
	public String getAccountToken() {
		return accountManager.getUserId();
	}
	
	public abstract void onLoginRequired();
	
	
	
	public void showCancelableLoading(final String tips) {
		try {
			showLoading(tips, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling through the dialog also clears the field, so a later
					// dismissLoading does nothing.
					dismissLoading();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public void showLoading(final String tips,
			final DialogInterface.OnCancelListener cancelListener) {
		try {
			// Dismissing first keeps at most one dialog referenced, closing the old one before the
			// field is overwritten.
			dismissLoading();
			loadingDialog = new LoadingDialog(this, tips);
			loadingDialog.show(cancelListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public void dismissLoading() {
		try {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
}
