package com.evrovan.passportsdk.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.evrovan.passportsdk.PassportInternalConstant;
import com.evrovan.passportsdk.SogouWebLoginManager;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.ResourceUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * login by web view
 */
public class SgWebViewLoginActivity extends Activity {

    private final static String TAG = SgWebViewLoginActivity.class.getSimpleName();

    private WebView webView;
    private FrameLayout webContainer;
    /**
     * Held in a field and set to null in onDestroy.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // History is cleared once, after the reload triggered by the redirect, so going back
            // cannot return to the pages before the login reload.
            if (loginUrl.equals(url) && clearHistoryOnFinish) {
                webView.clearHistory();
                clearHistoryOnFinish = false;
            }
            // The "http" prefix covers both http and https and skips other schemes.
            if (url.startsWith("http")) {
                injectScript();
                runJavascript("$('.backlink').click(function(e){ backBtnClick()})");
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.d(TAG, "[shouldOverrideUrlLoading] url=" + url);
            // Both sides are lowercased, so the scheme match ignores case.
            if (url.toLowerCase().startsWith("loginsuccess://".toLowerCase())) {
                //登录成功
                try {
                    String decodeUrl = URLDecoder.decode(url, "UTF-8");
                    String loginResultData = decodeUrl.substring(decodeUrl.indexOf("{"));
                    reportResult(1, loginResultData);
                } catch (UnsupportedEncodingException e) {
                    // Every Java platform must support UTF-8, so this error branch (key 3) is not
                    // expected to run.
                    reportResult(3, e.getMessage());
                    e.printStackTrace();
                }
                finish();
            } else if (url.toLowerCase().startsWith("sgpassportscheme://".toLowerCase())) {
                reportResult(2, "用户取消");
                finish();
            } else if ("https://m.evrovan.com/".toLowerCase().equals(url.toLowerCase())) {
                webView.loadUrl(loginUrl);
                clearHistoryOnFinish = true;
            }
            // Returns the default value for every URL, so the WebView still handles each
            // navigation itself.
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    private boolean clearHistoryOnFinish;

    /**
     * Keys as used in this class: 1 success, 2 cancel, 3 error. It relies on context, which
     * onCreate sets.
     */
    private void reportResult(int key, String data) {
        SogouWebLoginManager.getInstance(context, clientId, clientSecret).handleResult(key, data);
    }

    private String clientId;
    private String clientSecret;
    private String loginUrl;
    /**
     * webView must already exist. A missing bundle leaves clientId null, which is appended as the
     * text "null".
     */
    private void initData(Bundle bundle) {
        if (bundle != null) {
            clientId = bundle.getString("clientId");
            clientSecret = bundle.getString("clientSecret");
        }

        StringBuilder urlBuilder = new StringBuilder(PassportInternalConstant.url(PassportInternalConstant.PASSPORT_URL_WAP_LOGIN_INDEX));
        urlBuilder.append("?").append("client_id=").append(clientId);
        urlBuilder.append("&v=5");
        urlBuilder.append("&ru=").append("https://m.evrovan.com/");

        loginUrl = urlBuilder.toString();
        Logger.d(TAG, "[initData] login url=" + loginUrl);
        webView.loadUrl(loginUrl);
    }

    private void runJavascript(String script) {
        // evaluateJavascript exists from KITKAT on; older versions run the script through a
        // javascript: URL.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.loadUrl("javascript:" + script);
        } else { // >= Build.VERSION_CODES.KITKAT
            webView.evaluateJavascript(script, null);
        }
    }

    private void initView() {
        // The layout is looked up by name, and an id of 0 means it was not found.
        int res = ResourceUtil.getLayoutId(this, "passport_activity_sg_web");
        if (res != 0) {
            setContentView(res);
        } else {
            // The method returns after finish, so a missing layout never reaches
            // findViewById below.
            finish();
            return;
        }
        webContainer = (FrameLayout) findViewById(ResourceUtil.getId(this, "web_content"));
        // The WebView is created with the application context and added to the web_content
        // container in code.
        webView = new WebView(getApplicationContext());
        webContainer.addView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);
        CommonUtil.setWebContentsDebugging();
    }

    /**
     * Written by readAssetScript on a background thread and read by injectScript on the main
     * thread.
     */
    private String cachedScript;
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    private void injectScript() {
        // The first page load reads the asset in the background; later loads reuse the cache.
        // Loads that finish before the first read completes each start their own task.
        if (!TextUtils.isEmpty(cachedScript)) {
            runJavascript(cachedScript);
        } else {
            AsyncTask<String, Void, String> asyncTask = new AsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... params) {
                    return readAssetScript();
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    // A null or empty result from a failed read is skipped.
                    if (!TextUtils.isEmpty(s)) {
                        runJavascript(s);
                    }
                }
            };
            asyncTask.execute();
        }
    }

    /**
     * Reads the whole sogou.js asset in 1 KB chunks and also stores it in cachedScript; returns
     * null on any exception.
     */
    private String readAssetScript() {
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        String script = null;
        try {
            is = getAssets().open("sogou.js");
            int len = -1;
            byte[] buffer = new byte[1024];
            bos = new ByteArrayOutputStream();
            while ((len = is.read(buffer)) > 0) {
                bos.write(buffer, 0, len);
            }
            // ByteArrayOutputStream.toString() decodes with the platform default charset.
            script = cachedScript = bos.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return script;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // HIDE_IMPLICIT_ONLY hides the keyboard only if it was shown implicitly.
        imm.hideSoftInputFromWindow(webView.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    private Context context;
    @Override
    public void onBackPressed() {
        // Back moves through web history first, and only at the start of history does it report a
        // cancel and close.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            reportResult(2, "用户取消");
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "[onCreate] [start sg webview login activity]");
        // Must come before setContentView in initView, since window features cannot be requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        initView();
        // A null webView means initView finished because the layout was missing, so the login URL
        // is never built.
        if (webView == null) {
            return;
        }
        // A first launch reads the intent extras, and recreation reads the values saved in
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            initData(getIntent().getExtras());
        } else {
            initData(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webViewClient = null;
        if (webView == null) {
            return;
        }
        // The WebView is removed from its container before it is destroyed.
        webContainer.removeAllViews();
        webView.destroyDrawingCache();
        webView.clearFormData();
        webView.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideKeyboard();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.d(TAG, "[onSaveInstanceState] clientId=" + clientId);
        // initData rebuilds the login URL from these values when the activity is recreated.
        outState.putString("clientId", clientId);
        outState.putString("clientSecret", clientSecret);
    }
}
