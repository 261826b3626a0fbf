/*
 * Base for JSON API clients built on a shared request and caching flow. get or post calls
 * doRequest, which either reports an immediate null result on a pool thread (failed version check
 * or no network) or adds common parameters and a cached etag to the bundle and hands off to
 * RequestHelper. Every outcome returns through onResult, which caches non-empty bodies and falls
 * back to the cached body when the response is empty. dispatchResult and dispatchFailure then move
 * to the main thread when asked, and handleResponse checks the JSON envelope, calls the subclass
 * parseResult and reports to the ResultCallback. Subclasses supply url and may override
 * parseResult and needsVersionCheck.
 */
package com.sg.quaririo.network.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.callback.Pager;
import com.callback.ResultCallback;
import com.doutu.cache.CacheManager;
import com.lormetec.apt.service.http.CallbackThreadMode;
import com.lormetec.util.CommonParams;
import com.lormetec.util.Logger2;
import com.lormetec.util.NetworkUtil2;
import com.lormetec.util.ThreadPoolUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsRequestClient implements Pager {


    /**
     * Shared by all instances; bound to the main looper so that MAIN-mode callbacks are posted to
     * the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Bundle bundle;
    private String requestParam;
    private Map<String, String> headers;
    /**
     * Used both as the request bundle key and as the field read from the cached JSON body in
     * buildBundle.
     */
    protected final String etagKey = "etag";
    protected boolean cacheEnabled = true;
    protected ResultCallback callback;
    protected String url;
    protected int maxPage;
    /**
     * Not assigned in this class, so hasMore() returns false unless something else sets it.
     */
    protected boolean hasMore;

    public AbsRequestClient() {
    }

    public void setBody(String requestParam) {
        this.requestParam = requestParam;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    protected String getUrl() {
        return url;
    }

    public void setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
    }

    public int getMaxPage() {
        return maxPage;
    }

    @Override
    public boolean hasMore() {
        return hasMore;
    }


    /**
     * Default yields an empty list; overrides turn the "Result" object into the items passed to
     * onSuccess.
     */
    protected List<Object> parseResult(JSONObject jsonObject) throws JSONException {
        return Collections.EMPTY_LIST;
    }

    /**
     * Succeeds only when the top-level "State" object has a "State" string equal to "success". If
     * "Result" is then missing, onSuccess still runs but receives null, e.g.
     * {"State":{"State":"success"}} gives onSuccess(null). Any other state, or unparsable JSON,
     * ends in notifyFailure with no arguments.
     */
    public void handleResponse(String result) {
        boolean isSuccess = false;
        List<Object> resultList = null;
        try {
            JSONObject object = new JSONObject(result);
            if (object != null) {
                JSONObject stateObject = object.optJSONObject("State");
                if (stateObject != null) {
                    String state = stateObject.optString("State");
                    if ("success".equals(state)) {
                        JSONObject resultObj = object.optJSONObject("Result");
                        if (resultObj != null) {
                            // Set before parseResult so an override can read it; an absent
                            // "Maxpage" gives 0.
                            maxPage = resultObj.optInt("Maxpage");
                            resultList = parseResult(resultObj);
                        }
                        isSuccess = true;
                    }
                }
            }
            if (isSuccess) {
                if (callback != null) {
                    callback.onSuccess(resultList);
                }
            } else {
                notifyFailure();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notifyFailure();
        }
    }

    public void notifyFailure(Object... value) {
        if (callback != null) {
            callback.onFailure(value);
        }
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Request type 0 is passed for GET and 1 for POST (see post) down to the HTTP service.
     */
    public void get(final CallbackThreadMode threadMode, final Context context) {
        doRequest(context, 0, threadMode);
    }

    public void post(final CallbackThreadMode threadMode, final Context context) {
        doRequest(context, 1, threadMode);
    }



    /**
     * The early exit still goes through onResult(null), so a cached body can be served offline; it
     * runs on a pool thread, so the callback is never invoked from inside get or post.
     */
    private void doRequest(final Context context, final int method, final CallbackThreadMode threadMode) {
        if (!isVersionValid(context) || !NetworkUtil2.isNetworkAvailable(context)) {
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    onResult(null, context, threadMode);
                }
            });
            return;
        }
        // Must run before buildBundle, which reads the bundle field that prepareBundle replaces.
        prepareBundle(context);
        Bundle finalBundle = buildBundle(context);
        Logger2.d("AbsRequestClient", Logger2.DEBUG ? "url = " + getUrl() : "");

        RequestHelper.request(AbsRequestClient.this, context, threadMode, getUrl(), method, finalBundle, requestParam, headers);
    }




    /**
     * 是否需要版本验证
     */
    protected boolean needsVersionCheck() {
        return false;
    }

    /**
     * 版本是否有效
     */
    public boolean isVersionValid(Context context) {
        // Treats the version as valid whenever it cannot check: no check required, CacheManager
        // failing or null, an empty URL, or no stored version for this URL. Only a stored version
        // is judged by the cache.
        boolean isVersionValid = true;
        if (needsVersionCheck()) {
            CacheManager cache;
            try {
                cache = CacheManager.getInstance(context);
            } catch (Exception e) {
                return isVersionValid;
            }

            String mUrl = getUrl();
            if (cache == null || TextUtils.isEmpty(mUrl)) {
                return isVersionValid;
            }

            boolean versionExsit = cache.hasVersion(context, mUrl);
            if (!versionExsit) {
                isVersionValid = true;
                Logger2.i("AbsRequestClient", Logger2.DEBUG ? "version is invalid" : "");
            } else {
                isVersionValid = cache.isVersionValid(context, mUrl);
            }
        }
        return isVersionValid;
    }

    /**
     * Mutates and returns the instance bundle itself. An etag already in the bundle is kept;
     * otherwise the "etag" field of the cached JSON body is copied in. Nothing is added when the
     * bundle is null, no cache exists or the cached body is not JSON.
     */
    public Bundle buildBundle(Context context) {
        Bundle result = getBundle();
        String cache = readCache(context);
        if (!TextUtils.isEmpty(cache) && result != null && !result.containsKey(etagKey)) {
            try {
                String etagKeyValue = new JSONObject(cache).optString(etagKey, null);
                if (etagKeyValue != null) {
                    result.putString(etagKey, etagKeyValue);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns null when caching is disabled, context is null, or CacheManager throws; entries are
     * keyed by getUrl().
     */
    protected String readCache(Context context) {
        String cache = null;
        if (cacheEnabled && context != null) {
            try {
                cache = CacheManager.getInstance(context).get(getUrl());
            } catch (Exception e) {
            }
        }
        return cache;
    }

    /**
     * Lifetime defaults to 7*24*60*60 = 604800, and a "maxAge" field in the body overrides it. A
     * value of 0 or less stores nothing, e.g. {"maxAge":0} is not cached. When needsVersionCheck
     * is true, the stored text gets the prefix from addVersionPrefix.
     */
    protected void writeCache(Context context, String value) {
        if (cacheEnabled) {
            int maxAge = 7 * 24 * 60 * 60;
            if (!TextUtils.isEmpty(value)) {
                try {
                    maxAge = new JSONObject(value).optInt("maxAge", maxAge);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                if (needsVersionCheck()) {
                    value = addVersionPrefix(value);
                }
                if (maxAge > 0) {
                    CacheManager.getInstance(context).put(getUrl(), value, maxAge);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected String addVersionPrefix(String value) {
        return "valid-version:2.8.2 " + value;
    }

    /**
     * Both network failures (null from RequestHelper's error listener) and empty bodies fall back
     * to the cache; failure is reported only when the cache is empty too. A fresh body is cached
     * before it is dispatched.
     */
    public void onResult(final String result, final Context context, final CallbackThreadMode threadMode) {
        Logger2.i("AbsRequestClient", Logger2.DEBUG ? "result=" + result + ",sync=" + threadMode : "");
        if (TextUtils.isEmpty(result)) {
            String cache = readCache(context);
            Logger2.i("AbsRequestClient", Logger2.DEBUG ? "cache result=" + cache + ",sync=" + threadMode : "");
            if (TextUtils.isEmpty(cache)) {
                dispatchFailure(threadMode);
            } else {
                dispatchResult(threadMode, cache);
            }
        } else {
            writeCache(context, result);
            dispatchResult(threadMode, result);
        }
    }

    /**
     * MAIN posts to the main thread; any other mode runs notifyFailure on the thread that
     * delivered the result.
     */
    protected void dispatchFailure(CallbackThreadMode threadMode, final Object... value) {
        if (threadMode == CallbackThreadMode.MAIN) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyFailure(value);
                }
            });
        } else {
            notifyFailure(value);
        }
    }

    /**
     * Same threading rule as dispatchFailure, applied to handleResponse.
     */
    protected void dispatchResult(CallbackThreadMode threadMode, final String result) {
        if (threadMode == CallbackThreadMode.MAIN) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleResponse(result);
                }
            });
        } else {
            handleResponse(result);
        }
    }

    /**
     * The bundle field is reassigned to whatever addCommonParams returns.
     */
    protected void prepareBundle(Context context) {
        bundle = CommonParams.addCommonParams(bundle, context);
    }
}
