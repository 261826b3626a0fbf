/*
 * Handles QQ login through a web page rather than a native app. login stores the caller's listener
 * in a static field and opens WebViewLoginActivity with the client id, the QQWAP provider type,
 * the third-user flag and the WAP app id. This class itself sends no login request, and its SSO
 * and install checks return false unconditionally. getUserInfo and getThirdPartOpenId read cached
 * preferences, and logout clears them and posts a logout request.
 */
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.evrovan.passportsdk.activity.WebViewLoginActivity;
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

public class QQWapLoginManager extends LoginManagerImpl implements IOtherSettingManager {
    private String clientId;
    private String clientSecret;
    private Context context;
    private String wapAppId;

    /**
     * Static and public, so it can be read without the instance; each login overwrites it and
     * destroy clears it.
     */
    public static IResponseUIListener listener;
    private static QQWapLoginManager instance;

    private QQWapLoginManager(Context context, String wapAppId, String clientId, String clientSecret) {
        super(clientId, clientSecret, context);
        this.context = context;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.wapAppId = wapAppId;
        Logger.i("QQWapLoginManager", String.format("[QQWapLoginManager] mContext=%s, mClientId=%s, wapAppId=%s", this.context, clientId, wapAppId));
    }

    /**
     * Only the first call's ids take effect, and only the application context is stored.
     */
    public static synchronized QQWapLoginManager getInstance(Context context, String wapAppId, String clientId, String clientSecret) {
        if (instance == null) {
            instance = new QQWapLoginManager(context.getApplicationContext(), wapAppId, clientId, clientSecret);
        }

        return instance;
    }

    @Override
    public boolean isSupportSSOLogin(Activity activity) {
        Logger.i("QQWapLoginManager", "[isSupportSSOLogin] [call] isSupport=" + false);
        return false;
    }

    @Override
    public void login(Activity activity, String username, IResponseUIListener listener, boolean isThirdUserNeed) {
        Logger.i("QQWapLoginManager", "##login## [login] [call] activity=" + activity.getLocalClassName() + ",getThirdUser=" + isThirdUserNeed);

        QQWapLoginManager.listener = listener;
        // All parameters of the web login are passed at launch; isThirdUserNeed is forwarded
        // unchanged.
        WebViewLoginActivity.startActivity(activity, clientId, LoginManagerFactory.ProviderType.QQWAP, isThirdUserNeed, wapAppId);
    }

    @Override
    public boolean isInstalled(Activity activity) {
        Logger.i("QQWapLoginManager", "[isInstalled] [call] isInstalled=" + false);
        return false;
    }

    @Override
    public String getThirdPartOpenId() {
        String openId = PreferenceUtil.getThirdPartOpenId(context);
        Logger.i("QQWapLoginManager", "[getThirdPartOpenId] [call] openId=" + openId);
        return openId;
    }

    @Override
    public void getUserInfo(IResponseUIListener listener) {
        // After destroy, context is null and the call fails with code -9 instead of reading
        // preferences.
        if (context == null) {
            Logger.i("QQWapLoginManager", "[getUserInfo] [call] [fail, because context is null]");
            listener.onFail(-9, "context is null");
            return;
        }

        // Returns the cached value only. Null or empty gives ERR_CODE_USERINFO_NO_CONTENT, and
        // unparsable JSON gives ERR_CODE_RESULT_FORMAT.
        String userInfo = PreferenceUtil.getUserinfo(context);
        Logger.i("QQWapLoginManager", "[getUserInfo] [call] userInfo=" + userInfo);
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
        // sgid is read before the cleanup below, so the logout request still carries it.
        String sgId = PreferenceUtil.getSgid(context);
        Logger.i("QQWapLoginManager", "##logout## [logout] [call] sgid=" + sgId + ",clientId=" + clientId);
        PassportHttpRequest logoutRequest = new PassportHttpRequest(context, PassportInternalConstant.PASSPORT_URL_LOGOUT, HttpRequestConstants.HTTP_POST, HttpRequestConstants.HTTP_ASYNC, null);
        HashMap<String, String> params = new LinkedHashMap<>();
        String instanceId = MobileUtil.getInstanceId(context);
        params.put("client_id", clientId);
        params.put("instance_id", instanceId);
        params.put("sgid", sgId);
        // code covers client_id, instance_id and sgid in insertion order, plus clientSecret.
        params.put("code", CommonUtil.getParamsMD5(params, clientSecret));
        logoutRequest.setParams(params);

        // Cleanup runs before the listener-less request executes, so the local logout does not
        // depend on the server reply.
        UserSessionManager.getInstance(context).clearSession();
        PreferenceUtil.removeThirdPartOpenId(context);
        PreferenceUtil.removeUserinfo(context);
        PreferenceUtil.removeSgid(context);

        logoutRequest.execute();
    }

    @Override
    public void destroy() {
        Logger.i("QQWapLoginManager", "[destroy] [call] mContext=" + context + ", mInstance=" + instance + ", mListener=" + listener);
        context = null;
        instance = null;
        // The static listener is released too, not only the instance state.
        listener = null;
    }
}
