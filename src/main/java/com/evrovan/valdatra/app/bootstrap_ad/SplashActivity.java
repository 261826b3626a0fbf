package com.evrovan.valdatra.app.bootstrap_ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.evrovan.valdatra.app.bootstrap_ad.banner.BannerAdManager;
import com.evrovan.valdatra.app.tabhost.MainTabHostActivity;

/**
 * Shows the boot ad that NoDisPlayActivity found, then goes on to the main screen with the intent it was
 * started with. Tapping the ad also opens its page.
 */
public class SplashActivity extends Activity implements BootAdRootView.AdListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new FrameLayout(this));
		BootStrapAdManager manager = BootStrapAdManager.getInstance();
		BootStrapAdBean ad = manager.getReadyAd();
		BootAdRootView adView = new BootAdRootView(this);
		adView.addListener(this);
		if (ad != null && adView.show(ad, this)) {
			manager.onAdShown(ad);
		} else {
			openMain();
		}
	}

	@Override
	public void onAdAction(String url) {
		openMain();
		if (!TextUtils.isEmpty(url)) {
			BannerAdManager.openH5Ad(url, this);
		}
	}

	private void openMain() {
		if (isFinishing()) {
			return;
		}
		Intent intent = new Intent(getIntent());
		intent.setClass(this, MainTabHostActivity.class);
		startActivity(intent);
		finish();
	}
}
