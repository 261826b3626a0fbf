package com.evrovan.valdatra.app.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.phone.PhoneCallHelper2;
import com.evrovan.valdatra.app.ui.webview.JsInterationSysInfo;
import com.evrovan.valdatra.app.ui.webview.ValdatraWebChromeClient;
import com.evrovan.valdatra.app.ui.webview.ValdatraWebView;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.network.NetworkMonitor;

import java.lang.reflect.Method;
import java.util.Locale;

public class ResultPartnerDetailActivity extends BaseActivity {
	private static final String KEY_URL = "intent_url";
	public static final String KEY_TITLE = "intent_title";
	private static final String KEY_HIDE_ACTION = "intent_hide_action";
	public static final String KEY_CLICK_FROM = "intent_click_from";
	public static final String KEY_TOKEN = "intent_token";
	public static final String KEY_TRACK_URL = "intent_track_url";
	private static final String KEY_CACHE_STRATE = "intent_cache_strate";
	public static final String BAR_BG_COLOR = "bar_background_color";
	public static final String BAR_BTN_TEXT_BG = "bar_btn_text_bg";
	public static final int LOAD_DEFAULT = -1;
	public static final int LOAD_CACHE_ELSE_NETWORK = 1;
	public static final int LOAD_NO_CACHE = 2;
	public static final int LOAD_CACHE_ONLY = 3;

	private static final String LOAD_ERROR_DEFAULT_PAGE = "file:///android_asset/wlan_out.html";

	private ValdatraWebView web;

	private ValdatraActionBar mActionBar;
	private String mainUrl;
	private JsInterationSysInfo mJs;

	private String mainTitle;
	
	private String mLastFailUrl;
	
	private boolean mTrackUrl;
	
	private UrlCollector mWvUrlCollector;

	private ProgressDialog mLoading = null;

    private static String[] mBlackUrl = {"http://service.example/message12321/index.php",
    	"http://service.example/mob/freephone_tips.html",
    	"http://m.service.example/yp/charge_list.html",
    	"http://service.example/mob/agreement.html",
    	"http://corp.example/private.html"};

    final static String LOGO_URL = "http://service.example/images/logo.png";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_detail_layout);

		mainTitle = getIntent().getStringExtra(KEY_TITLE);
		mainUrl = getIntent().getStringExtra(KEY_URL);
		mJs = new JsInterationSysInfo();
		if (getIntent().hasExtra(KEY_TOKEN)) {
			mJs.setToken(getIntent().getStringExtra(KEY_TOKEN));
		}

		initActionBar();

		showLoading();

		web = (ValdatraWebView) findViewById(R.id.result_detail_webview);
		web.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					goBack();
					ret = true;
				}
				return ret;
			}
		});

		final int intentLoadStrateType = getIntent().getIntExtra(KEY_CACHE_STRATE, LOAD_DEFAULT);
		
		mTrackUrl = "1".equals(getIntent().getStringExtra(KEY_TRACK_URL));
		mWvUrlCollector = new UrlCollector(this, getIntent().getStringExtra(KEY_CLICK_FROM));
		
		web.getSettings().setJavaScriptEnabled(true);

		web.getSettings().setUseWideViewPort(true);
		web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		web.getSettings().setBuiltInZoomControls(false);
		web.getSettings().setCacheMode(intentLoadStrateType);
		web.getSettings().setSupportMultipleWindows(true);
		web.getSettings().setGeolocationEnabled(true);
		web.getSettings().setDatabaseEnabled(true);
		String dir = this.getApplicationContext()
                .getDir("database", Context.MODE_PRIVATE).getPath();
		web.getSettings().setGeolocationDatabasePath(dir);
		web.getSettings().setDomStorageEnabled(true);
		Class wsClass = web.getSettings().getClass();
		Class[] wsArgClass = null;
		try {
			wsArgClass = new Class[1];
			wsArgClass[0] = boolean.class;
			Method method = wsClass.getDeclaredMethod("setDomStorageEnabled",
					wsArgClass);
			method.invoke(web.getSettings(), true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 设置出现缓存的大小，这里设置了8M
		try {
			wsArgClass = new Class[1];
			wsArgClass[0] = long.class;
			Method method = wsClass.getDeclaredMethod("setAppCacheMaxSize",
					wsArgClass);
			method.invoke(web.getSettings(), 8 * 1024 * 1024); // 这里数值8M，
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 设置缓存路径
		String path = getApplicationContext().getCacheDir().getAbsolutePath();
		try {
			wsArgClass = new Class[1];
			wsArgClass[0] = String.class;
			Method method = wsClass.getDeclaredMethod("setAppCachePath",
					wsArgClass);
			method.invoke(web.getSettings(), path);// 设置缓存路径
		} catch (Exception e) {
			e.printStackTrace();
		}
		web.getSettings().setAllowFileAccess(true);
		// 开启缓存
		try {
			wsArgClass = new Class[1];
			wsArgClass[0] = boolean.class;
			Method method = wsClass.getDeclaredMethod("setAppCacheEnabled",
					wsArgClass);
			method.invoke(web.getSettings(), true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		View nonVideoLayout = findViewById(R.id.nonVideoLayout);
		ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);

		View loadingVideoView = getLayoutInflater().inflate(
				R.layout.valdatra_webview_loading_video, null);
		web.setWebChromeClient(new ValdatraWebChromeClient(nonVideoLayout, videoLayout, loadingVideoView, web) {
			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
				new AlertDialog.Builder(ResultPartnerDetailActivity.this)
						.setMessage(origin)
						.setCancelable(false)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, true, false);
							}
						})
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, false, false);
							}
						})
						.show();
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}
			
			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog,
					boolean isUserGesture, Message resultMsg) {

				final WebView childView = new WebView(ResultPartnerDetailActivity.this);

				view.addView(childView);

				((WebView.WebViewTransport) resultMsg.obj).setWebView(childView);
				resultMsg.sendToTarget();
				// Links opened in the child window are handed to an external viewer
				childView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
						return true;
					}
				});
				return true;

			}
			
			
		});
		web.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!TextUtils.isEmpty(url)) {
					try {

						Uri uri = Uri.parse(url);
						String scheme = uri.getScheme();
						if ("http".equals(scheme) || "https".equals(scheme) || url.startsWith("www")) {
							view.loadUrl(url);
							if (mTrackUrl)
								mWvUrlCollector.collectUrl(url);
							return true;
						} else if ("tel".equals(scheme)) {

							Intent intent = new Intent(Intent.ACTION_DIAL, uri);
							startActivity(intent);
							return true;
						} else if ("sms".equals(scheme)) {
							Intent intent = new Intent(Intent.ACTION_SENDTO,
									uri);
							startActivity(intent);
							return true;
						} else if ("hmt".equals(scheme)) {
							String flag = uri.getHost();								
							if ("wv_close".equals(flag)) {
								finish();
								overridePendingTransition(R.anim.slide_left_in,
										R.anim.slide_right_out);
							} else if ("wv_back".equals(flag)) {
								goBack();
							} else if ("wv_refresh".equals(flag)) {
							    if (isNetWorkConnected()) {								
								    view.loadUrl(mLastFailUrl);
							    }								
							}
							
							return true;
						} else {
							// 检测WTAI协议的链接
							if (!TextUtils.isEmpty(url)
									&& url.startsWith("wtai://")) {
								int fromIndex = url.lastIndexOf(";");
								if (fromIndex >= 0 && fromIndex < url.length() - 1) {
									// WTAI后面跟的号码
									String number = url.substring(fromIndex + 1);
									PhoneCallHelper2.dialNumber(number,
											ResultPartnerDetailActivity.this);
								}
								return true;
							}
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW,
										uri);
								startActivity(intent);
							} catch (Exception e) {
							}
							return true;
						}

					} catch (Exception exception) {
						exception.printStackTrace();
						return false;
					}
				}
				return false;
			}

			public void onPageFinished(WebView view, String url) {
				dissmissLoading();
				web.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				if (errorCode == WebViewClient.ERROR_CONNECT ||
						errorCode == WebViewClient.ERROR_TIMEOUT ||
						errorCode == WebViewClient.ERROR_HOST_LOOKUP || 
						errorCode == WebViewClient.ERROR_IO ||
						errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME ||
						errorCode == WebViewClient.ERROR_PROXY_AUTHENTICATION) {					
				    mLastFailUrl = failingUrl;
				    view.loadUrl(LOAD_ERROR_DEFAULT_PAGE);
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		web.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				String lowerUrl = url.toLowerCase(Locale.getDefault());
				if (lowerUrl.endsWith(".apk")) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			}

		});
		web.addJavascriptInterface(mJs, "htmNativeSrv");
		//removeInterface 防止让webview的js跨域系统漏洞发生（searchboxinterface) 
		Class wvClass = web.getClass();
	    Class[] argClass = null;
	    try {
	        argClass = new Class[1];
	        argClass[0] = String.class;
	        Method method = wvClass.getDeclaredMethod("removeJavascriptInterface",  argClass);
	        method.invoke(web, "searchBoxJavaBridge_");
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
		web.loadUrl(mainUrl);
		if (mTrackUrl)
			mWvUrlCollector.collectUrl(mainUrl);

	}

	private void initActionBar() {
		mActionBar = (ValdatraActionBar) findViewById(R.id.action_bar);
		mActionBar.bindActivity(null, this);
		
		if (!TextUtils.isEmpty(mainTitle)) {
			mActionBar.setTitle(mainTitle);
		    refreshBarbgColor();
		    refreshBarFxbtnBg();
		} else {
			mActionBar.setVisibility(View.GONE);
			findViewById(R.id.action_bar_fillspace).setVisibility(View.GONE);
		}
		mActionBar.setBackAction(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		if (!TextUtils.isEmpty(mainUrl) && !isInBlackUrl(mainUrl)) {
			mActionBar.setBackMode();
			
			mActionBar.setBackCloseBarListenr(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_right_out);
				}
			});
			    mActionBar.setTitle(mainTitle);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}

    private void refreshBarbgColor() {
    	int colorId = getIntent().getIntExtra(BAR_BG_COLOR, 0);
		if (colorId != 0) {
			mActionBar.setBackgroundDIYColor(colorId);
		}
    }
    
    private void refreshBarFxbtnBg() {
    	int colorId = getIntent().getIntExtra(BAR_BTN_TEXT_BG, 0);
		if (colorId != 0)
			mActionBar.setTxFunctionBtnColor(colorId);
    }
    
    protected void sendPingBackBroad() {
    	Intent intent = new Intent("action_remote_pingback");
    	intent.putExtra("extra_pingback_key", "SHARE_WEBVIEW");
    	sendBroadcast(intent);
    }
    
    private boolean isInBlackUrl(String url) {
    	boolean result = false;
    	
    	if (!TextUtils.isEmpty(url)) {
    		for (String item : mBlackUrl) {
    			if (url.startsWith(item)) {
    				result = true;
    				break;
    			}
    		}
    	}
    	
    	return result;
    }
    
    @Override
    protected void onStop() {
    	if (mTrackUrl)
    		mWvUrlCollector.flushUrls();
    	super.onStop();
    }
    
    @Override
    protected void onDestroy() {
    	web.clearCache(false);
    	super.onDestroy();
    }
    
    private void goBack() {
		if ("file:///android_asset/wlan_out.html"
				.equals(web.getOriginalUrl()) || "file:///android_asset/wlan_out.html"
				.equals(web.getUrl())) {
			finish();
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
		} else if (web.canGoBack()) {
			web.goBack();
		} else {
			finish();
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
		}
    }
    
	private void showLoading() {
		if (mLoading == null) {
			mLoading = new ProgressDialog(this);
			mLoading.setTitle("");
			mLoading.setMessage("\u6b63\u5728\u52a0\u8f7d");
			mLoading.setCanceledOnTouchOutside(false);
		}
		
		mLoading.show();
	}
	
	private void dissmissLoading() {
		if (mLoading != null) {
			mLoading.dismiss();
			mLoading = null;
		}
	}
	
	private boolean isNetWorkConnected() {
		return ServiceLocator.getInstance().getService(NetworkMonitor.class).
				getNetworkStatus().isConnected();
	}
    
	public static void initIntent(Intent intent, String title, String url) {
		intent.putExtra(KEY_TITLE, title == null ? "" : title);
		intent.putExtra(KEY_URL, url);
	}

	public static void initIntent(Intent intent, String title, String url,
			boolean hideAction) {
		intent.putExtra(KEY_TITLE, title);
		intent.putExtra(KEY_URL, url);
		intent.putExtra(KEY_HIDE_ACTION, hideAction);
	}

	public static void initIntent(Intent intent, String title, String url,
			boolean bShare, boolean bSmsBlock) {
		intent.putExtra(KEY_TITLE, title);
		intent.putExtra(KEY_URL, url);
		intent.putExtra(KEY_HIDE_ACTION, bShare);

	}

	public static void initIntent(Intent intent, String title,
			String headerMatchId, int cacheStrate) {
		intent.putExtra(KEY_TITLE, title);
		intent.putExtra(KEY_URL, headerMatchId);
		intent.putExtra(KEY_CACHE_STRATE, cacheStrate);
	}

	public static void initToken(Intent intent, String token) {
		intent.putExtra(KEY_TOKEN, token);
	}

	@Override
	protected void onPause() {
		super.onPause();
		web.onPause();
	}

}
