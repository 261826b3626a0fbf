package com.evrovan.valdatra.app.ui.webview;

import android.webkit.JavascriptInterface;

/** What the in-app browser hands to its pages (as htmNativeSrv): the user's token, when it was given one. */
public class JsInterationSysInfo {
	private String token;

	public void setToken(String token) {
		this.token = token;
	}

	@JavascriptInterface
	public String getToken() {
		return token;
	}
}
