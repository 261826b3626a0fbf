/*
 * Provides a single shared login manager whose login opens WebViewLoginActivity for the BAIDU
 * provider type and keeps the caller's listener in a public static field. User info and the
 * third-party open id are only read back from PreferenceUtil; this class does not write them.
 * Logout builds a POST to the passport logout URL signed with an MD5 code, clears the local
 * session and stored values, then sends the request. destroy nulls the context, listener and
 * singleton, so the next createInstance builds a fresh manager.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduLoginManager extends LoginManagerImpl {

    /**
     * Created lazily by createInstance and reset to null by destroy.
     */
    private static BaiduLoginManager instance;
    private String clientId;
    private String clientSecret;
    private Context context;
    private String instanceId;
    /**
     * Overwritten by every login call and cleared by destroy, so only the most recent caller's
     * listener is held.
     */
    public static IResponseUIListener listener;

    private BaiduLoginManager(Context context, String mobileAppId, String clientId, String clientSecret) {
        super(clientId, clientSecret, context);
        // Keeping the application context rather than the passed one avoids holding a reference to
        // an Activity for the singleton's lifetime.
        this.context = context.getApplicationContext();
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        instanceId = MobileUtil.getInstanceId(this.context);
        Logger.i("BaiduLoginManager", String.format("[BaiduLoginManager] mContext=%s, mClientId=%s, mInstanceId=%s",
                this.context, this.clientId, instanceId));
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; once it exists, later
     * calls ignore their arguments and return it unchanged.
     */
    public synchronized static ILoginManager createInstance(Context context, String mobileAppId, String clientId, String clientSecret) {
        if (instance == null) {
            instance = new BaiduLoginManager(context, mobileAppId, clientId, clientSecret);
        }
        return instance;
    }

    // Joins the params as "key=value" pairs with '&', appends the client secret and returns the MD5 of the result.
    private String signParams(HashMap<String, String> params) {
        // Pairs follow the map's iteration order, so with the LinkedHashMap built in logout the
        // string is "client_id=..&instance_id=..&sgid=..&" followed by the secret.
        Set<String> keys = params.keySet();
        ArrayList<String> keyList = new ArrayList<String>(keys);

        StringBuilder builder = new StringBuilder();
        int size = keyList.size();
        for (int i = 0; i < size; i++) {
            String key = keyList.get(i);
            builder.append("&" + key + "=" + params.get(key));
        }
        builder.append("&" + this.clientSecret);
        // Drops the '&' put before the first pair; with an empty map this leaves just the secret.
        builder.deleteCharAt(0);

        return CommonUtil.String2MD5(builder.toString());
    }

    @Override
    public void destroy() {
        Logger.i("BaiduLoginManager", "[destroy] [call] mContext=" + context + ", mListener=" + listener + ", mInstance=" + instance);
        // A null context makes logout return early after destroy.
        context = null;
        listener = null;
        instance = null;
    }

    @Override
    public String getThirdPartOpenId() {
        String openId = PreferenceUtil.getThirdPartOpenId(context);
        Logger.i("BaiduLoginManager", "[getThirdPartOpenId] [call] openId=" + openId);
        return openId;
    }

    @Override
    public void getUserInfo(IResponseUIListener listener) {
        String userInfo = PreferenceUtil.getUserinfo(this.context);
        Logger.i("BaiduLoginManager", "[getUserInfo] [call] userInfo=" + userInfo);

        // Missing or empty stored info fails with the no-content code, and text that is not valid
        // JSON fails with the format code.
        if (userInfo == null || TextUtils.isEmpty(userInfo)) {
            listener.onFail(PassportConstant.ERR_CODE_USERINFO_NO_CONTENT, "没有用户信息");
            return;
        } else {
            JSONObject obj = null;
            try {
                obj = new JSONObject(userInfo);
                listener.onSuccess(obj);
            } catch (JSONException e) {
                e.printStackTrace();
                listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "用户信息格式不正确");
            }
        }
    }

    @Override
    public void login(Activity activity, String username,
                      IResponseUIListener listener, boolean isThirdUserNeed) {
        Logger.i("BaiduLoginManager", "##login## [login] [call] activity=" + activity.getLocalClassName());
        // Each login replaces the shared listener, so if two logins overlap, only the second
        // listener stays stored.
        BaiduLoginManager.listener = listener;
        WebViewLoginActivity.startActivity(activity, clientId, LoginManagerFactory.ProviderType.BAIDU, isThirdUserNeed, null);
    }

    @Override
    public void logout() {
        // Context is null once destroy has run.
        if (this.context == null) {
            Logger.i("BaiduLoginManager", "##logout## [logout] [call] [fail, because context is null]");
            return;
        }

        PassportHttpRequest request = new PassportHttpRequest(context,
                PassportInternalConstant.PASSPORT_URL_LOGOUT, HttpRequestConstants.HTTP_POST, HttpRequestConstants.HTTP_ASYNC, null);

        String sgid = PreferenceUtil.getSgid(context);
        Logger.i("BaiduLoginManager", "##logout## [logout] [call] sgid=" + sgid);

        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("client_id", clientId);
        params.put("instance_id", instanceId);
        params.put("sgid", sgid);
        // The code is computed before "code" is added, so the signature covers only client_id,
        // instance_id and sgid, in that insertion order.
        String code = signParams(params);
        params.put("code", code);

        request.setParams(params);

        // The sgid was already copied into params above, so clearing it here does not change the
        // request; the request has a null listener, so its outcome is not reported.
        UserSessionManager.getInstance(context).clearSession();
        PreferenceUtil.removeThirdPartOpenId(context);
        PreferenceUtil.removeUserinfo(context);
        PreferenceUtil.removeSgid(context);
        request.execute();
    }
}
