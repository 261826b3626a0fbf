/*
 * Shows one web page in a WebView, taking the title and URL from the intent extras that
 * setDetailExtras writes. A progress dialog is shown at start and dismissed either when the page
 * finishes or when a timer posted to BlockService fires after 30 seconds, whichever comes first.
 * DOM storage and app cache settings are set by reflection, each on its own so one failure does
 * not stop the rest.
 */
package com.evrovan.valdatra.app.search.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Method;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.ui.widget.SlgBtnTitleLayout;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.BlockService;

public class ResultPartnerDetailActivity extends BaseActivity {

	ProgressDialog loadingDialog = null;
	WebView webView;
	String pageUrl;

	private SlgBtnTitleLayout titleLayout;

	/**
	 * The keys must match those onCreate reads.
	 */
	public static void setDetailExtras(Intent intent, String title, String url) {
		intent.putExtra("intent_title", title);
		intent.putExtra("intent_url", url);
	}

	/**
	 * Nulling the field makes a second call a no-op, such as the timeout firing after the page has
	 * finished.
	 */
	void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_detail_layout);

		titleLayout = (SlgBtnTitleLayout) findViewById(R.id.result_detail_title);

		String title = getIntent().getStringExtra("intent_title");
		titleLayout.setTitle(title);
		titleLayout.setButtonVisibility(0);
		titleLayout.initLeftButton();
		titleLayout.setOnButtonClickListener(new TitleButtonListener(this));
		titleLayout.initRightButton();

		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this);
		}
		// show creates and displays an indeterminate, cancelable dialog in one call, and the field
		// then holds that dialog.
		loadingDialog = ProgressDialog.show(this, "", "正在加载", true, true);

		webView = (WebView) findViewById(R.id.result_detail_webview);

		BlockService executor = (BlockService) ServiceLocator.getInstance().getService(BlockService.class);
		executor.postDelayed(timeoutTask, 30000L); // 30s超时

		pageUrl = getIntent().getStringExtra("intent_url");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setBuiltInZoomControls(false);
		// A cached copy is used whenever one exists, even if stale; the network is used only
		// without one.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.getSettings().setSupportMultipleWindows(true);
		Class<?> clazz = webView.getSettings().getClass();

		// These settings are applied by reflection; a failure is only printed.
		try {
			// getDeclaredMethod finds only methods declared on the runtime settings class itself,
			// not inherited ones; a miss lands in the catch.
			Method method = clazz.getDeclaredMethod("setDomStorageEnabled", boolean.class);
			method.invoke(webView.getSettings(), true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			Method method = clazz.getDeclaredMethod("setAppCacheMaxSize", long.class);
			// The int argument is widened by reflection to the long parameter.
			method.invoke(webView.getSettings(), 8388608);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String appCacherPath = getApplicationContext().getCacheDir().getAbsolutePath();

		try {
			Method method = clazz.getDeclaredMethod("setAppCachePath", String.class);
			method.invoke(webView.getSettings(), appCacherPath);
		} catch (Exception e) {
			e.printStackTrace();
		}

		webView.getSettings().setAllowFileAccess(true);

		try {
			Method method = clazz.getDeclaredMethod("setAppCacheEnabled", boolean.class);
			method.invoke(webView.getSettings(), true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		webView.setWebChromeClient(new WebChromeClient());

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				dismissLoadingDialog();
			}

		});
		webView.loadUrl(pageUrl);

	}

	Runnable timeoutTask = new Runnable() {

		@Override
		public void run() {
			dismissLoadingDialog();
		}
	};

	@Override
	protected void onDestroy() {
		// With false only the in-memory cache is cleared; cached files on disk stay.
		webView.clearCache(false);
		super.onDestroy();
	}

}
