package com.zenbevio.secure.custom.activity;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Keeps the about page's links in its web view, with the loading dialog while a page loads. */
class AboutWebViewClient extends WebViewClient {
	private final LLAboutLL activity;

	AboutWebViewClient(LLAboutLL activity) {
		this.activity = activity;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		LLAboutLL.callShowLoading(activity, activity.getString(activity.getStringId("ll_load_txt")));
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.dismissLoading();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
