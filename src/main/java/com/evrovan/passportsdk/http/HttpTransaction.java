/*
 * Sends one HTTP request with URL parameters and headers through HttpRequest, then turns the
 * server's JSON envelope into listener callbacks. The constructor stores the target and request
 * settings and seeds a "cinfo" header that describes the device, carrier and client. Callers then
 * add parameters and call execute, which either reports a no-network failure at once or hands the
 * request off. The response comes back through handleResponse, which checks the HTTP code, the
 * "status" field and the "data" object before calling onSuccess or onFail.
 */
package com.evrovan.passportsdk.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.NetworkUtil;
import com.evrovan.upd.alex.httprequest.core.HttpRequest;
import com.evrovan.upd.alex.httprequest.core.HttpRequestCallback;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class HttpTransaction {
    private final static String TAG_STATUS = "status";
    private final static String TAG_DATA = "data";

    private HttpRequest mRequest;
    private int mRequestMode; // 请求模式
    private int mRequestMethod; // 请求方法get or post
    /**
     * Both maps are LinkedHashMaps, so parameters keep the order in which they were put.
     */
    private HashMap<String, String> mUrlParams = new LinkedHashMap<String, String>();
    private HashMap<String, String> mHeaderParams = new LinkedHashMap<String, String>();
    private String mUrl;

    private boolean mCache = false;
    private long mGetCacheDuration = 0;
    private String mCacheKey;
    private IResponseUIListener mResponseListener;
    private Context mContext;

    public HttpTransaction(Context context, String url, int reqMethod, int reqMode,
            IResponseUIListener listener) {
        this.mUrl = url;
        this.mRequestMethod = reqMethod;
        this.mRequestMode = reqMode;
        this.mResponseListener = listener;
        this.mContext = context;

        // Query-string style value sent as the "cinfo" header: operator, phone model, SDK version,
        // screen resolution, platform and its release, and instance id, joined with "&". The
        // values are concatenated as they are, with no encoding.
        final String mHeadstr = "op=" + MobileUtil.getOperatorName(context) + "&pm=" + MobileUtil.getPhoneModel()
                + "&SdkVersion=" + MobileUtil.getSDKVersion() + "&resolution=" + MobileUtil.getResolution(context) + 
                "&platform=android" + "&platformV=" + MobileUtil.getSDKRelease() + "&udid="
                + MobileUtil.getInstanceId(context) + "&passportSdkV=1.09";


        putHeaderParam("cinfo", mHeadstr);
    }

    /**
     * Replaces the whole map rather than merging it, so any parameters already put are dropped.
     */
    public void setUrlParams(HashMap<String, String> urlParams) {
        this.mUrlParams = urlParams;
    }

    /**
     * Replaces the whole map, which also drops the "cinfo" header set by the constructor unless
     * the new map carries it.
     */
    public void setHeaderParams(HashMap<String, String> headerParams) {
        this.mHeaderParams = headerParams;
    }

    public void putUrlParam(String key, String value) {
        mUrlParams.put(key, value);
    }

    public void putHeaderParam(String key, String value) {
        mHeaderParams.put(key, value);
    }

    public void setmRequestMode(int mReqMode) {
        this.mRequestMode = mReqMode;
    }

    public void execute() {
        mCacheKey = mUrl + mUrlParams.hashCode() + mHeaderParams.hashCode();
        // With no network the request is never built, and the listener, if there is one, gets
        // ERR_CODE_NO_NETWORK with a message asking the user to check the network.
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            if(mResponseListener != null){
                mResponseListener.onFail(PassportConstant.ERR_CODE_NO_NETWORK, "请检查您的网络状况");
            }
        } else {
            // The callback passes the HTTP status code and body straight to handleResponse, so all
            // parsing and result reporting happen there.
            mRequest = new HttpRequest(mRequestMode, mRequestMethod, mUrl, new HttpRequestCallback() {

                @Override
                public void onResponse(int responseCode, String responseStr) {
                    handleResponse(responseCode, responseStr);
                }
            });
            // Headers and parameters are taken from the maps as they stand when execute is called,
            // so they must be complete by then.
            mRequest.setHeaders(mHeaderParams);
            mRequest.setParams(mUrlParams);
            mRequest.execute();
        }
    }

    /**
     * 功能：处理网络返回结果<br />
     */
    protected void handleResponse(int code, String str) {

        // With no listener the response is dropped without being parsed.
        if (mResponseListener != null) {
            Log.v("TAG","handleResponse-code-"+code);
            // Only HTTP 200 is parsed; any other code goes to onFail with that HTTP code and the
            // raw body.
            if (code == 200) {

                // 解析数据实现...
                JSONObject json;
                try {
                    // An empty or null body is reported as -3.
                    if (TextUtils.isEmpty(str)) {
                        Log.v("TAG","handleResponse-tag1");
                        mResponseListener.onFail(-3, "Response Is Null!");
                    } else {
                    	Log.v("TAG","handleResponse-tag2");
                        json = new JSONObject(str);
                        Log.v("TAG","handleResponse-tag3");
                        // A missing or JSON-null "status" is reported as ERR_CODE_RESULT_FORMAT.
                        if (!json.isNull(TAG_STATUS)) {
                            Log.v("TAG","handleResponse-tag4");
                            String status = json.getString(TAG_STATUS);
                            Log.v("TAG","handleResponse-tag5");
                            if (!TextUtils.isEmpty(status)) {
                            	Log.v("TAG","handleResponse-tag6");
                                // A non-numeric status throws NumberFormatException, which the
                                // catch below reports as -5.
                                int iStatus = Integer.valueOf(status);
                                Log.v("TAG","handleResponse-tag7");
                                // Status 0 means success: for {"status":"0","data":{"id":1}} the
                                // listener gets the object {"id":1}. If "data" is missing or is
                                // not an object, getJSONObject throws and the catch reports -5.
                                if (iStatus == 0) {
                                	Log.v("TAG","handleResponse-tag8");
                                    // 取数据串
                                    JSONObject jData = json.getJSONObject(TAG_DATA);
                                    Log.v("TAG","handleResponse-tag9");
                                    if (jData != null) {
                                    	Log.v("TAG","handleResponse-tag10");
                                        mResponseListener.onSuccess(jData);
                                        Log.v("TAG","handleResponse-tag11");
                                    } else {
                                        Log.v("TAG","handleResponse-tag12");
                                        mResponseListener.onFail(-4, "返回结果格式错误");
                                        Log.v("TAG","handleResponse-tag13");
                                    }
                                } else {
                                	Log.v("TAG","handleResponse-tag14");
                                    // Any non-zero status is passed on as the error code together
                                    // with the server's "statusText", so
                                    // {"status":"2","statusText":"x"} gives onFail(2, "x"). A
                                    // missing statusText throws into the catch.
                                    String errMsg = json.getString("statusText");
                                    Log.v("TAG","handleResponse-tag15");
                                    mResponseListener.onFail(iStatus, errMsg);
                                    Log.v("TAG","handleResponse-tag16");
                                }
                            } else {
                                Log.v("TAG","handleResponse-tag17");
                                mResponseListener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT,
                                        "返回结果格式错误");
                            }
                        } else {
                            Log.v("TAG","handleResponse-tag18");
                            mResponseListener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT,
                                    "Empty Data Field!");
                        }
                    }
                } catch (Exception e) {
                    // Catches parse errors and also anything thrown by the listener's own
                    // onSuccess or onFail inside the try, reporting -5 with the raw body appended.
                    Log.v("TAG","handleResponse-tag19--"+e.getMessage());
                    e.printStackTrace();
                    Log.v("TAG","handleResponse-tag20");
                    mResponseListener.onFail(-5, "result can't format to json!" + str);
                }
            } else {
                mResponseListener.onFail(code, str);
            }
        }
    }
}
