/*
 * Shows the payment agreement page in a WebView with a back control that closes the screen using
 * slide-close animations. Unlike the about screen, onCreate does not change any WebView settings.
 * A lazily built loading dialog can be shown through the static callShowLoading and closed through
 * dismissLoading.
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

/**
 * 支付协议界面
 * 
 */
public class LLAgreement extends BaseActivity {
	private WebView webView;
	private WebSettings webSettings;
	private LLLoadingProgressDialog loadingDialog = null;
	private TextView returnButton;
	private TextView titleView;
	float scaledDensity;

	WebViewClient webViewClient = new AgreementWebViewClient(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId("ll_agreement"));
		scaledDensity = getResources().getDisplayMetrics().scaledDensity;
		webView = (WebView) findViewById(getViewId("ll_webview"));
		returnButton = (TextView) findViewById(getViewId("ll_return_btn"));
		returnButton.setTextSize(DensityUtils.scaleTextSize(21F, scaledDensity));
		titleView = (TextView) findViewById(getViewId("ll_title_text"));
		returnButton.setOnClickListener(new AgreementReturnClickListener(this));
		webSettings = webView.getSettings();
		String url = "https://m.pay-provider.example/agreement.html";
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
	 * Back ends the screen with animations resolved by resource name and returns false; other keys
	 * go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			this.overridePendingTransition(getResources().getIdentifier(
					"ll_slide_close_enter", "anim", this.getPackageName()),
					getResources().getIdentifier("ll_slide_close_exit",
							"anim", this.getPackageName()));
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	// 供同包的回调类显示加载框
	static void callShowLoading(LLAgreement activity, String message) {
		activity.showLoading(message);
	}

	/**
	 * A repeat call while a dialog exists re-shows it without changing its message.
	 */
	private void showLoading(String message) {
		if (loadingDialog == null) {
			loadingDialog = LLLoadingProgressDialog.createDialog(this);
			loadingDialog.setMessage(message);
		}
		loadingDialog.show();
	}

	/**
	 * Nulling the field after dismissing means the next showLoading creates a new dialog.
	 */
	final void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
}
