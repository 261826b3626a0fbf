package com.evrovan.valdatra.app.bootstrap_ad.banner;

import android.os.Bundle;
import android.webkit.WebViewClient;

/** Shows an ad's page; the URL comes in the extra BannerAdManager.getLoadingUrl() names. */
public class H5AdActivity extends LoadingH5BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWebView().setWebViewClient(new WebViewClient());
		getWebView().loadUrl(getIntent().getStringExtra(BannerAdManager.getLoadingUrl()));
	}
}
