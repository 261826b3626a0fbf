/*
 * Wraps one HTTP call to the passport backend. The constructor builds a URL-encoded client-info
 * header from device, app and network details. Callers then add params and headers, and execute()
 * hands everything to the underlying HttpRequest. The result returns through onResponse, which
 * parses the JSON body and tells the IResponseUIListener: onSuccess with the "data" object when
 * status is 0, otherwise onFail with a code. Params and headers are insertion-ordered maps and are
 * passed to the request inside execute(), so they must be filled before it runs.
 */
package com.evrovan.passportsdk.http;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.PassportInternalConstant;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.NetworkUtil;
import com.evrovan.plus.SogouPlus;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PassportHttpRequest {
    private static final String TAG = PassportHttpRequest.class
            .getSimpleName();
    private Context context;
    private String url;

    /**
     * Passed unchanged to the underlying HttpRequest constructor, after type.
     */
    private int method;

    private int type;
    private String requestId;
    private IResponseUIListener listener;
    private com.evrovan.upd.alex.httprequest.core.HttpRequest httpRequest;
    /**
     * LinkedHashMap keeps parameters in the order they were added; setParams can swap in any
     * HashMap.
     */
    private HashMap<String, String> params = new LinkedHashMap<String, String>();
    private HashMap<String, String> headers = new LinkedHashMap<String, String>();
    private boolean cancelled = false;
    private long startTime = 0L;
    /**
     * -1 keeps the HttpRequest default timeout; any other value is passed to setTimeout in
     * execute().
     */
    private int timeout = -1;

    private boolean paused = false;
    /**
     * Receives the HttpRequest listener callbacks, and onResponse records the response code and
     * status on it.
     */
    private RequestLogger logger;

    public PassportHttpRequest(Context context, String url, int method, int type,
                            IResponseUIListener listener) {
        super();
        this.url = url;
        this.method = method;
        this.type = type;
        this.listener = listener;
        logger = new RequestLogger();

        // Pairs are joined as key=value with '&' before every key but the first, so the string
        // starts with "op=" followed by the operator name.
        String OPKey = "op=";
        String OP = MobileUtil.getOperatorName(context);

        String plavformKey = "&pm=";
        String plavform = MobileUtil.getPhoneModel();

        String sdkVersionKey = "&sdkVersion=";
        String sdkVersion = MobileUtil.getSDKVersion();

        String resKey = "&resolution=";
        String res = MobileUtil.getResolution(context);

        String platformKey = "&platform=android";

        String platformVKey = "&platformV=";
        String platformV = MobileUtil.getSDKRelease();

        String udidKey = "&udid=";
        String udid = MobileUtil.getInstanceId(context);

        String passportVKey = "&passportSdkV=";
        String passportV = "1.4.3.9";

        // This pair carries its value in the key string itself, unlike the others.
        String clientId = "&clientId=1120";

        String appVKey = "&appV=";
        String appV = CommonUtil.getAppVersion(context);

        String networkKey = "&network=";
        String networkValue = NetworkUtil.getNetType(context);

        String cinfo=OPKey+OP+plavformKey+plavform+sdkVersionKey+sdkVersion+resKey+res+platformKey+platformVKey+platformV+udidKey+udid+passportVKey+passportV+clientId+appVKey+appV+networkKey+networkValue;
        // The whole joined string is encoded once as the header value; the one-argument encode
        // uses the platform default charset.
        addHeader("cinfo", URLEncoder.encode(cinfo));

        // Assigned last; the helper calls above use the constructor argument directly.
        this.context = context;
    }

    public void execute() {

        // Device info is merged at send time, so it overwrites any same-named keys the caller
        // added with addParam.
        HashMap<String, String> map = CommonUtil.getDeviceInfoFromPlus(context);
        if (map != null) {
            params.putAll(map);
        }

        // requestId 请求唯一标识
        requestId = url + params.hashCode() + headers.hashCode();
        // With no network the listener gets ERR_CODE_NO_NETWORK, and no request object is created.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            if (listener != null) {
                listener.onFail(PassportConstant.ERR_CODE_NO_NETWORK, "请检查您的网络状况");
            }
            return;
        }

        // The path goes through PassportInternalConstant.url first, and the callback routes the
        // result to onResponse.
        httpRequest = new com.evrovan.upd.alex.httprequest.core.HttpRequest(type, method, PassportInternalConstant.url(url), new com.evrovan.upd.alex.httprequest.core.HttpRequestCallback() {

            @Override
            public void onResponse(int errorCode, String errorMsg) {
                PassportHttpRequest.this.onResponse(errorCode, errorMsg);
            }
        });

        httpRequest.setHeaders(headers);
        httpRequest.setParams(params);

        if (timeout != -1) {
            httpRequest.setTimeout(timeout);
        }

        // Any Exception or Error thrown while starting the request reaches the listener as code
        // -10 with the throwable's message.
        try {
            httpRequest.setListener(logger).execute();
        } catch (Exception e) {

            e.printStackTrace();
            Logger.e(TAG, "[execute] exception:" + e.getMessage());
            if (listener != null) {
                listener.onFail(-10, e.getMessage());
            }
        } catch (Error e) {

            e.printStackTrace();
            Logger.e(TAG, "[execute] error:" + e.getMessage());
            if (listener != null) {
                listener.onFail(-10, e.getMessage());
            }
        }

    }

    /**
     * Only HTTP 200 is parsed; any other code is passed on as the fail code with the message
     * prefixed. In the body, empty gives -3, a missing or null "status" gives
     * ERR_CODE_RESULT_FORMAT, status 0 gives onSuccess with "data", and any other status gives
     * onFail with that status and "statusText". For example, {"status":"1005","statusText":"x"}
     * yields onFail(1005, "x").
     */
    protected void onResponse(int errorCode, String errorMsg) {

        // Recorded before the listener check, so the logger sees every response.
        logger.setResponseCode(errorCode + "");

        if (listener != null) {
            if (errorCode == 200) {  // 请求成功200
                try {

                    if (TextUtils.isEmpty(errorMsg)) {
                        listener.onFail(-3,
                                "Response Is Null!");
                    } else {
                        JSONObject json = new JSONObject(errorMsg);
                        if (!json.isNull("status")) {

                            // getString also accepts a numeric status, turning 0 into "0".
                            String status = json.getString("status");
                            logger.setStatus(status + "");
                            if (!TextUtils.isEmpty(status)) {
                                // A non-numeric status throws NumberFormatException, which the
                                // generic catch reports as -11.
                                int ret = Integer.valueOf(status);
                                if (ret == 0) {
                                    // A missing or non-object "data" throws JSONException and is
                                    // reported as -5.
                                    JSONObject data = json.getJSONObject("data");
                                    if (data != null) {
                                        listener.onSuccess(data);
                                    } else {
                                        listener.onFail(
                                                -4,
                                                "返回结果格式错误");
                                    }
                                } else {
                                    // A missing statusText throws JSONException, which turns this
                                    // failure into -5.
                                    String errorStr = json
                                            .getString("statusText");
                                    listener.onFail(ret,
                                            errorStr);
                                }
                            } else {
                                listener.onFail(
                                        PassportConstant.ERR_CODE_RESULT_FORMAT,
                                        "返回结果格式错误");
                            }

                        } else {
                            listener.onFail(
                                    PassportConstant.ERR_CODE_RESULT_FORMAT,
                                    "Empty Data Field!");
                        }

                    }

                } catch (JSONException e) {
                    // Parse failures go to onException and then to the listener as -5 with the raw
                    // body appended.
                    e.printStackTrace();
                    SogouPlus.onException(e);
                    listener.onFail(-5,
                            "result can't format to json!" + errorMsg);

                } catch (Exception e) {
                    e.printStackTrace();
                    SogouPlus.onException(e);
                    listener.onFail(-11,
                            e.toString());

                }

            } else {  // 请求错误
                listener.onFail(errorCode, "请求失败---" + errorMsg);
            }
        }
    }

    /**
     * A later put with the same key replaces the earlier value.
     */
    public void addParam(String key, String value) {
        params.put(key, value);
    }

    /**
     * Replaces the whole map and drops earlier addParam entries; a plain HashMap here loses
     * insertion order. The map must be non-null, because execute() calls putAll and hashCode on
     * it.
     */
    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    /**
     * The constructor already stores "cinfo", and a call with that key overwrites it.
     */
    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

}
