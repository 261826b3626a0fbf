/*
 * Runs Facebook login for the passport SDK as a process-wide singleton. login stores the caller's
 * listener, opens FacebookAssistActivity and registers a FacebookUiCallback. That callback's
 * onComplete hands the Facebook result to loginSogouPassport, which posts the token and profile
 * fields to the passport auth URL. On success it saves the session, sgid and user info before
 * notifying the listener. getUserInfo later reads that cached user info, and logout ends the
 * Facebook SDK session, clears the cached state and posts a logout request; destroy nulls the
 * listener, context and singleton, which the asynchronous callbacks check before using them.
 */
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.internal.NativeProtocol;
import com.facebook.login.LoginManager;
import com.evrovan.passportsdk.activity.FacebookAssistActivity;
import com.evrovan.passportsdk.http.PassportHttpRequest;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.ConfigUtils;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.PreferenceUtil;
import com.evrovan.plus.SogouPlus;
import com.evrovan.upd.alex.httprequest.core.HttpRequestConstants;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginManager extends LoginManagerImpl implements IOtherSettingManager {
    private String clientId;
    private String clientSecret;
    private String appId;
    /**
     * Listener of the most recent login, read by both the UI callback and the passport callback. A
     * second login before the first finishes overwrites it, so only the latest caller gets a
     * result.
     */
    private IResponseUIListener listener;
    private Context context;
    /**
     * Callback handed to FacebookAssistActivity for the current login; a new one replaces it on
     * each login.
     */
    private FacebookUiCallback callback;
    private static FacebookLoginManager instance;

    private FacebookLoginManager(Context context, String clientId, String clientSecret, String appId) {
        super(clientId, clientSecret, context);
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.appId = appId;
        this.context = context;
        Logger.i("FacebookLoginManager", String.format("[FacebookLoginManager] clientId=%s, appId=%s", clientId, appId));
        ConfigUtils.checkArgs("[FacebookLoginManager] appId", appId);
    }

    /**
     * The first call fixes the ids and secret; later calls return the same object and ignore their
     * arguments. Only the application context is kept, so the singleton holds no activity.
     */
    public static synchronized FacebookLoginManager getInstance(Context context, String clientId, String clientSecret, String appId) {
        if (instance == null) {
            instance = new FacebookLoginManager(context.getApplicationContext(), clientId, clientSecret, appId);
        }

        return instance;
    }

    @Override
    public boolean isSupportSSOLogin(Activity activity) {
        boolean isSupport = false;

        // Asks the Facebook SDK for the newest protocol version available for the 20121101
        // service. SSO counts as supported only when such a version exists and a platform service
        // intent can also be built for this activity.
        int facebookProtocolVersion = NativeProtocol.getLatestAvailableProtocolVersionForService(NativeProtocol.PROTOCOL_VERSION_20121101);
        if (facebookProtocolVersion != NativeProtocol.NO_PROTOCOL_AVAILABLE) {
            Intent sdkIntent = NativeProtocol.createPlatformServiceIntent(activity);
            isSupport = sdkIntent != null;
            Logger.i("FacebookLoginManager", "[isSupportSSOLogin] [call] isSupport=" + isSupport);
        }

        return isSupport;
    }

    @Override
    public void login(Activity activity, String username, IResponseUIListener listener, boolean isThirdUserNeed) {
        Logger.i("FacebookLoginManager", "##login## [login] [call]");
        this.listener = listener;

        // A new FacebookUiCallback is registered for every login; its methods forward to whatever
        // listener is stored at the moment they run.
        FacebookAssistActivity.start(activity);
        callback = new FacebookUiCallback();
        FacebookAssistActivity.setLoginCallback(callback);
    }

    @Override
    public boolean isInstalled(Activity activity) {
        // Installed means the same as SSO-capable here: true only when the Facebook protocol check
        // above finds a usable platform service.
        boolean isInstalled = isSupportSSOLogin(activity);
        Logger.i("FacebookLoginManager", "[isInstalled] [call] isInstalled=" + isInstalled);
        return isInstalled;
    }

    @Override
    public String getThirdPartOpenId() {
        String openId = PreferenceUtil.getThirdPartOpenId(context);
        Logger.i("FacebookLoginManager", "[getThirdPartOpenId] [call] openId=" + openId);
        return openId;
    }

    @Override
    public void getUserInfo(IResponseUIListener listener) {
        // Served from the preferences cache filled by a successful passport login, with no network
        // call. Null or empty gives ERR_CODE_USERINFO_NO_CONTENT, and text that is not a JSON
        // object gives ERR_CODE_RESULT_FORMAT.
        String userInfo = PreferenceUtil.getUserinfo(context);
        Logger.i("FacebookLoginManager", "[getUserInfo] [call] userInfo=" + userInfo);
        if (userInfo != null && !TextUtils.isEmpty(userInfo)) {
            try {
                JSONObject object = new JSONObject(userInfo);
                listener.onSuccess(object);
            } catch (JSONException e) {
                e.printStackTrace();
                listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "用户信息格式不正确");
            }
        } else {
            listener.onFail(PassportConstant.ERR_CODE_USERINFO_NO_CONTENT, "没有用户信息");
        }
    }

    @Override
    public void logout() {
        // The Facebook SDK session is ended first, even when context is null and the passport
        // logout is skipped.
        LoginManager.getInstance().logOut();

        if (context == null) {
            Logger.i("FacebookLoginManager", "##logout## [logout] [call] [fail, because context is null]");
            return;
        }

        // The sgid is read before the cached values are removed below, so the logout request still
        // names the session being ended.
        String sgId = PreferenceUtil.getSgid(context);
        Logger.i("FacebookLoginManager", "##logout## [logout] [call] sgid=" + sgId + ",clientId=" + clientId);
        PassportHttpRequest logoutRequest = new PassportHttpRequest(context, PassportInternalConstant.PASSPORT_URL_LOGOUT, HttpRequestConstants.HTTP_POST, HttpRequestConstants.HTTP_ASYNC, null);
        HashMap<String, String> params = new LinkedHashMap<>();
        String instanceId = MobileUtil.getInstanceId(context);
        params.put("client_id", clientId);
        params.put("instance_id", instanceId);
        params.put("sgid", sgId);
        // code is derived from client_id, instance_id and sgid, in the insertion order
        // LinkedHashMap keeps, together with clientSecret.
        params.put("code", CommonUtil.getParamsMD5(params, clientSecret));
        logoutRequest.setParams(params);

        // Local state is wiped before the request runs, and the request has no listener, so the
        // device is logged out whatever the server answers.
        UserSessionManager.getInstance(context).clearSession();
        PreferenceUtil.removeThirdPartOpenId(context);
        PreferenceUtil.removeUserinfo(context);
        PreferenceUtil.removeSgid(context);

        logoutRequest.execute();
    }

    @Override
    public void destroy() {
        // After destroy the next getInstance builds a fresh manager; a login still in flight then
        // finds a null listener and context and ends without a callback.
        Logger.i("FacebookLoginManager", "[destroy] [call] listener=" + listener + ",mContext=" + context + ",manager=" + FacebookLoginManager.instance);
        listener = null;
        context = null;
        instance = null;
    }

    /**
     * Exchanges the Facebook result for a passport session. jsonObject supplies access_token,
     * expires_in, openid, uniqname and the three avatar fields, and optString turns any missing
     * key into an empty string.
     */
    private void loginSogouPassport(JSONObject jsonObject) {
        Logger.i("FacebookLoginManager", "[loginSogouPassport]");
        PassportHttpRequest passportHttpRequest = new PassportHttpRequest(context, PassportInternalConstant.PASSPORT_URL_AUTH_FACEBOOK, HttpRequestConstants.HTTP_POST, HttpRequestConstants.HTTP_ASYNC, new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject result) {
                // After destroy the listener or context is null, and the response is dropped
                // without notifying anyone.
                if (listener == null || context == null) {
                    return;
                }
                try {
                    Logger.i("FacebookLoginManager", "[loginSogouPassport.onSuccess] [login sg passport] result=" + result.toString());
                    // The session is saved first, then sgid and user info are cached, and the
                    // listener is called last, so a caller reacting to onSuccess already finds the
                    // stored state.
                    UserSessionManager.getInstance(context).saveLoginResult(result, false);
                    String sgid;
                    if (result.has("sgid")) {
                        sgid = result.getString("sgid");
                        PreferenceUtil.setSgid(context, sgid);
                    }

                    String userInfo = result.toString();
                    PreferenceUtil.setUserinfo(context, userInfo);

                    listener.onSuccess(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    SogouPlus.onException(e);

                    // A JSON error while reading the result is reported with code -8 and the
                    // exception text.
                    listener.onFail(-8, e.toString());
                }
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                Logger.i("FacebookLoginManager", "[loginSogouPassport.onFail] [login sg passport] errCode=" + errorCode + ",errMsg=" + errorMessage);
                if (listener != null) {
                    listener.onFail(errorCode, errorMessage);
                }
            }
        });

        HashMap<String, String> params = new LinkedHashMap<>();
        String instanceId = MobileUtil.getInstanceId(context);
        params.put("access_token", jsonObject.optString("access_token"));
        params.put("client_id", clientId);
        params.put("expires_in", jsonObject.optString("expires_in"));
        params.put("instance_id", instanceId);
        params.put("isthird", "1");
        params.put("openid", jsonObject.optString("openid"));
        // code covers only the six params put before it; third_appid, uniqname and the avatar
        // fields are added afterwards and are not part of it.
        params.put("code", CommonUtil.getParamsMD5(params, clientSecret));
        params.put("third_appid", appId);
        params.put("uniqname", jsonObject.optString("uniqname"));
        params.put("large_avatar", jsonObject.optString("large_avatar"));
        params.put("mid_avatar", jsonObject.optString("mid_avatar"));
        params.put("tiny_avatar", jsonObject.optString("tiny_avatar"));
        passportHttpRequest.setParams(params);

        passportHttpRequest.execute();
    }

    /**
     * Receives the outcome of the Facebook UI and turns it into either a passport login or a
     * failure for the listener.
     */
    private class FacebookUiCallback implements PassportCallback {

        @Override
        public void onComplete(JSONObject jsonObject) {
            // A null result starts no passport login and sends nothing to the listener.
            if (jsonObject != null){
                Logger.i("FacebookLoginManager", "[UICallback.onComplete]");
                loginSogouPassport(jsonObject);
            }

        }

        @Override
        public void onFail(int errorCode, String errorMessage) {
            Logger.i("FacebookLoginManager", "[UICallback.onFail] errCode=" + errorCode + ",errMsg=" + errorMessage);
            if (listener != null) {
                listener.onFail(errorCode, errorMessage);
            }
        }

        @Override
        public void onCancel() {
            Logger.i("FacebookLoginManager", "[UICallback.onCancel]");
            if (listener != null) {
                // Cancelling in the Facebook UI reaches the listener as a failure with
                // ERR_CODE_LOGIN_CANCEL.
                listener.onFail(PassportConstant.ERR_CODE_LOGIN_CANCEL, "facebook login cancel");
            }
        }
    }
}
