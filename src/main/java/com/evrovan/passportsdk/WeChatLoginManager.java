/*
 * Runs WeChat login through a single shared instance. login stores the caller's listener, checks
 * that WeChat is installed and new enough, saves the login config and sends an auth request tagged
 * with a state value. WeChat's answer is passed to callback, which reads the code from the
 * response URL and checks the state. loginSogouPassport then trades the code with the passport
 * server and caches the session, sgid, openid and raw user JSON in preferences. getUserInfo and
 * getThirdPartOpenId read that cache back, logout posts a signed request and clears it, and
 * destroy ends the instance.
 */
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrovan.passportsdk.http.PassportHttpRequest;
import com.evrovan.passportsdk.prefs.LoginPreferences;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.ConfigUtils;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.PreferenceUtil;
import com.evrovan.plus.SogouPlus;
import com.evrovan.upd.alex.httprequest.core.HttpRequestConstants;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: WeChatLoginManager
 * @Description: 微信登陆
 *
 */
public class WeChatLoginManager extends LoginManagerImpl implements
        IOtherSettingManager {
    /**
     * Built lazily by getInstance and set to null by destroy, so the next getInstance constructs a
     * fresh manager.
     */
    private static WeChatLoginManager instance = null;
    /**
     * Created and registered with appId in the constructor; destroy nulls it, so isInstalled,
     * isSupportSSOLogin and login must not be called after destroy.
     */
    public IWXAPI iwxapi = null;
    private String appId = "";
    private String clientSecret = "";
    private String clientId = "";
    /**
     * Holds the application context rather than the caller's, so the long-lived singleton keeps no
     * Activity alive.
     */
    private Context context = null;
    private String instanceId = "";
    /**
     * Taken from login's getThirdUser and sent as "isthird" when callback later exchanges the
     * code.
     */
    private boolean isThirdLogin = false;

    /**
     * Set by login on every call, or by setIResponseUIListener only while unset; callback drops
     * WeChat results when this is null.
     */
    private IResponseUIListener listener = null;

    protected WeChatLoginManager(Context context, String weChatAppId, String clientId, String clientSecret) {
        super(clientId, clientSecret, context);

        this.context = context.getApplicationContext();
        this.appId = weChatAppId;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        // Computed once here and reused by both the code exchange and logout.
        instanceId = MobileUtil.getInstanceId(this.context);

        Logger.i("WeChatLoginManager", String.format("[WeChatLoginManager] mContext=%s, mClientId=%s, mobileAppId=%s, mInstanceId=%s", this.context, clientId, appId, instanceId));

        // Arguments and the WeChat manifest entries are checked before the WeChat API is created
        // and registered.
        ConfigUtils.checkArgs("[WeChatLoginManager] appId", appId);
        ConfigUtils.checkWeChatManifestConfig(context);

        iwxapi = WXAPIFactory.createWXAPI(this.context, appId, false);
        iwxapi.registerApp(appId);
    }

    /**
     * Pulls the auth code from the query of the response URL and returns "" after reporting a
     * failure. Example: "x?code=abc&state=sogou_sdk" splits into "code=abc" and "state=sogou_sdk",
     * the state matches, so "abc" is returned.
     */
    private String parseCode(Bundle extras) {
        String code = "";
        String url = extras.getString("_wxapi_sendauth_resp_url");
        // A missing response URL is reported as a WeChat version too old for this kind of login.
        if (url == null) {
            notifyFail(PassportConstant.ERR_CODE_WEIXIN_NOT_SUPPORT_SSO, "微信版本太低，请升级", listener);
        } else {
            String[] tv = url.split("\\?");
            if (tv == null || tv.length < 2) {
                notifyFail(PassportConstant.ERR_CODE_REQUEST_CODE_FAILED, "code解析错误", listener);
            } else {
                String[] params = tv[1].split("&");
                // At least two query pairs are needed, because both code and state must be
                // present.
                if (params == null || params.length < 2) {
                    notifyFail(PassportConstant.ERR_CODE_REQUEST_CODE_FAILED, "code解析错误", listener);
                } else {
                    JSONObject responseJson = new JSONObject();
                    for (int i = 0; i < params.length; i++) {
                        String[] p = params[i].split("=");
                        // A pair that does not split into exactly two parts is skipped; "a=b=c"
                        // and "a=" are both dropped.
                        if (p.length == 2) {
                            try {
                                responseJson.put(p[0], p[1]);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (responseJson.has("state")) {
                        try {
                            // The state must equal the value login put in the request, so answers
                            // to other requests are refused.
                            if (!"sogou_sdk".equals(responseJson.getString("state"))) {
                                notifyFail(PassportConstant.ERR_CODE_REQUEST_CODE_FAILED, "state错误", listener);
                                return "";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        notifyFail(PassportConstant.ERR_CODE_REQUEST_CODE_FAILED, "state错误", listener);
                        return "";
                    }

                    if (responseJson.has("code")) {
                        try {
                            code = responseJson.getString("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        notifyFail(PassportConstant.ERR_CODE_REQUEST_CODE_FAILED, "code解析错误", listener);
                    }
                }
            }
        }

        return code;
    }


    /**
     * Logs every failure, but forwards it only when a listener exists.
     */
    private void notifyFail(int activateFail, String msg, IResponseUIListener listener) {
        Logger.i("WeChatLoginManager", "[failResult] [login wx fail] errCode=" + activateFail + ",errMsg=" + msg);
        if (listener != null) {
            listener.onFail(activateFail, msg);
        }
    }

    /**
     * Posts the code asynchronously to the passport auth URL. On success it saves the session,
     * sgid, openid and the whole JSON as user info, then notifies the listener.
     */
    private void loginSogouPassport(String code, final boolean isThird, final IResponseUIListener listener) {
        Logger.i("WeChatLoginManager", "[loginSogouPassport] code=" + code + ",isThird=" + isThird);

        PassportHttpRequest request = new PassportHttpRequest(context, PassportInternalConstant.PASSPORT_URL_AUTH_WEIXIN,
                HttpRequestConstants.HTTP_POST, HttpRequestConstants.HTTP_ASYNC, new IResponseUIListener(){

            @Override
            public void onFail(int errCode, String errMsg) {
                Logger.i("WeChatLoginManager", "[loginSogouPassport.onFail] [login sg passport] errCode=" + errCode + ",errMsg=" + errMsg);
                listener.onFail(errCode, errMsg);
            }

            @Override
            public void onSuccess(JSONObject json) {
                Logger.i("WeChatLoginManager", "[loginSogouPassport.onSuccess] [login sg passport] result=" + json.toString());
                // After destroy the context is null, so a late reply is dropped and the listener
                // never hears of it.
                if (context == null) {
                    return;
                }

                try {
                    UserSessionManager.getInstance(context).saveLoginResult(json, false);

                    if (json.has("sgid")) {
                        String sgId = json.getString("sgid");
                        PreferenceUtil.setSgid(context, sgId);
                    }
                    if (json.has("openid")) {
                        String openId = json.getString("openid");
                        PreferenceUtil.setThirdPartOpenId(context, openId);
                    }

                    String userInfo = json.toString();
                    PreferenceUtil.setUserinfo(WeChatLoginManager.this.context, userInfo);

                    listener.onSuccess(json);

                } catch (JSONException e) {
                    e.printStackTrace();
                    SogouPlus.onException(e);
                    // A JSON read failure while saving is reported with code -8.
                    listener.onFail(-8, e.toString());
                }
            }

        });

        // LinkedHashMap keeps the parameters in insertion order when they are sent.
        HashMap<String, String> params = new LinkedHashMap<String, String>();
        String instanceId = this.instanceId;
        params.put("tcode", code);
        params.put("appid_type", "1");
        params.put("client_id", clientId);
        params.put("instance_id", instanceId);
        params.put("isthird", isThird ? "1" : "0");
        params.put("third_appid", appId);

        request.setParams(params);
        request.execute();
    }

    /**
     * Synchronized lazy singleton. qqAppId is not used, and the other arguments only take effect
     * on the call that creates the instance.
     */
    public static synchronized ILoginManager getInstance(Context context, String mobileAppId,
                                                         String qqAppId, String clientId, String clientSecret) {
        if (null == instance) {
            instance = new WeChatLoginManager(context, mobileAppId, clientId, clientSecret);
        }

        return instance;
    }

    public static LoginManagerFactory.ProviderType getProviderType() {
        return LoginManagerFactory.ProviderType.WECHAT;
    }

    public void callback(BaseResp response, Bundle extras) {

        // Clears the config that login saved before any branch runs, so it is reset even when the
        // listener is missing.
        new LoginPreferences(context).reset(); // reset登陆配置

        int errCode = response.errCode;
        String errorStr = response.errStr;

        Logger.i("WeChatLoginManager", "[callback] [wx result] errCode=" + errCode + ",errStr=" + errorStr);

        if (listener == null) {
            Logger.i("WeChatLoginManager", "[callback] [fail because login listener is null]");
            return;
        }

        switch(errCode) {
            case 0:
                // success, 解析code...
                String code = parseCode(extras);
                // An empty code means parseCode has already reported the failure, so nothing more
                // is sent.
                if (!TextUtils.isEmpty(code)) {
                    loginSogouPassport(code, isThirdLogin, listener);
                }
                break;
            // Codes -1, -3 and any unlisted code are all reported as a failed request; -2 is a
            // cancel and -4 a denial.
            case -1:
                notifyFail(PassportConstant.ERR_CODE_LOGIN_SENT_FAILED, "登陆请求失败", listener);
                break;
            case -2:
                notifyFail(PassportConstant.ERR_CODE_LOGIN_CANCEL, "用户取消1", listener);
                break;
            case -3:
                notifyFail(PassportConstant.ERR_CODE_LOGIN_SENT_FAILED, "登陆请求失败", listener);
                break;
            case -4:
                notifyFail(PassportConstant.ERR_CODE_AUTH_DENIED, "用户拒绝", listener);
                break;
            default:
                notifyFail(PassportConstant.ERR_CODE_LOGIN_SENT_FAILED, "登陆请求失败", listener);
                break;
        }

    }

    @Override
    public void destroy() {
        Logger.i("WeChatLoginManager", "[destroy] [call] mContext=" + context + ", mInstance=" + instance + ", mListener=" + listener + ", iwxapi=" + iwxapi);
        // Nulling the static instance lets getInstance build a new manager; a passport reply still
        // in flight then finds context null.
        context = null;
        listener = null;
        iwxapi = null;
        instance = null;
    }

    @Override
    public String getThirdPartOpenId() {
        String openId = PreferenceUtil.getThirdPartOpenId(context);

        Logger.i("WeChatLoginManager", "[getThirdPartOpenId] [call] openId=" + openId);

        // A null or empty stored openid is returned as "".
        if (TextUtils.isEmpty(openId)) {
            return "";
        }
        return openId;
    }

    @Override
    public void getUserInfo(IResponseUIListener listener) {
        // Answers from the cached JSON saved by the last successful exchange, without a network
        // call.
        String userinfo = PreferenceUtil.getUserinfo(context);

        Logger.i("WeChatLoginManager", "[getUserInfo] [call] userInfo=" + userinfo);

        if (TextUtils.isEmpty(userinfo)) {
            listener.onFail(PassportConstant.ERR_CODE_USERINFO_NO_CONTENT, "没有用户信息");
        } else {
            try {
                JSONObject json = new JSONObject(userinfo);
                listener.onSuccess(json);
            } catch (JSONException e) {
                e.printStackTrace();
                listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "用户信息格式不正确");
            }
        }
    }

    @Override
    public boolean isInstalled(Activity activity) {
        boolean is = iwxapi.isWXAppInstalled();
        Logger.i("WeChatLoginManager", "[isInstalled] [call] isInstalled=" + is);
        return is;
    }

    @Override
    public boolean isSupportSSOLogin(Activity activity) {
        // Returns true unless the installed WeChat version reads as numeric major.minor no higher
        // than 4.5. "4.5.1" gives false, "4.6" and "5.0" give true, "3.9" gives false. A version
        // with one part, a non-numeric part or no name gives true, and a package lookup failure
        // gives false.
        boolean isSurpport = false;
        boolean is = iwxapi.isWXAppInstalled();
        if (is) {
            try {
                PackageInfo info = activity.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                if (info != null && !TextUtils.isEmpty(info.versionName)) {
                    String[] version = info.versionName.split("\\.");
                    if (version.length >= 2) {
                        // 是数字
                        if (CommonUtil.isNumeric(version[0]) && CommonUtil.isNumeric(version[1])) {
                            // 需要高于 4.5 的版本
                            if (Integer.valueOf(version[0]) >= 4) {
                                // Passes when the major is above 4, or when it is exactly 4 and
                                // the minor is above 5.
                                if (Integer.valueOf(version[0]) != 4 || Integer.valueOf(version[1]) > 5) {
                                    isSurpport = true;
                                }
                            }
                        } else {
                            isSurpport = true;
                        }
                    } else {
                        isSurpport = true;
                    }
                } else {
                    isSurpport = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        Logger.i("WeChatLoginManager", "[isSupportSSOLogin] [call] isSupport=" + isSurpport);
        return isSurpport;
    }

    @Override
    public void login(Activity activity, String uri, IResponseUIListener listener, boolean getThirdUser) {
        this.listener = listener;
        this.isThirdLogin = getThirdUser;

        // Installation is checked first, so a missing app is reported as not installed rather than
        // as too old.
        if (!iwxapi.isWXAppInstalled()) {
            notifyFail(PassportConstant.ERR_CODE_NOT_INSTALL, "未安装微信", this.listener);
            return ;
        }

        if (!isSupportSSOLogin(activity)) {
            notifyFail(PassportConstant.ERR_CODE_WEIXIN_NOT_SUPPORT_SSO, "微信版本太低，不支持登陆", this.listener);
            return ;
        }

        Logger.i("WeChatLoginManager", "##login## [login] [call] activity=" + activity.getLocalClassName() + ", getThirdUser=" + getThirdUser);

        // The config and login type are stored before the request is sent, and callback resets
        // them when WeChat answers.
        LoginPreferences lp = new LoginPreferences(this.context);
        lp.saveLoginConfig(appId, clientId, clientSecret); // 保存用户登陆配置
        lp.setLoginType(1);

        // 发送登陆请求
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_timeline";
        // parseCode compares this state against the one echoed back in the response URL.
        req.state = "sogou_sdk";
        iwxapi.sendReq(req);
    }

    @Override
    public void logout() {
        if (context == null) {
            Logger.i("WeChatLoginManager", "##logout## [logout] [call] [fail, because context is null]");
            return ;
        }

        String sgid = PreferenceUtil.getSgid(context);

        Logger.i("WeChatLoginManager", "##logout## [logout] [call] sgid=" + sgid + ",clientId=" + clientId);

        // Sent without a listener, so the server's reply is ignored and local state is cleared
        // straight away.
        PassportHttpRequest request = new PassportHttpRequest(context,
                PassportInternalConstant.PASSPORT_URL_LOGOUT,
                HttpRequestConstants.HTTP_POST, HttpRequestConstants.HTTP_ASYNC, null);
        HashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("client_id", clientId);
        map.put("instance_id", instanceId);
        map.put("sgid", sgid);

        // The signature covers client_id, instance_id and sgid with clientSecret, and is computed
        // before "code" is added, so "code" is not part of it.
        String key = CommonUtil.getParamsMD5(map, clientSecret);
        map.put("code", key);
        request.setParams(map);
        request.execute();

        UserSessionManager.getInstance(context).clearSession();
        PreferenceUtil.removeThirdPartOpenId(context);
        PreferenceUtil.removeUserinfo(context);
        PreferenceUtil.removeSgid(context);
    }

    public void setIResponseUIListener(IResponseUIListener listener) {
        // Does not replace a listener that is already set; only login does that.
        if (this.listener == null) {
            this.listener = listener;
        }
    }

    /**
     * Does nothing, because WeChat results come in through callback instead.
     */
    public void onActivityResultData(int requestCode, int resultCode,
                                     Intent data, IResponseUIListener listener) {
    }
}
