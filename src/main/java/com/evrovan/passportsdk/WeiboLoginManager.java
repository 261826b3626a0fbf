/*
 * Wraps the Weibo SDK's OAuth flow in a single shared login manager. login stores a
 * WeiboAuthListener in a static field and launches WeiboAssistActivity. When the SDK reports a
 * valid token, that listener saves the open id and calls loginSogouPassport, which posts the token
 * with an MD5 code to the passport auth URL. On success it saves the session, sgid and user info
 * before calling the caller's listener. saveInstanceState and getInstance(Context, Bundle) rebuild
 * the singleton from Bundle values. getDefaultListener routes results through
 * WeiboAssistActivity.finishWithResult, which onActivityResultData reads back through
 * getExtraData. destroy nulls every static field.
 */
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrovan.passportsdk.activity.WeiboAssistActivity;
import com.evrovan.passportsdk.http.PassportHttpRequest;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.ConfigUtils;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.PreferenceUtil;
import com.evrovan.plus.SogouPlus;
import com.evrovan.upd.alex.httprequest.core.HttpRequestConstants;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboLoginManager extends LoginManagerImpl implements IOtherSettingManager {

    public static final int REQUEST_CODE = 60010;
    /**
     * These static fields are shared by all callers; mAuthListener is set by login and returned
     * first by staticGetWeiboListener.
     */
    public static WeiboLoginManager mInstance;
    public static IResponseUIListener mListener;
    public static com.sina.weibo.sdk.auth.AuthInfo mAuthInfo;
    public static com.sina.weibo.sdk.auth.WeiboAuthListener mAuthListener;
    public static com.sina.weibo.sdk.auth.sso.SsoHandler mSsoHandler;

    private com.sina.weibo.sdk.auth.Oauth2AccessToken oauthToken;
    /**
     * Starts empty, so loginSogouPassport leaves refresh_token out until an authorization has
     * supplied one.
     */
    private String refreshToken = "";
    private String clientId;
    private String clientSecret;
    private Context context;

    /**
     * Cached result of the last isInstalled check; it is also written to the saved Bundle.
     */
    private boolean installed;
    private String instanceId;
    private String appId;
    private String redirectUrl;

    protected WeiboLoginManager(Context context, String mobileAppId,
                                String redirectUrl, String clientId, String clientSecret, boolean installed) {
        super(clientId, clientSecret, context);
        this.context = context.getApplicationContext();
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        instanceId = MobileUtil.getInstanceId(this.context);
        this.appId = mobileAppId;
        this.installed = installed;
        // A null or empty redirect URL falls back to the fixed default URL.
        if (TextUtils.isEmpty(redirectUrl)) {
            this.redirectUrl = "https://api.weibo.com/oauth2/default.html";
        } else {
            this.redirectUrl = redirectUrl;
        }
        Logger.i("WeiboLoginManager", String.format(
                "[WeiboLoginManager] mContext=%s, mClientId=%s, mobileAppId=%s, isInstalled=%s, mRedirectUrl=%s, mInstanceId=%s",
                this.context, this.clientId, mobileAppId, installed,
                this.redirectUrl, instanceId));

        ConfigUtils.checkArgs("[WeiboLoginManager] appId, redirectUrl", mobileAppId, this.redirectUrl);
        // mAuthInfo is rebuilt only when a new instance is constructed; isInstalled passes it to
        // the SsoHandler.
        mAuthInfo = new com.sina.weibo.sdk.auth.AuthInfo(this.context, mobileAppId,
                this.redirectUrl,
                "allemail,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
    }

    /**
     * Reached through both getInstance overloads; if an instance already exists, all arguments,
     * including installed, are ignored.
     */
    private static synchronized ILoginManager createInstance(Context context, String mobileAppId,
                                                             String redirectUrl, String clientId, String clientSecret, boolean installed) {
        if (mInstance == null) {
            mInstance = new WeiboLoginManager(context, mobileAppId, redirectUrl, clientId, clientSecret, installed);
        }
        return mInstance;
    }

    private void clearLoginState() {
        if (context == null) {
            Logger.i("WeiboLoginManager", "##logout## [logout] [call] [fail, because context is null]");
            return;
        }

        // The sgid is read into the map before the preferences are cleared, so the async request
        // still carries it after local state is wiped.
        String sgid = PreferenceUtil.getSgid(context);
        Logger.i("WeiboLoginManager", "##logout## [logout] [call] sgid=" + sgid + ",clientId=" + clientId);

        PassportHttpRequest request = new PassportHttpRequest(context,
                PassportInternalConstant.PASSPORT_URL_LOGOUT, HttpRequestConstants.HTTP_POST, HttpRequestConstants.HTTP_ASYNC, null);
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("client_id", clientId);
        map.put("instance_id", instanceId);
        map.put("sgid", sgid);
        // Signed over the three entries above before "code" itself is added.
        map.put("code", CommonUtil.getParamsMD5(map, clientSecret));
        request.setParams(map);
        request.execute();

        UserSessionManager.getInstance(context).clearSession();
        PreferenceUtil.removeThirdPartOpenId(context);
        PreferenceUtil.removeUserinfo(context);
        PreferenceUtil.removeSgid(context);
    }

    /**
     * Exchanges the Weibo token for a passport login and calls the given listener exactly once per
     * response, unless the context was nulled by destroy.
     */
    private void loginSogouPassport(String openId, String accessToken, String expiresIn, boolean thirdUser, final IResponseUIListener listener) {
        Logger.i("WeiboLoginManager", "[loginSogouPassport] openId=" + openId);

        PassportHttpRequest request = new PassportHttpRequest(context,
                PassportInternalConstant.PASSPORT_URL_AUTH_WEIBO, HttpRequestConstants.HTTP_POST, HttpRequestConstants.HTTP_ASYNC,
                new IResponseUIListener() {

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        Logger.i("WeiboLoginManager", "[loginSogouPassport.onFail] [login sg passport] errCode=" + errCode + ",errMsg=" + errMsg);
                        listener.onFail(errCode, errMsg);
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        Logger.i("WeiboLoginManager", "[loginSogouPassport.onSuccess] [login sg passport] result=" + result.toString());
                        // After destroy the response is dropped and the listener is never called.
                        if (context == null) {
                            return;
                        }

                        try {
                            // The sgid is stored only when the result contains it; the whole
                            // result JSON is kept as user info for getUserInfo.
                            UserSessionManager.getInstance(context).saveLoginResult(result, false);
                            if (result.has("sgid")) {
                                PreferenceUtil.setSgid(context, result.getString("sgid"));
                            }

                            PreferenceUtil.setUserinfo(context, result.toString());
                            listener.onSuccess(result);
                            return;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            SogouPlus.onException(e);
                            listener.onFail(-8, e.toString());
                        }
                    }
                });

        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("access_token", accessToken);
        map.put("client_id", clientId);
        map.put("expires_in", expiresIn);
        map.put("instance_id", instanceId);
        map.put("isthird", thirdUser ? "1" : "0");
        map.put("openid", openId);
        // Left out when no refresh token has been received, so it is then also absent from the
        // signed set.
        if (!TextUtils.isEmpty(refreshToken)) {
            map.put("refresh_token", refreshToken);
        }
        // The code covers every entry added so far; third_appid is added afterwards and is
        // therefore not part of the signature.
        map.put("code", CommonUtil.getParamsMD5(map, clientSecret));
        map.put("third_appid", appId);

        request.setParams(map);
        request.execute();
    }

    /**
     * Writes the keys that getInstance(Context, Bundle) reads back; if no instance exists, nothing
     * is written.
     */
    public static void saveInstanceState(Bundle outState) {
        if (mInstance != null) {
            outState.putString("mobileAppId", mInstance.appId);
            outState.putString("redirectUrl", mInstance.redirectUrl);
            outState.putString("clientId", mInstance.clientId);
            outState.putString("clientSecret", mInstance.clientSecret);
            outState.putBoolean("isInstalled", mInstance.installed);
        }
    }

    /**
     * Prefers the listener from the latest login, falls back to a default listener from the live
     * instance, and returns null when neither exists.
     */
    public static com.sina.weibo.sdk.auth.WeiboAuthListener staticGetWeiboListener() {
        if (mAuthListener != null) {
            return mAuthListener;
        } else if (mInstance != null) {
            return mInstance.getDefaultWeiboListener();
        }
        return null;
    }

    @Override
    public void destroy() {
        Logger.i("WeiboLoginManager", "[destroy] [call] mContext=" + context +
                ", mInstance=" + mInstance + ", mListener=" + mListener +
                ", mAuthListener=" + mAuthListener + ", mAuthInfo=" + mAuthInfo + ", mSsoHandler=" + mSsoHandler);

        context = null;
        // With mInstance null, the next getInstance call constructs a new manager, which also
        // rebuilds mAuthInfo.
        mInstance = null;
        mListener = null;
        mAuthListener = null;
        mAuthInfo = null;
        mSsoHandler = null;
    }

    public com.sina.weibo.sdk.auth.WeiboAuthListener getDefaultWeiboListener() {
        // Default mode means a non-third user, no finishAssist call in the callbacks, and results
        // delivered through WeiboAssistActivity.finishWithResult.
        return getWeiboListener(false, true, getDefaultListener());
    }

    @Override
    public String getThirdPartOpenId() {
        String openId = PreferenceUtil.getThirdPartOpenId(context);
        Logger.i("WeiboLoginManager", "[getThirdPartOpenId] [call] openId=" + openId);
        return openId;
    }

    @Override
    public void getUserInfo(IResponseUIListener listener) {
        String userInfo = PreferenceUtil.getUserinfo(this.context);
        Logger.i("WeiboLoginManager", "[getUserInfo] [call] userInfo=" + userInfo);

        if (userInfo == null || TextUtils.isEmpty(userInfo)) {
            listener.onFail(PassportConstant.ERR_CODE_USERINFO_NO_CONTENT, "没有用户信息");
        } else {
            try {
                JSONObject jsonObject = new JSONObject(userInfo);
                listener.onSuccess(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
                listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "用户信息格式不正确");
            }
        }
    }

    public com.sina.weibo.sdk.auth.WeiboAuthListener getWeiboListener(boolean thirdUser, boolean isDefaultListener, IResponseUIListener listener) {
        // Each call returns a new inner instance bound to this manager, so its callbacks update
        // this manager's oauthToken and refreshToken.
        return new WeiboAuthListener(thirdUser, isDefaultListener, listener);
    }

    @Override
    public boolean isInstalled(Activity activity) {
        // The SsoHandler is created once, from the first non-null activity; with no handler and no
        // activity, the cached installed value is returned.
        if ((mSsoHandler == null) && (activity != null)) {
            mSsoHandler = new com.sina.weibo.sdk.auth.sso.SsoHandler(activity, mAuthInfo);
        }
        if (mSsoHandler != null) {
            installed = mSsoHandler.isWeiboAppInstalled();
        }
        Logger.i("WeiboLoginManager", "[isInstalled] [call] isInstalled=" + installed);
        return installed;
    }

    @Override
    public boolean isSupportSSOLogin(Activity activity) {
        // SSO is reported only when the app is installed and the com.sina.weibo package has
        // versionCode 3 or more; a missing package leaves it false.
        boolean support = false;
        if (isInstalled(activity)) {
            PackageManager packageManager = activity.getPackageManager();
            PackageInfo packageInfo = null;
            try {
                packageInfo = packageManager.getPackageInfo("com.sina.weibo", 0);
                if (packageInfo.versionCode < 3) {
                    support = false;
                } else {
                    support = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        Logger.i("WeiboLoginManager", "[isSupportSSOLogin] [call] isSupport=" + support);
        return support;
    }

    @Override
    public void login(Activity activity, String username, IResponseUIListener listener, boolean isThirdUserNeed) {
        Logger.i("WeiboLoginManager", "##login## [login] [call] activity=" + activity.getLocalClassName() + ",getThirdUser=" + isThirdUserNeed);
        mListener = listener;
        // Replaced on every login; the listener carries isThirdUserNeed through to the isthird
        // parameter.
        mAuthListener = getWeiboListener(isThirdUserNeed, false, listener);
        WeiboAssistActivity.launch(activity);
    }

    @Override
    public void logout() {
        // Only local and server-side passport state is cleared here.
        clearLoginState();
        if (installed) {
        }
    }

    /**
     * Non-static so its callbacks can update the enclosing manager's token fields and call
     * loginSogouPassport.
     */
    public class WeiboAuthListener implements com.sina.weibo.sdk.auth.WeiboAuthListener {
        boolean thirdUser = false;
        private boolean isDefaultListener;
        private IResponseUIListener listener;

        WeiboAuthListener(boolean thirdUser, boolean isDefaultListener, IResponseUIListener listener) {
            this.thirdUser = thirdUser;
            this.isDefaultListener = isDefaultListener;
            this.listener = listener;
        }

        @Override
        public void onCancel() {
            // Non-default listeners close the assist activity here; the default listener closes it
            // through finishWithResult instead.
            if (!isDefaultListener) {
                WeiboAssistActivity.finishAssist();
            }
            String errMsg = "操作被取消";
            Logger.i("WeiboLoginManager", "[AuthListener.onCancel] [login weibo callback]");
            listener.onFail(PassportConstant.ERR_CODE_LOGIN_CANCEL, errMsg);
        }

        @Override
        public void onComplete(Bundle values) {
            Logger.i("WeiboLoginManager", "[AuthListener.onComplete] [login weibo complete]");
            if (!isDefaultListener) {
                WeiboAssistActivity.finishAssist();
            }
            // The token is parsed from the SDK's Bundle; only a valid session proceeds to the
            // passport login.
            oauthToken = com.sina.weibo.sdk.auth.Oauth2AccessToken.parseAccessToken(values);
            if (oauthToken.isSessionValid()) {
                String accessToken = oauthToken.getToken();
                String openId = oauthToken.getUid();
                // The expiry value from getExpiresTime is sent as its decimal string form in
                // expires_in.
                long expiresIn = oauthToken.getExpiresTime();
                refreshToken = oauthToken.getRefreshToken();
                PreferenceUtil.setThirdPartOpenId(WeiboLoginManager.this.context, openId);
                loginSogouPassport(openId, accessToken, expiresIn + "",thirdUser, listener);
            } else {
                // For an invalid session, a non-empty "code" from the Bundle is appended after a
                // newline to the failure message.
                String code = values.getString("code");
                String msg = "授权失败";
                if (!TextUtils.isEmpty(code)) {
                    msg = msg + "\nObtained the code: " + code;
                }
                Logger.i("WeiboLoginManager", "[AuthListener.onComplete] [sign error] msg=" + msg);
                if (listener != null) {
                    listener.onFail(PassportConstant.ERR_CODE_SIGN_ERROR, msg);
                }
            }
        }

        @Override
        public void onWeiboException(com.sina.weibo.sdk.exception.WeiboException exception) {
            Logger.e("WeiboLoginManager", "[AuthListener.onWeiboException] [login weibo] exception=" + exception.getMessage());
            // Every SDK exception is reported as an auth-exception failure using the exception's
            // message.
            if (!isDefaultListener) {
                WeiboAssistActivity.finishAssist();
            }
            listener.onFail(PassportConstant.ERR_CODE_AUTH_EXCEPTION, exception.getMessage());
        }
    }

    /**
     * Returns null when any of the four saved strings is missing or empty; otherwise it restores
     * the installed flag, or returns the existing instance unchanged.
     */
    public static ILoginManager getInstance(Context context, Bundle savedState) {
        String mobileAppId = savedState.getString("mobileAppId");
        String redirectUrl = savedState.getString("redirectUrl");
        String clientId = savedState.getString("clientId");
        String clientSecret = savedState.getString("clientSecret");
        boolean installed = savedState.getBoolean("isInstalled");
        if (TextUtils.isEmpty(mobileAppId) || TextUtils.isEmpty(redirectUrl)
                || TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientSecret))
            return null;
        return createInstance(context, mobileAppId, redirectUrl, clientId, clientSecret, installed);
    }

    public static ILoginManager getInstance(Context context, String mobileAppId, String redirectUrl,
                                            String clientId, String clientSecret) {
        // New instances created here start with installed set to false until isInstalled runs.
        return createInstance(context, mobileAppId, redirectUrl, clientId, clientSecret, false);
    }

    public static LoginManagerFactory.ProviderType getProviderType() {
        return LoginManagerFactory.ProviderType.WEIBO;
    }

    /**
     * Does nothing when getExtraData returns null. A non-OK result code is passed on as a failure,
     * with the extra as its message. An OK code means the extra must parse as JSON, or the call
     * fails with the format code.
     */
    public static void onActivityResultData(int resultCode, Intent data, IResponseUIListener listener) {
        String extra = WeiboAssistActivity.getExtraData(resultCode, data);
        if (extra != null) {
            if (resultCode != PassportConstant.ERR_CODE_OK) {
                listener.onFail(resultCode, extra);
                return;
            } else {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(extra);
                } catch (Exception e) {
                    listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "登录失败");
                    return;
                }
                listener.onSuccess(obj);
                return;
            }
        }
    }

    public static IResponseUIListener getDefaultListener() {
        // A new listener is returned on each call; onSuccess sends the result as a JSON string
        // with the OK code, which onActivityResultData parses back.
        return new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject obj) {
                WeiboAssistActivity.finishWithResult(PassportConstant.ERR_CODE_OK, obj.toString());
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                WeiboAssistActivity.finishWithResult(errCode, errMsg);
            }
        };
    }
}
