package com.evrovan.valdatra.framework.auth;

import android.content.Context;

import java.util.List;

import cm.pass.sdk.model.Account;
import cm.pass.sdk.utils.SessionManager;

/**
 * The phone number that the carrier sign-in keeps on this device.
 */
public class MobileAuth {
	private final Context context;

	public MobileAuth(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * The number last signed in with the carrier sign-in, or null when none is signed in.
	 */
	public String getSavedPhoneNumber() {
		List<Account> accounts = SessionManager.getInstance(context).accounts();
		return accounts.isEmpty() ? null : accounts.get(accounts.size() - 1).getAccountName();
	}
}
