/*
 * Shows a result page in a WebView with a progress dialog. A delayed task hides the dialog and the
 * WebView if loading takes too long. Finishing a page on the fixed site root hides the dialog,
 * cancels that task and shows the WebView. Link clicks are filtered: some root-level pages on that
 * site close the activity, and tel: links are turned into a call-out broadcast that carries the
 * search details from the launching intent. The back key steps back inside the WebView except on
 * shop pages.
 */
package com.evrovan.valdatra.app.search.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.TaskExecutor;

public class ResultDetailActivity extends BaseActivity {
    /**
     * Milliseconds, so 30000 is 30 s. It is passed to TaskExecutor.postDelayed.
     */
    private static int TIMEOUT = 30000;
    private WebView webView;

    private ProgressDialog progressDialog = null;

    /**
     * Runs only if no qualifying page finishes within TIMEOUT. It leaves a blank screen rather
     * than closing the activity.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            hideProgress();
            webView.setVisibility(View.GONE);
        }
    };

    private String searchType;
    private String searchWord;
    private float rating;
    private String source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_detail_layout);

        searchType = getIntent().getStringExtra("search_action_type");
        searchWord = getIntent().getStringExtra("search_action_keyword");
        // Defaults to -1 when the intent has no rating.
        rating = getIntent().getFloatExtra("rating", -1f);
        source = getIntent().getStringExtra("source");

        final String title = getIntent().getStringExtra("intent_title");

        ValdatraActionBar actionBar = (ValdatraActionBar)this.findViewById(R.id.action_bar);
        actionBar.bindActivity(null, this);
        actionBar.setTitle(title);

        showProgress();

        webView = (WebView) this.findViewById(R.id.result_detail_webview);
        // The timer starts before the first load, so it covers the whole first page load.
        ServiceLocator.getInstance().getService(TaskExecutor.class).postDelayed(timeoutTask, TIMEOUT);
        webView.getSettings().setJavaScriptEnabled(true);

        String url = getIntent().getStringExtra("intent_url");
        Log.i("webview", url + "", null);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // When true, the URL is loaded into this WebView by hand below. Returning true
                // from this method in every case means the WebView never loads a clicked link by
                // itself.
                boolean handled = true;

                if(!TextUtils.isEmpty(url)) {
                    int index = url.lastIndexOf("/");
                    if(index != -1) {
                        // For a URL of the form <root>/abc, urlNoParam is the bare site root and
                        // param is "/abc", which closes the page. For <root>/shop/123, urlNoParam
                        // ends in "/shop", so no match and the URL loads normally.
                        String urlNoParam = url.substring(0, index);
                        if ("http://m.dianping.com".equals(urlNoParam)) {
                            String param = url.substring(index);
                            // Root-level pages whose last part mentions history or login stay
                            // open. Any other root-level page finishes the activity, although its
                            // load is still started below.
                            if (TextUtils.isEmpty(param) || (!param.contains("history") && !param.contains("login"))) {
                                closePage();
                            }
                        }
                    }else if (url.startsWith("tel:")) {
                        // Only URLs without any slash reach this check, as in tel:12345. Such
                        // links are broadcast and not loaded.
                        handled = false;
                        handleTelLink(searchType,searchWord,url,title,rating,source);
                    }
                }

                if(handled) {
                    view.loadUrl(url);
                }

                return true;
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                // Only pages on the site root end the loading state. Other pages leave the dialog
                // and timer running.
                if(!TextUtils.isEmpty(url) && url.startsWith("http://m.dianping.com")){
                    hideProgress();
                    ServiceLocator.getInstance().getService(TaskExecutor.class).cancel(timeoutTask);
                    webView.setVisibility(View.VISIBLE);
                }
            }
        });
        webView.loadUrl(url);
    }

    /**
     * Sends the details as a broadcast with a fixed action. Receivers are not in this activity.
     */
    private void sendCallOutBroadcast(String searchType, String searchWord, String number, String name, float rating, String source) {
        Intent intent = new Intent("com.sg.valdatra.ACTION_SEARCH_CALL_OUT");
        intent.putExtra("searchType", searchType);
        intent.putExtra("searchWord", searchWord);
        intent.putExtra("number", number);
        intent.putExtra("name", name);
        intent.putExtra("rating", rating);
        intent.putExtra("source", source);
        sendBroadcast(intent);
    }

    /**
     * For "tel: 010-1234", the colon is at index 3 and tel becomes "010-1234" after trimming. A
     * bare "tel:" returns at once because the colon is the last character. A value with no colon
     * is sent unchanged.
     */
    private void handleTelLink(String searchType, String searchWord, String number, String name, float rating, String source){
        if (!TextUtils.isEmpty(number)){
            String tel = number;
            int index = tel.indexOf(":");
            if (index >= 0){
                if (index == tel.length() - 1){
                    return;
                }
                tel = tel.substring(index + 1).trim();
            }

            if (!TextUtils.isEmpty(tel)) {
                sendCallOutBroadcast(searchType,
                        searchWord, tel, name, rating, source);
            }
        }
    }

    @Override
    protected void onDestroy() {
        webView.clearCache(false);
        super.onDestroy();
    }

    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        // A dialog stored earlier is replaced without being dismissed. The dialog is cancelable,
        // and the message is a fixed loading text.
        progressDialog = ProgressDialog.show(this, "", "正在加载", true, true);
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void closePage(){
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;

        //返回键
        if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            // The current item is read from a snapshot of the WebView history, so canGoBack above
            // guarantees there is a page to return to.
            WebBackForwardList copyBackForwardList = webView.copyBackForwardList();
            //当前页面链接
            String url = copyBackForwardList.getCurrentItem().getUrl();
            if(!TextUtils.isEmpty(url)) {
                int index = url.lastIndexOf("/");
                // A URL with no slash steps back in the WebView.
                if(index == -1) {
                    webView.goBack();
                    return true;
                }
                // For <root>/shop/123 the prefix equals the shop path, so the key goes to the
                // default handling. For <root>/list/5 the WebView goes back instead.
                String urlNoParam = url.substring(0, index);
                //商户页面交由默认处理，其他页面在网页内后退
                if (!"http://m.dianping.com/shop".equals(urlNoParam)) {
                    webView.goBack();
                    return true;
                }
            }
        }
        // Reached for other keys, for back with no WebView history, for an empty current URL, and
        // for shop pages.
        handled = super.onKeyDown(keyCode, event);

        return handled;
    }
}
