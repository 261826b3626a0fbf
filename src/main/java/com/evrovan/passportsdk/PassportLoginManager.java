package com.evrovan.passportsdk;

import android.content.Context;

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
 * Signing in with a passport account and its password (and, when the passport asks for one, the
 * code of a picture check), and out again. The first call's client id and secret stay in effect.
 */
public class PassportLoginManager {
    private static PassportLoginManager instance;

    private final Context context;
    private final String clientId;
    private final String clientSecret;

    private PassportLoginManager(Context context, String clientId, String clientSecret) {
        this.context = context.getApplicationContext();
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    public static synchronized PassportLoginManager getInstance(Context context, String clientId, String clientSecret) {
        if (instance == null) {
            instance = new PassportLoginManager(context, clientId, clientSecret);
        }
        return instance;
    }

    public void login(String account, String password, String captcha, String captchaToken,
                      final IResponseUIListener listener) {
        Logger.i("PassportLoginManager", "[login] account=" + account);
        PassportHttpRequest request = new PassportHttpRequest(context, PassportInternalConstant.PASSPORT_URL_LOGIN, HttpRequestConstants.HTTP_POST, HttpRequestConstants.HTTP_ASYNC,
                new IResponseUIListener() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            UserSessionManager.getInstance(context).saveLoginResult(result, false);
                            PreferenceUtil.setSgid(context, result.getString("sgid"));
                            PreferenceUtil.setUserinfo(context, result.toString());
                            listener.onSuccess(result);
                        } catch (JSONException e) {
                            listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, e.toString());
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String errorMessage) {
                        listener.onFail(errorCode, errorMessage);
                    }
                });
        HashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("acc", account);
        params.put("pwd", CommonUtil.String2MD5(password));
        params.put("client_id", clientId);
        params.put("instance_id", MobileUtil.getInstanceId(context));
        params.put("code", CommonUtil.getParamsMD5(params, clientSecret));
        if (captcha != null) {
            params.put("captcha", captcha);
            params.put("token", captchaToken);
        }
        request.setParams(params);
        request.execute();
    }

    public void logout() {
        String sgid = PreferenceUtil.getSgid(context);
        Logger.i("PassportLoginManager", "[logout] sgid=" + sgid);
        PassportHttpRequest request = new PassportHttpRequest(context, PassportInternalConstant.PASSPORT_URL_LOGOUT, HttpRequestConstants.HTTP_POST, HttpRequestConstants.HTTP_ASYNC,
                null);
        HashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("client_id", clientId);
        params.put("instance_id", MobileUtil.getInstanceId(context));
        params.put("sgid", sgid);
        params.put("code", CommonUtil.getParamsMD5(params, clientSecret));
        request.setParams(params);
        UserSessionManager.getInstance(context).clearSession();
        PreferenceUtil.removeUserinfo(context);
        PreferenceUtil.removeSgid(context);
        request.execute();
    }
}
