package com.evrovan.valdatra.app.avatar;

/** Hears how a Weibo sign-in started by LoginManager ends. */
public interface LoginCallback {

	void onLoginSuccess();

	/** Cancelled, refused or failed. */
	void onLoginFailed();
}
