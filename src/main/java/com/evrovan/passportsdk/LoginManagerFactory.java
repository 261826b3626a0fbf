package com.evrovan.passportsdk;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.evrovan.passportsdk.entity.UserEntity;
import com.evrovan.passportsdk.prefs.PassportPrefs;
import com.evrovan.passportsdk.util.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sign-in SDK's entry: the login manager of a provider, made with the app's keys (kept in
 * userEntity for the managers that read them later), and the signed-in user's id.
 */
public class LoginManagerFactory {

    public enum ProviderType {
        SOGOU, QQ, QQWAP, WECHAT, WEIBO, RENREN, BAIDU, FACEBOOK, HUAWEI
    }

    public static UserEntity userEntity;
    private static LoginManagerFactory instance;

    private LoginManagerFactory(Context context) {
        PassportPrefs.getInstance(context);
    }

    public static synchronized LoginManagerFactory getInstance(Context context) {
        if (instance == null) {
            instance = new LoginManagerFactory(context.getApplicationContext());
        }
        return instance;
    }

    public ILoginManager createLoginManager(Context context, UserEntity entity, ProviderType type) {
        userEntity = entity;
        String clientId = entity.getClientId();
        String secret = entity.getClientSecret();
        switch (type) {
            case QQ:
                return QQLoginManager.getInstance(context, entity.getQqMobileAppId(), clientId, secret);
            case QQWAP:
                return QQWapLoginManager.getInstance(context, entity.getQqWapAppId(), clientId, secret);
            case WECHAT:
                return WeChatLoginManager.getInstance(context, entity.getWeChatMobileAppId(), null, clientId, secret);
            case WEIBO:
                return WeiboLoginManager.getInstance(context, entity.getWeiboMobileAppId(), entity.getWeiboRedirectUrl(),
                        clientId, secret);
            case RENREN:
                return RenrenLoginManager.getInstance(context, null, clientId, secret);
            case BAIDU:
                return BaiduLoginManager.createInstance(context, null, clientId, secret);
            case FACEBOOK:
                // The Facebook SDK must know the app and be started before its LoginManager is used.
                if (!FacebookSdk.isInitialized()) {
                    FacebookSdk.setApplicationId(entity.getFacebookAppId());
                    FacebookSdk.sdkInitialize(context.getApplicationContext());
                }
                return FacebookLoginManager.getInstance(context, clientId, secret, entity.getFacebookAppId());
            case HUAWEI:
                return HuaWeiLoginManager.getInstance(context, entity.getHuaweiMobileAppId(), clientId, secret,
                        entity.getExtraEntity());
            default:
                return SogouLoginManager.getInstance(context, clientId, secret);
        }
    }

    /** The passport user id of the signed-in user ("" when nobody is signed in). */
    public static String getUserId(Context context) {
        String userInfo = PreferenceUtil.getUserinfo(context);
        if (TextUtils.isEmpty(userInfo)) {
            return "";
        }
        try {
            return new JSONObject(userInfo).optString("userid");
        } catch (JSONException e) {
            return "";
        }
    }
}
