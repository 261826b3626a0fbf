package com.evrovan.valdatra.framework.passport;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * The passport account that the app signs in with: its login state, tokens and profile, and the
 * login flow.
 */
public interface PassportService2 {
	boolean isLoggedIn();

	String getSessionToken();

	String getRefreshToken();

	String getUserId();

	String getSgid();

	String getUserName();

	Bitmap getLogo();

	boolean isTokenExpired();

	void refreshTokenAsync();

	void login(Activity activity, PassportManager.LoginListener listener);

	/**
	 * Opens the target screen, through the login screen when no account is logged in.
	 */
	void startAccountActivity(Activity activity, Class<?> target);

	void onResume(Activity activity);

	void onPause(Activity activity);
}
