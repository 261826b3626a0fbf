/*
 * Shows a third-party login page in a WebView and turns the page's final redirect into a login
 * result. onCreate reads the provider type, client id, thirdInfo flag and optional third app id,
 * from the launching intent on first start or from the saved bundle on recreation. initViews then
 * picks the start URL and takes the matching static listener from the provider's manager class.
 * LoginWebViewClient checks each navigated URL: when its query carries an sgid, the decoded
 * parameters are normalized, stored through UserSessionManager and PreferenceUtil, handed to the
 * listener, and the activity finishes. Back presses and load errors report failure through the
 * same listener.
 */
package com.evrovan.passportsdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrovan.passportsdk.BaiduLoginManager;
import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.LoginManagerFactory;
import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.PassportInternalConstant;
import com.evrovan.passportsdk.QQWapLoginManager;
import com.evrovan.passportsdk.RenrenLoginManager;
import com.evrovan.passportsdk.UserSessionManager;
import com.evrovan.passportsdk.WeiboLoginManager;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.PreferenceUtil;
import com.evrovan.passportsdk.util.ResourceUtil;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The annotation silences the lint warning raised by the setJavaScriptEnabled call in initViews.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewLoginActivity extends Activity {

	private LoginManagerFactory.ProviderType providerType;
	private String clientId;
	private String thirdInfo;
	private ProgressBar progressBar;
	/**
	 * Assigned in initViews from a static field of the provider's manager class and set to null
	 * after the first success. So dealInfo reports success at most once, and handleLoginUrl stops
	 * matching URLs after that.
	 */
	private IResponseUIListener listener;
	private Context context;
	private WebView webView;
	private String thirdAppId;
	private static final String TAG = WebViewLoginActivity.class
			.getSimpleName();

	/**
	 * Reports nothing when listener is null, for example after a success has already been
	 * delivered or when initViews matched no provider type.
	 */
	private void notifyFailure(int errCode, String errMsg) {
		if (listener != null) {
			Logger.i(TAG, "[onFail] errCode=" + errCode + ",errMsg=" + errMsg
					+ ",type=" + providerType.toString());
			listener.onFail(errCode, errMsg);
		}
	}

	/**
	 * Keys must match those written by startActivity and onSaveInstanceState; a null bundle leaves
	 * every field null.
	 */
	private void restoreArguments(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			providerType = (LoginManagerFactory.ProviderType) savedInstanceState
					.getSerializable("type");
			clientId = savedInstanceState.getString("clientId");
			thirdInfo = savedInstanceState.getString("thirdInfo");
			thirdAppId = savedInstanceState.getString("thirdAppid");
		}
	}

	private void initViews() {
		context = WebViewLoginActivity.this;
		TextView title = (TextView) findViewById(ResourceUtil.getId(this, "passport_activity_base_title_tv"));
		webView = (WebView) findViewById(ResourceUtil.getId(this, "login_webview"));
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// 禁止文件存取
		webSettings.setAllowFileAccess(false);
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		CommonUtil.setWebContentsDebugging();
		progressBar = (ProgressBar) findViewById(ResourceUtil.getId(this, "passport_view_loading"));
		LoginWebViewClient webViewClient = new LoginWebViewClient();
		webView.setWebViewClient(webViewClient);
		// 不让webview保存密码
		WebSettings settings = webView.getSettings();
		settings.setSavePassword(false);

		// removeJavascriptInterface exists only from Honeycomb on, so these removals are skipped
		// on older releases.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.removeJavascriptInterface("searchBoxJavaBridge");
			webView.removeJavascriptInterface("accessibilityTraversal");
			webView.removeJavascriptInterface("accessibility");
		}
		// Stays empty, with listener left null, when providerType is none of QQWAP, WEIBO, RENREN
		// or BAIDU.
		String url = "";
		if (providerType == LoginManagerFactory.ProviderType.QQWAP) {
			if (TextUtils.isEmpty(title.getText())) {
				title.setText("腾讯QQ");
			}
			url = PassportInternalConstant.PASSPORT_URL_WAP_QQ;
			listener = QQWapLoginManager.listener;
		} else if (providerType == LoginManagerFactory.ProviderType.WEIBO) {
			if (TextUtils.isEmpty(title.getText())) {
				title.setText("新浪微博");
			}
			url = PassportInternalConstant.PASSPORT_URL_WAP_WEIBO;
			listener = WeiboLoginManager.mListener;
		} else if (providerType == LoginManagerFactory.ProviderType.RENREN) {
			if (TextUtils.isEmpty(title.getText())) {
				title.setText("人人");
			}
			url = PassportInternalConstant.PASSPORT_URL_WAP_REN;
			listener = RenrenLoginManager.loginListener;
		} else if (providerType == LoginManagerFactory.ProviderType.BAIDU) {
			if (TextUtils.isEmpty(title.getText())) {
				title.setText("百度");
			}
			url = PassportInternalConstant.PASSPORT_URL_WAP_BAIDU;
			listener = BaiduLoginManager.listener;
		}
		// The base URL must end where a client id can follow. For example, clientId "1120" with
		// thirdInfo "1" appends "1120&thirdInfo=1".
		url = url + clientId + "&thirdInfo=" + thirdInfo;
		// 有第三方appid时附加到url
		if (!TextUtils.isEmpty(thirdAppId)) {
			url += "&third_appid=" + thirdAppId;
		}
		webView.loadUrl(PassportInternalConstant.url(url));
	}
	
	/**
	 * Packs the arguments into intent extras under the keys restoreArguments reads. The boolean
	 * thirdInfo is stored as the string "1" or "0".
	 */
	public static void startActivity(Activity activity, String clientId,
			LoginManagerFactory.ProviderType providerType, boolean thirdInfo, String thirdAppId) {
		Intent intent = new Intent(activity, WebViewLoginActivity.class);
		Bundle savedInstanceState = new Bundle();
		savedInstanceState.putSerializable("type", providerType);
		savedInstanceState.putString("clientId", clientId);
		savedInstanceState.putString("thirdInfo", thirdInfo ? "1" : "0");
		savedInstanceState.putString("thirdAppid", thirdAppId);
		intent.putExtras(savedInstanceState);
		activity.startActivity(intent);
	}

	@Override
	public void finish() {
		((ViewGroup) getWindow().getDecorView()).removeAllViews();
		super.finish();
	}

	/**
	 * For QQWAP the login is cancelled at once. For other providers it first walks back through
	 * WebView history, and only reports ERR_CODE_LOGIN_CANCEL and finishes once there is no
	 * earlier page.
	 */
	public void onBack(View v) {
		if (providerType == LoginManagerFactory.ProviderType.QQWAP) {
			notifyFailure(PassportConstant.ERR_CODE_LOGIN_CANCEL,
					"操作被取消");
			finish();
		} else {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				notifyFailure(PassportConstant.ERR_CODE_LOGIN_CANCEL,
						"操作被取消");
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A layout id of 0 means the resource was not found, so the activity finishes before
			// any views are looked up.
			int layout_id = ResourceUtil.getLayoutId(this, "passport_web_view");
			if (layout_id != 0) {
				setContentView(layout_id);
			} else {
				finish();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
		// Extras are used on first creation and the saved bundle on recreation; both carry the
		// same keys.
		if (savedInstanceState == null) {
			restoreArguments(getIntent().getExtras());
		} else {
			restoreArguments(savedInstanceState);
		}
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.destroy();
		}
	}

	/**
	 * Follows the same cancel rules as onBack. When the WebView steps back, the key is consumed by
	 * returning true; otherwise it falls through to the default back handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (providerType == LoginManagerFactory.ProviderType.QQWAP) {
				notifyFailure(PassportConstant.ERR_CODE_LOGIN_CANCEL,
						"操作被取消");
				finish();
			} else {
				if (webView.canGoBack()) {
					webView.goBack();
					return true;
				}
				notifyFailure(PassportConstant.ERR_CODE_LOGIN_CANCEL,
						"操作被取消");
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Clearing history before reloading means a later back press finds no earlier page and cancels
	 * directly.
	 */
	public void onRefresh(View view) {
		webView.clearCache(true);
		webView.clearHistory();
		webView.reload();

	}

	/**
	 * Writes the same four keys restoreArguments reads. thirdInfo is already the "1" or "0" string
	 * at this point.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		Logger.d(TAG, "[onSaveInstanceState] clientId=" + clientId);
		savedInstanceState.putSerializable("type", providerType);
		savedInstanceState.putString("clientId", clientId);
		savedInstanceState.putString("thirdInfo", thirdInfo);
		savedInstanceState.putString("thirdAppid", thirdAppId);
	}

	/**
	 * Watches every navigation for a URL whose query holds the login result.
	 */
	private class LoginWebViewClient extends WebViewClient {

		/**
		 * 把登陆信息填充到合适位置
		 */
		private void dealInfo(JSONObject info) {
			try {
				// For BAIDU the gender value is inverted: "1" becomes "0", and any other value
				// becomes "1".
				if (providerType == LoginManagerFactory.ProviderType.BAIDU
						&& info.has("gender")) {
					String type = info.getString("gender");
					if (type.equals("1")) {
						info.put("gender", "0");
					} else {
						info.put("gender", "1");
					}
				}
				// A userid such as "abc@qq" stores "abc" as the third-party open id; ids without
				// "@qq" store nothing.
				if(info.has("userid")){
					// qq登录时保存openid
					String userid = info.getString("userid");
					int index = userid.indexOf("@qq");
					if (index != -1) {
						PreferenceUtil.setThirdPartOpenId(context,userid.substring(0, index));
					}
				}

				// The three avatar keys are renamed, e.g. avatarLarge becomes large_avatar, and
				// the old key is removed.
				if (info.has("avatarLarge")) {
					info.put("large_avatar", info.getString("avatarLarge"));
					info.remove("avatarLarge");
				}
				if (info.has("avatarMiddle")) {
					info.put("mid_avatar", info.getString("avatarMiddle"));
					info.remove("avatarMiddle");
				}
				if (info.has("avatarSmall")) {
					info.put("tiny_avatar", info.getString("avatarSmall"));
					info.remove("avatarSmall");
				}
				// Saving happens before the listener is told. A JSONException at any step skips
				// the remaining steps, including onSuccess.
				UserSessionManager.getInstance(context).saveLoginResult(info,
						false);
				if (info.has("sgid")) {
					PreferenceUtil.setSgid(context, info.getString("sgid"));
				}
				PreferenceUtil.setUserinfo(context, info.toString());
				if (listener != null) {
					Logger.i(TAG, "[dealInfo] [login success] type="
							+ providerType.toString());
					listener.onSuccess(info);
					listener = null;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		/**
		 * Splits on "&" and then "=", keeping only pairs with exactly one "=". For example,
		 * "a=1&b&c=x=y" yields only {"a":"1"}. Names and values are URL-decoded. An exception
		 * keeps the pairs parsed before it.
		 */
		private JSONObject parseParams(String cookieValue) {
			JSONObject params = new JSONObject();
			String[] subCookies = cookieValue.split("&");
			if (subCookies == null) {
				return params;
			}
			try {
				for (int i = 0; i < subCookies.length; i++) {
					String[] subCookie = subCookies[i].split("=");
					if (subCookie.length != 2) {
						continue;
					}
					params.put(URLDecoder.decode(subCookie[0]), URLDecoder.decode(subCookie[1]));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return params;
		}

		public boolean handleLoginUrl(String url) {
			if (listener == null) {
				return false;
			}
			JSONObject userInfoJson = null;
			String[] parts = null;
			try {
				parts = url.split("\\?");
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			if (parts != null && parts.length == 2) {
				userInfoJson = parseParams(parts[1]);
			}

			if (userInfoJson != null) {
				if (userInfoJson.has("sgid")) {
					dealInfo(userInfoJson);
					return true;
				}
			}
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			progressBar.setVisibility(View.GONE);
		}

		/**
		 * The same check runs here, so loads that do not pass through shouldOverrideUrlLoading,
		 * such as the one started by loadUrl, are also caught.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (handleLoginUrl(url)) {
				finish();
			}
		}

		/**
		 * Passes the WebView error code and description straight to the listener; the activity
		 * stays open.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			notifyFailure(errorCode, description);
			progressBar.setVisibility(View.GONE);
		}

		@Override
	    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) { 
			// Any certificate error cancels the load.
			handler.cancel();
	    }
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.d(TAG, "[shouldOverrideUrlLoading] url=" + url);
			boolean result = false;
			// Returning true stops the WebView from loading the login-result URL, since the
			// activity is already finishing.
			if (handleLoginUrl(url)) {
				finish();
				result = true;
			}
			return result;
		}
	}

}
