package com.evrovan.valdatra.app.freecall.service;

/**
 * Base of the VoIP account's login: the listener of the current login and its status (0 connected,
 * 2 the service can't be used, 3 connecting, else the SDK's reason code).
 */
public abstract class LoginManagerBase {

	public interface LoginListener {
		void onLoginSuccess();

		void onLoginFailed(int statusCode);
	}

	protected LoginListener mLoginEnd;

	protected int mLoginStatus = -1;

	public abstract void login(String clientId, String clientPwd, LoginListener loginEnd);

}
