/*
 * Shared base for the login managers, holding the client id, secret and application context used
 * by calls that work on an existing passport session. getSgid reads the cached sgid. verifySgid
 * and requestUserInfo each post that sgid with a code built from the instance id, client id,
 * secret and current time. requestUserInfo also caches the returned user info in preferences.
 * Because these fields are private, subclasses keep their own copies of the id and secret.
 */
package com.evrovan.passportsdk;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.passportsdk.http.PassportHttpRequest;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.PreferenceUtil;
import com.evrovan.upd.alex.httprequest.core.HttpRequestConstants;

import org.json.JSONObject;

public abstract class LoginManagerImpl implements ILoginManager {
    private Context context;
    private String clientId;
    private String clientSecret;

    public LoginManagerImpl(String clientId, String clientSecret, Context context) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.context = context.getApplicationContext();
    }

    /**
     * Chooses the third-party app id from the stored user id. One containing "qq" gives the QQ
     * mobile app id; otherwise one containing "weixin" gives the WeChat one. Any other user id
     * yields null, so no third_appid is sent.
     */
    private String getThirdAppId() {
        String userId = LoginManagerFactory.getUserId(context);
        String result = null;

        if (userId.contains("qq")) {
            result = LoginManagerFactory.userEntity.getQqMobileAppId();
        } else if (userId.contains("weixin")){
            result = LoginManagerFactory.userEntity.getWeChatMobileAppId();
        }

        return result;
    }

    @Override
    public String getSgid() {
        String sgId = PreferenceUtil.getSgid(context);
        Logger.i("LoginManagerImpl", "[getSgid] [call] sgId=" + sgId);
        return sgId;
    }

    @Override
    public void verifySgid(String sgid, final IResponseUIListener listener) {
        IResponseUIListener responseUIListener = new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject result) {
                Logger.i("LoginManagerImpl", "[verifySgid.onSuccess] result=" + result.toString());
                if (result == null || TextUtils.isEmpty(result.toString())) {
                    listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "返回结果格式错误");
                }

                if (listener != null) {
                    listener.onSuccess(result);
                }
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                Logger.i("LoginManagerImpl", "[verifySgid.onFail] errCode=" + errorCode + ", errMsg=" + errorMessage);
                if (listener != null) {
                    listener.onFail(errorCode, errorMessage);
                }
            }
        };

        // An empty or null sgid argument falls back to the cached sgid.
        if (TextUtils.isEmpty(sgid)){
            sgid = getSgid();
        }

        Logger.i("LoginManagerImpl", "[verifySgid] [call] sgid=" + sgid);
        // One timestamp feeds both code and the ct param. For instance id I, client id C, secret S
        // and time 123, code is String2MD5 of "ICS123", with the parts joined with no separators.
        long timeStamp = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();
        sb.append(MobileUtil.getInstanceId(context)).append(clientId).append(clientSecret).append(Long.toString(timeStamp));
        String code = CommonUtil.String2MD5(sb.toString());

        PassportHttpRequest request = new PassportHttpRequest(context, PassportInternalConstant.PASSPORT_URL_VERIFY_SGID, HttpRequestConstants.HTTP_POST, HttpRequestConstants.HTTP_ASYNC, responseUIListener);
        request.addParam("sgid", sgid);
        request.addParam("client_id", clientId);
        request.addParam("ct", Long.toString(timeStamp));
        request.addParam("code", code);
        Logger.d("LoginManagerImpl", "[verifySgid] sgid="+sgid+",unEncode="+sb.toString());
        request.execute();
    }

    @Override
    public void requestUserInfo(String[] strings, final IResponseUIListener listener) {
        Logger.i("LoginManagerImpl", "[requestUserInfo] [call]");
        // Wraps the caller's listener so that a non-null result is cached as user info before the
        // caller sees it.
        IResponseUIListener responselistener = new IResponseUIListener() {
            @Override
            public void onSuccess(JSONObject result) {
                Logger.i("LoginManagerImpl", "[requestUserInfo.onSuccess] result=" + result);
                if (result != null){
                    PreferenceUtil.setUserinfo(context, result.toString());
                }
                listener.onSuccess(result);
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                Logger.i("LoginManagerImpl", "[requestUserInfo.onFail] errCode=" + errorCode + ",errMsg=" + errorMessage);
                listener.onFail(errorCode, errorMessage);
            }
        };

        PassportHttpRequest request = new PassportHttpRequest(context, PassportInternalConstant.PASSPORT_URL_GETUSERINFO, HttpRequestConstants.HTTP_POST, HttpRequestConstants.HTTP_ASYNC, responselistener);
        long timeStamp = System.currentTimeMillis();
        String sgid = getSgid();
        String instanceId = MobileUtil.getInstanceId(context);
        // Uses the same code recipe as verifySgid: instance id, client id, secret and timestamp
        // concatenated and hashed, with ct sending the same timestamp.
        String code = CommonUtil.String2MD5(instanceId + clientId + clientSecret + timeStamp);
        String fields = ILoginManager.FieldsJoiner.join(strings);

        request.addParam("sgid", sgid);
        request.addParam("client_id", clientId);
        request.addParam("ct", ""+timeStamp);
        request.addParam("code", code);

        // fields and third_appid are optional and are added only when non-empty.
        if (!TextUtils.isEmpty(fields)) {
            request.addParam("fields", fields);
        }

        String thirdAppId = getThirdAppId();
        if (!TextUtils.isEmpty(thirdAppId)) {
            request.addParam("third_appid", thirdAppId);
        }

        request.execute();
    }
}
