/*
 * Exchanges a Huawei account token, supplied by the caller in a BaseExtraEntity, for a passport
 * session. login posts the token, uid and name to the Huawei passport auth URL. On success it
 * caches the response's sgid, the uid as third-party open id, and the whole response as user info
 * in preferences before telling the listener. getUserInfo and getThirdPartOpenId read those cached
 * values, and logout clears them and posts a logout request. No listener is kept on the instance:
 * each login's listener is captured by its own request callback.
 */
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.evrovan.passportsdk.entity.BaseExtraEntity;
import com.evrovan.passportsdk.http.PassportHttpRequest;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.PreferenceUtil;
import com.evrovan.upd.alex.httprequest.core.HttpRequestConstants;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 华为登录管理类，管理华为登录动作
 */
public class HuaWeiLoginManager extends LoginManagerImpl {
    private String clientId;
    private String clientSecret;
    private Context context;
    private BaseExtraEntity extraEntity;
    /**
     * Computed once at construction and reused by every login and logout request of this
     * singleton.
     */
    private String instanceId;
    private String mobileAppId;
    private static HuaWeiLoginManager instance;

    private HuaWeiLoginManager(Context context, String huaweiMobileAppId, String clientId, String clientSecret, BaseExtraEntity extraEntity) {
        super(clientId, clientSecret, context);
        // Only the application context is stored, so the singleton does not hold the caller's
        // activity.
        this.context = context.getApplicationContext();
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.extraEntity = extraEntity;
        this.mobileAppId = huaweiMobileAppId;
        this.instanceId = MobileUtil.getInstanceId(this.context);
        Logger.i("HuaWeiLoginMananger", String.format("[HuaWeiLoginMananger] mContext=%s, mClientId=%s, mobileAppId=%s, mInstanceId=%s",
                this.context, this.clientId, huaweiMobileAppId, instanceId));
    }

    /**
     * Singleton: the first call fixes the ids; each call replaces extraEntity, so a later login
     * uses the latest Huawei token and uid.
     */
    public static synchronized HuaWeiLoginManager getInstance(Context context, String huaweiMobileAppId, String clientId, String clientSecret, BaseExtraEntity extraEntity) {
        if (instance == null) {
            instance = new HuaWeiLoginManager(context, huaweiMobileAppId, clientId, clientSecret, extraEntity);
        } else {
            instance.extraEntity = extraEntity;
        }
        return instance;
    }

    @Override
    public void login(Activity activity, String username, final IResponseUIListener listener, boolean isThirdUserNeed) {
        Logger.i("HuaWeiLoginMananger", "##login## [login] [call] activity=" + activity.getLocalClassName() + ", getThirdUser=" + isThirdUserNeed);
        PassportHttpRequest passportHttpRequest = new PassportHttpRequest(context,
                PassportInternalConstant.PASSPORT_URL_AUTH_HUAWEI,
                HttpRequestConstants.HTTP_POST,
                HttpRequestConstants.HTTP_ASYNC, new IResponseUIListener() {

            @Override
            public void onSuccess(JSONObject result) {
                // context becomes null after destroy; a response arriving then is dropped without
                // calling the listener.
                if (context == null) {
                    return;
                }
                String sgId;
                try {
                    Logger.i("HuaWeiLoginMananger", "[login.onSuccess] [login sg passport] result=" + result);
                    UserSessionManager.getInstance(context).saveLoginResult(result, false);
                    if (result.has("sgid")) {
                        sgId = result.getString("sgid");
                        PreferenceUtil.setSgid(context, sgId);
                    }

                    String userInfo = result.toString();
                    // extraEntity is read when the response arrives, not when login was called, so
                    // if getInstance replaced it in between, the newer uid is stored.
                    PreferenceUtil.setThirdPartOpenId(context, extraEntity.getUid());
                    PreferenceUtil.setUserinfo(context, userInfo);
                    listener.onSuccess(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                Logger.i("HuaWeiLoginMananger", "[login.onFail] [login sg passport] errCode=" + errorCode + ", errMsg=" + errorMessage);
                listener.onFail(errorCode, errorMessage);
            }
        });

        HashMap<String, String> params = new LinkedHashMap<>();
        params.put("access_token", extraEntity.getAccessToken());
        params.put("client_id", clientId);
        // expires_in is a fixed value here rather than one taken from extraEntity.
        params.put("expires_in", "7776000");
        params.put("instance_id", instanceId);
        params.put("isthird", "1");
        params.put("openid", extraEntity.getUid());
        // code is derived from the six params put so far, in insertion order, and clientSecret;
        // uniqname and third_appid are added after it and are not covered.
        params.put("code", CommonUtil.getParamsMD5(params, clientSecret));
        params.put("uniqname", extraEntity.getUniqname());
        params.put("third_appid", mobileAppId);

        passportHttpRequest.setParams(params);
        passportHttpRequest.execute();
    }

    @Override
    public String getThirdPartOpenId() {
        String result = PreferenceUtil.getThirdPartOpenId(context);
        Logger.i("HuaWeiLoginMananger", "[getThirdPartOpenId] [call] openId=" + result);
        return result;
    }

    @Override
    public void getUserInfo(IResponseUIListener listener) {
        String userinfo = PreferenceUtil.getUserinfo(context);
        Logger.i("HuaWeiLoginMananger", "[getUserInfo] [call] userInfo=" + userinfo);
        // Returns cached user info only. Null or empty gives ERR_CODE_USERINFO_NO_CONTENT, and
        // unparsable JSON gives ERR_CODE_RESULT_FORMAT.
        if (userinfo != null && !TextUtils.isEmpty(userinfo)) {
            try {
                JSONObject object = new JSONObject(userinfo);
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
        // Once destroy has run, nothing is cleared and no request is sent.
        if (context == null) {
            Logger.i("HuaWeiLoginMananger", "##logout## [logout] [call] [fail, because context is null]");
            return;
        }

        PassportHttpRequest requestLogout = new PassportHttpRequest(context,
                PassportInternalConstant.PASSPORT_URL_LOGOUT,
                HttpRequestConstants.HTTP_POST,
                HttpRequestConstants.HTTP_ASYNC,
                null);

        // Read before the preferences are cleared below, so the request still names the session
        // being ended.
        String sgId = PreferenceUtil.getSgid(context);
        Logger.i("HuaWeiLoginMananger", "##logout## [logout] [call] sgid=" + sgId + ", clientId=" + clientId);

        HashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("client_id", clientId);
        params.put("instance_id", instanceId);
        params.put("sgid", sgId);
        params.put("code", CommonUtil.getParamsMD5(params, clientSecret));
        requestLogout.setParams(params);

        // Local state is wiped before the request executes, and the request has no listener, so
        // the local logout does not depend on the server reply.
        UserSessionManager.getInstance(context).clearSession();
        PreferenceUtil.removeThirdPartOpenId(context);
        PreferenceUtil.removeUserinfo(context);
        PreferenceUtil.removeSgid(context);

        requestLogout.execute();
    }

    @Override
    public void destroy() {
        Logger.i("HuaWeiLoginMananger", "[destroy] [call] mContext=" + context + ", mInstance=" + instance);
        // extraEntity is left in place; only context and the singleton are released, and the next
        // getInstance builds a new manager.
        context = null;
        instance = null;
    }
}
