/*
 * Shows a fixed about page in a WebView, with JavaScript on and single-column layout, and a back
 * control that closes the screen. A loading dialog is created lazily and closed through
 * dismissLoading. The static callShowLoading reaches the private showLoading from outside the
 * class.
 */
package com.zenbevio.secure.custom.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zenbevio.secure.custom.common.BaseActivity;
import com.zenbevio.secure.custom.util.DensityUtils;
import com.zenbevio.secure.custom.widget.LLLoadingProgressDialog;

public class LLAboutLL extends BaseActivity {
	private WebView webView;
	private WebSettings webSettings;
	private LLLoadingProgressDialog loadingDialog = null;
	private TextView returnButton;
	private TextView titleView;
	float scaledDensity;

	/**
	 * Built during field initialisation with this activity, so it exists before onCreate attaches
	 * it to the WebView.
	 */
	WebViewClient webViewClient = new AboutWebViewClient(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId("ll_aboutll"));
		scaledDensity = getResources().getDisplayMetrics().scaledDensity;
		webView = (WebView) findViewById(getViewId("ll_webview_about"));
		returnButton = (TextView) findViewById(getViewId("ll_return_btn"));
		titleView = (TextView) findViewById(getViewId("ll_title_text"));

		returnButton.setTextSize(DensityUtils.scaleTextSize(21F, scaledDensity));
		returnButton.setOnClickListener(new AboutReturnClickListener(this));

		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webSettings = webView.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setWebViewClient(webViewClient);

		String url = "https://m.pay-provider.example/about.html";

		webView.loadUrl(url);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Back finishes the activity with the slide-close animations, which are looked up by name at
	 * run time, and returns false; other keys go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			this.overridePendingTransition(getResources().getIdentifier("ll_slide_close_enter","anim", this.getPackageName()),
					getResources().getIdentifier("ll_slide_close_exit","anim", this.getPackageName()));
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	// 供同包的回调类显示加载框
	static void callShowLoading(LLAboutLL activity, String message) {
		activity.showLoading(message);
	}

	/**
	 * The message is applied only when a new dialog is created; calling again while one exists
	 * just re-shows it with the old text.
	 */
	private void showLoading(String message) {
		if (loadingDialog == null) {
			loadingDialog = LLLoadingProgressDialog.createDialog(this);
			loadingDialog.setMessage(message);
		}
		loadingDialog.show();
	}

	/**
	 * Clearing the field makes the next showLoading build a fresh dialog.
	 */
	final void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
}
