/*
 * Base for classes that talk to the report server. It keeps the device id and access token in
 * static fields shared by every subclass, and fetches them when they are empty. For a call made
 * through sendWithRetry, an empty udId triggers signUp and an empty token triggers signIn. The
 * subclass's request then makes the call, and handleEventResponse maps its result to status 0
 * (stop), 1 (credentials cleared, loop again) or 4 (done). signUp and signIn post the device info
 * with commonParams and save what the server returns in SharedPreferences. A forbidden reply from
 * either escapes as InvalidAppException.
 */
package com.evrovan.plus.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.evrovan.plus.SogouPlus;
import com.evrovan.plus.model.InvalidAppException;
import com.evrovan.plus.model.Response;
import com.evrovan.plus.model.api.TokenInfo;
import com.evrovan.plus.net.HttpRequester;
import com.evrovan.plus.util.DeviceHelper;
import com.evrovan.plus.util.JsonUtil;
import com.evrovan.plus.util.Logger2;
import com.evrovan.plus.util.PrefUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public abstract class ReportManager {
    private static final String TAG = ReportManager.class
            .getCanonicalName();

    /**
     * An empty string means the value has not been obtained yet; sendWithRetry tests for exactly
     * that. Each constructor reloads both from SharedPreferences, so the last saved values win.
     */
    static volatile String udId;
    static volatile String token;

    /**
     * Used by baseUrl only when the system property is absent; endpoint paths such as
     * /api/v1/signup are appended to whichever base is chosen.
     */
    static String serverUrl = "https://plus.evrovan.com";

    /**
     * The server's address: under the host of the setting valdatra.server when it is set (the
     * replacement server keeps this server's endpoints under /plus), else serverUrl.
     */
    static String baseUrl() {
        String setting = System.getProperty("valdatra.server");
        return setting != null ? setting + "/plus" : serverUrl;
    }

    Context context;

    HttpRequester httpClient;
    /**
     * Passed as the encryption flag to every httpClient call made here and in subclasses.
     */
    boolean encrypted = false;
    /**
     * App identity is filled once in the constructor. The ts, uid, sgId and udId entries are
     * overwritten by fillBaseParams or fillAuthParams right before each sign-up or sign-in,
     * because the same map is reused for both.
     */
    private Map<String, String> commonParams = new HashMap();

    /**
     * One raw call for a subclass, made once per pass of sendWithRetry. A null return is turned
     * into status 0 by handleEventResponse.
     */
    abstract protected Response request(String urlStr, Map<String, String> parameters, byte[] data, String method);

    ReportManager(Context context) {
        this.context = context;
        httpClient = new HttpRequester(context);

        // Stored credentials overwrite the static fields, so a freshly built subclass picks up
        // whatever signUp or signIn last committed.
        SharedPreferences pref = PrefUtils.getPrefs(context);
        udId = pref.getString("sogouplus_udid", "");
        token = pref.getString("sogouplus_token", "");

        commonParams.put("appId", SogouPlus.getAppId());
        commonParams.put("channel", SogouPlus.getChannel());
        commonParams.put("osName", DeviceHelper.getInfo(context).getOsName());
        commonParams.put("appVer", DeviceHelper.getInfo(context).getAppVer());
        commonParams.put("sdk", DeviceHelper.getInfo(context).getSdk());

        Logger2.debug(TAG, "init ReportManager, appId:" + SogouPlus.getAppId()
                + ", channel:" + SogouPlus.getChannel() + ", udId:" + udId);

    }

    /**
     * signup device and save the new udid and token
     *
     * @return the next event status: 0 on failure, 4 on success
     */
    private int signUp() {
        String body;
        String url;
        Response<TokenInfo> response;

        // Sign-up must go out without a udId, so fillBaseParams removes one that an earlier signIn
        // may have left in the shared map.
        fillBaseParams();
        body = JsonUtil.toJson(DeviceHelper.getInfo(context));
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        byte[] data = body.getBytes();
        url = baseUrl() + "/api/v1/signup";

        Type type = new TypeToken<Response<TokenInfo>>() {
        }.getType();
        response = httpClient.post(url, commonParams, data, type, encrypted);

        if (response == null) {
            Logger2.error(TAG, "not valid response for signup");
            return 0;
        }

        if (response.isFail()) {
            Logger2.error(TAG, "signup failed. " + response.getError());

            // A forbidden reply is not mapped to a status; the exception leaves signUp and passes
            // through sendWithRetry or ensureUdId to their caller. Any other failure returns 0.
            if (response.isForbidden()) {
                throw new InvalidAppException("signup failed. " + response.getError());
            }

            return 0;
        }

        // Both values are required. If either is empty, nothing is saved and the previous static
        // and stored values stay as they were.
        if (TextUtils.isEmpty(response.getData().getUdId())
                || TextUtils.isEmpty(response.getData().getToken())) {
            Logger2.error(TAG, "udId or token empty for signup");

            return 0;
        } else {
            // save udid & token
            udId = response.getData().getUdId();
            token = response.getData().getToken();

            SharedPreferences.Editor editor = PrefUtils.getPrefs(context).edit();
            editor.putString("sogouplus_udid", udId);
            editor.putString("sogouplus_token", token);
            // commit writes synchronously, so the new pair is on disk before 4 is returned.
            editor.commit();

            return 4;
        }
    }

    /**
     * The status field is the signal sendWithRetry reads. A null result becomes a new Response
     * with status 0. Unauthorized clears the token and sets 1, so the next pass signs in again.
     * Not found clears udId and token and sets 1, so the next pass signs up and then signs in. Any
     * other failure sets 0, and success sets 4.
     */
    private Response handleEventResponse(Response response) {
        if (response == null) {
            Logger2.error(TAG, "not valid response for send event");
            response = new Response();
            response.setStatus(0);
        } else if (response.isFail()) {
            Logger2.error(TAG, "error sent to event api. " + response.getError());

            // 1. token过期 更新token后重试
            if (response.isUnauthorized()) {
                Logger2.debug(TAG, "token expired, try signin");

                // clear token
                token = "";
                // The stored copy is removed as well, so a later constructor cannot reload the
                // rejected token.
                PrefUtils.remove(context, "sogouplus_token");

                response.setStatus(1);
            }
            // 2. device not found
            else if (response.isNotFound()) {
                Logger2.debug(TAG, "udid not found, try signup");
                // clear udid&token
                udId = "";
                token = "";

                PrefUtils.edit(context).remove("sogouplus_udid").remove("sogouplus_token").commit();

                response.setStatus(1);
            } else {
                response.setStatus(0);
                // other errors
            }
        } else {
            response.setStatus(4);
            // success
        }
        return response;
    }

    /**
     * @return the next event status: 0 on failure, 1 if the device is unknown, 4 on success
     */
    private int signIn() {
        String body;
        String url;
        Response<TokenInfo> response;

        // Unlike sign-up, sign-in carries the stored udId, so the server can match the device.
        fillAuthParams();

        body = JsonUtil.toJson(DeviceHelper.getInfo(context));
        byte[] data = body.getBytes();

        url = baseUrl() + "/api/v1/signin";

        Type type = new TypeToken<Response<TokenInfo>>() {
        }.getType();
        response = httpClient.post(url, commonParams, data, type, encrypted);

        if (response == null) {
            Logger2.error(TAG, "not valid response for signin");
            return 0;
        }

        // 3. device not exists
        if (response.isNotFound()) {
            // Returning 1 here means sendWithRetry goes back to sign-up. The check comes before
            // the generic failure check, so this case yields 1 whatever isFail reports. Only udId
            // is cleared; the token is left as it was.
            Logger2.error(TAG, "device not exists. try to signup");

            // clear udid
            udId = "";
            PrefUtils.edit(context).remove("sogouplus_udid").commit();
            return 1;
        }

        // 其余 Should STOP
        if (response.isFail()) {
            Logger2.error(TAG, "signin failed. " + response.getError());

            if (response.isForbidden()) {
                throw new InvalidAppException("signin failed. " + response.getError());
            }

            return 0;
        }

        // A missing or empty token is stored as empty in the static field, so a failed sign-in
        // leaves the token empty.
        String newToken = response.getData().getToken();
        // An empty token leaves the static token empty, so sendWithRetry will not reach request
        // with it.
        if (TextUtils.isEmpty(newToken)) {
            token = "";
            Logger2.error(TAG, "token in signin response empty");

            return 0;
        }
        token = newToken;

        // Only the token is saved; udId is unchanged by sign-in.
        PrefUtils.putString(context, "sogouplus_token", token);

        return 4;
    }

    /**
     * Differs from fillAuthParams only in dropping udId instead of setting it.
     */
    private void fillBaseParams() {
        commonParams.put("ts", String.valueOf(System.currentTimeMillis()));
        commonParams.remove("udId");
        commonParams.put("uid", SogouPlus.getUserId());
        commonParams.put("sgId", SogouPlus.getSgId());
    }

    private void fillAuthParams() {
        commonParams.put("ts", String.valueOf(System.currentTimeMillis()));
        commonParams.put("udId", udId);
        commonParams.put("uid", SogouPlus.getUserId());
        commonParams.put("sgId", SogouPlus.getSgId());
    }

    /**
     * Returns an empty string until a sign-up has succeeded or a stored id was loaded.
     */
    public static String getUdId() {
        return udId;
    }


    /**
     * Set failed status if udid or token empty and no retry. retry if status 1 returns.
     *
     * @param urlStr     url with param strings
     * @param data       body bytes
     * @return Response
     */
    Response sendWithRetry(String urlStr, Map<String, String> parameters, byte[] data, String method) {

        // Each credential step may succeed at most once per call, tracked by the two flags.
        // Example: udId is empty, so signUp returns 4 and sets both values. request then comes
        // back unauthorized, so the token is cleared and status is 1. On the next pass signIn
        // returns 4 and request runs again. If that is unauthorized too, the token is empty with
        // tokenRetryUsed already true, and status 0 is returned.
        Response response;
        boolean tokenRetryUsed = false;
        boolean signUpRetryUsed = false;

        retry:
        while (true) {

            if (TextUtils.isEmpty(udId)) {
                if (signUpRetryUsed) {
                    response = new Response();
                    response.setStatus(0);
                    return response;
                }
                // The emptiness test is repeated inside the block, so sign-up is skipped when udId
                // became non-empty while waiting.
                synchronized (udId) {
                    if (TextUtils.isEmpty(udId)) {
                        int status = signUp();
                        if (status != 4) {
                            response = new Response();
                            response.setStatus(0);
                            return response;
                        } else {
                            signUpRetryUsed = true;
                        }
                    }
                }
            }

            if (TextUtils.isEmpty(token)) {
                if (tokenRetryUsed) {
                    response = new Response();
                    response.setStatus(0);
                    return response;
                }
                synchronized (token) {
                    if (TextUtils.isEmpty(token)) {
                        int status = signIn();
                        // Status 1 means sign-in cleared udId. Going back to the top sends the
                        // loop into sign-up first. tokenRetryUsed is already set, so a further
                        // empty token ends the call with status 0.
                        if (status == 1) {
                            tokenRetryUsed = true;
                            continue retry;
                        } else if (status != 4) {
                            response = new Response();
                            response.setStatus(0);
                            return response;
                        } else {
                            tokenRetryUsed = true;
                        }
                    }
                }
            }

            // Each pass calls request afresh, so subclasses rebuild parameters with the
            // credentials just obtained.
            response = request(urlStr, parameters, data, method);
            response = handleEventResponse(response);
            // Only status 1 loops; 0 and 4 return the handled response to the caller.
            if (response.getStatus() != 1) {
                break retry;

            }
        }

        return response;
    }

    /**
     * The status from signUp is ignored: an empty string is returned when sign-up failed, and a
     * forbidden reply throws InvalidAppException.
     */
    public String ensureUdId() {
        if (TextUtils.isEmpty(udId)) {
            signUp();
        }

        return udId;
    }
}
