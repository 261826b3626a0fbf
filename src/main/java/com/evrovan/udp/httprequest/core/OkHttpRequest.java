/*
 * Wraps one HTTP call. The constructor fixes the mode, method and URL; callers then add headers
 * and parameters, and execute builds an OkHttp request and reports the result through a single
 * onResponse(status, body) callback. GET and download put the content parameters into the URL,
 * while POST puts mOtherParams into the URL and sends the content parameters as the body.
 * Synchronous mode blocks the calling thread; asynchronous mode enqueues the call on the cached
 * client and calls back on an OkHttp thread.
 */
package com.evrovan.udp.httprequest.core;

import com.evrovan.upd.alex.httprequest.core.HttpRequestCallback;
import com.evrovan.udp.httprequest.params.HttpRequestContentParams;
import com.evrovan.udp.httprequest.params.HttpRequestHeaderParams;
import com.evrovan.udp.push.common.Constants;
import com.evrovan.udp.push.prefs.NetFlowManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Http请求封装类 可支持异步，同步等操作
 */

public class OkHttpRequest {
    /**
     * Taken from the cached client; execute gets the same cached instance again through getClient.
     */
    private OkHttpClient mHttpClient;

    private String mUrl;
    /**
     * Any value other than HTTP_ASYNC runs synchronously.
     */
    private int mRequestMode;
    /**
     * If the value is not HTTP_GET, HTTP_POST or HTTP_DOWNLOAD, execute does nothing and the
     * callback is never called.
     */
    private int mRequestMethod;
    private HttpRequestCallback mCallback;

    private HttpRequestHeaderParams mHeaderParams;
    private HttpRequestContentParams mContentParams;
    /**
     * Only POST uses these parameters, appending them to the URL; GET and download ignore them.
     */
    private HttpRequestContentParams mOtherParams;
    /**
     * 线程池
     */
    private static final int threadCount = 3;

    /**
     * Names the threads "HttpRequest #1", "#2" and so on, and runs them one step below normal
     * priority.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpRequest #" + mCount.getAndIncrement());
            thread.setPriority(Thread.NORM_PRIORITY - 1);
            return thread;
        }
    };

    private static final Executor executor = Executors.newFixedThreadPool(threadCount, sThreadFactory);

    public OkHttpRequest(int requestMode, int requestMethod, String url, HttpRequestCallback callback) {
        super();
        mRequestMethod = requestMethod;
        mRequestMode = requestMode;
        mUrl = url;
        if(!mUrl.startsWith("http://") && !mUrl.startsWith("https://") ){
            mUrl = "http://" + mUrl;
        }
        // A null callback is replaced by the no-op implementation, so execute can call mCallback
        // without checking it.
        if (callback == null) {
            mCallback = new HttpRequestCallbackImpl();
        } else {
            mCallback = callback;
        }
        // Must run in the constructor, because the add and set methods below use the parameter
        // objects it creates.
        inits();
    }

    public HttpRequestHeaderParams getmHeaderParams() {
        return mHeaderParams;
    }

    public HttpRequestContentParams getmContentParams() {
        return mContentParams;
    }

    public HttpRequestContentParams getOtherParams() {
        return mOtherParams;
    }

    public void addParamsText(String key, String value) {
        mContentParams.addTextParams(key, value);
    }

    public void addParamsFile(String key, File file) {
        mContentParams.addFileParams(key, file);
    }

    public void addHeader(String key, String value) {
        mHeaderParams.addHeaderParams(key, value);
    }

    private void inits() {
        mHeaderParams = new HttpRequestHeaderParams();
        mContentParams = new HttpRequestContentParams();
        mOtherParams = new HttpRequestContentParams();

        mHttpClient = HttpClientManager.getClient();
        addDefaultHeaders();
    }

    /**
     * httpHeaders attach
     */
    private void addDefaultHeaders() {
        mHeaderParams.addHeaderParams("accept-charset", "utf-8");
        mHeaderParams.addHeaderParams("user-agent", "com.evrovan.upd.sdk");
    }

    private void addHeaders(Request.Builder builder) {
        for (String key : mHeaderParams.getmParams().keySet()) {
            String value = mHeaderParams.getmParams().get(key);
            // Entries with a null or empty value are left out of the request.
            if (value == null || value.equals("")) {
                continue;
            }
            builder.addHeader(key, value);
        }
    }


    public void setParams(HashMap<String, String> params) {
        mContentParams.setMap(params);
    }

    public void execute() {
        switch (mRequestMethod) {
            case HttpRequestConstants.HTTP_GET: {
                // The content parameters are packed into the URL, and mUrl is overwritten with the
                // result.
                mUrl = mContentParams.packTextParams(mUrl);
                //初始化builder
                Request.Builder builder = new Request.Builder().get().url(mUrl);
                //添加头部信息
                addHeaders(builder);
                //构造http请求
                Request request = builder.build();
                //同步or异步
                if (mRequestMode == HttpRequestConstants.HTTP_ASYNC) {
                    // Any status, including 4xx and 5xx, reaches onResponse with its body text;
                    // only transport failures reach onFailure, which reports -1 with a null body.
                    Callback call = new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            OkHttpRequest.this.mCallback.onResponse(-1, null);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            OkHttpRequest.this.mCallback.onResponse(response.code(), response.body().string());
                        }
                    };
                    HttpClientManager.getClient().newCall(request).enqueue(call);
                } else {
                    // Blocks until the whole response body has been read into a string.
                    try {
                        Response response = HttpClientManager.getClient().newCall(request).execute();
                        mCallback.onResponse(response.code(), response.body().string());
                    } catch (IOException e) {
                        mCallback.onResponse(-1, null);
                    }

                }
                break;
            }
            case HttpRequestConstants.HTTP_POST: {
                // POST keeps the content parameters for the body and puts only mOtherParams into
                // the URL.
                mUrl = mOtherParams.packTextParams(mUrl);

                RequestBody body = makeRequestBody(mContentParams);

                Request.Builder builder = new Request.Builder().post(body).url(mUrl);
                addHeaders(builder);

                Request request = builder.build();

                if (mRequestMode == HttpRequestConstants.HTTP_ASYNC) {
                    // 统计上行流量
                    try {
                        // Upload traffic is counted from request.toString() for asynchronous POST
                        // only. Any exception from the counting is caught, so it cannot stop the
                        // request.
                        NetFlowManager.getInstance(null).addHttpUp(null, null, request.toString());
                    } catch (Exception e) {
                        if(Constants.DEBUG) {
                            e.printStackTrace();
                        }
                    }
                    Callback call = new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            OkHttpRequest.this.mCallback.onResponse(-1, null);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            OkHttpRequest.this.mCallback.onResponse(response.code(), response.body().string());
                        }
                    };
                    HttpClientManager.getClient().newCall(request).enqueue(call);
                } else {
                    try {
                        Response response = HttpClientManager.getClient().newCall(request).execute();
                        mCallback.onResponse(response.code(), response.body().string());
                    } catch (IOException e) {
                        mCallback.onResponse(-1, null);
                    }
                }

                break;
            }
            case HttpRequestConstants.HTTP_DOWNLOAD: {
                // Download builds the same kind of GET request and also delivers the body as a
                // string, not as a file or stream.
                mUrl = mContentParams.packTextParams(mUrl);
                //初始化builder
                Request.Builder builder = new Request.Builder().get().url(mUrl);
                //添加头部信息
                addHeaders(builder);
                //构造http请求
                if (mRequestMode == HttpRequestConstants.HTTP_ASYNC) {
                    Callback call = new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            OkHttpRequest.this.mCallback.onResponse(-1, null);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            OkHttpRequest.this.mCallback.onResponse(response.code(), response.body().string());
                        }
                    };
                    HttpClientManager.getClient().newCall(builder.build()).enqueue(call);
                } else {
                    try {
                        Response response = HttpClientManager.getClient().newCall(builder.build()).execute();
                        mCallback.onResponse(response.code(), response.body().string());
                    } catch (IOException e) {
                        mCallback.onResponse(-1, null);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * A single file parameter switches the whole body to multipart. Otherwise each text entry
     * becomes a URL-encoded form field, and an empty map gives an empty form body.
     */
    private RequestBody makeRequestBody(HttpRequestContentParams contentParams) {
        RequestBody body = null;
        if (contentParams.hasFile()) {
            body = contentParams.getMultipartEntity().build();
        } else {
            FormBody.Builder formBodyBuilder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : contentParams.getMap().entrySet()) {
                formBodyBuilder.add(entry.getKey(), entry.getValue());
            }
            body = formBodyBuilder.build();
        }
        return body;
    }
}
