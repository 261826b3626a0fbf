package com.evrovan.valdatra.framework.passport;

/**
 * The listeners of the passport login.
 */
public class PassportManager {
	/**
	 * Told by the passport service once an account has logged in.
	 */
	public interface LoginCallback {
		void onLogin();
	}

	/**
	 * Told how one login(Activity, LoginListener) ends: onLoginSuccess or onError, then
	 * onComplete.
	 */
	public interface LoginListener {
		void onLoginSuccess(String userId);

		void onError(String error);

		void onComplete(boolean success);
	}
}
