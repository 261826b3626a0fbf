package com.evrovan.passportsdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrovan.plus.SogouPlus;

import org.json.JSONObject;

/**
 * The passport session of the signed-in user: the passport's answer to the sign-in, when it came,
 * and whether other apps may reuse it. The analytics SDK is told who is signed in.
 */
public class UserSessionManager {
    private static UserSessionManager instance;
    private final Context context;

    private UserSessionManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UserSessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserSessionManager(context);
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("passport_session", Context.MODE_PRIVATE);
    }

    public void saveLoginResult(JSONObject result, boolean ssoEnabled) {
        prefs().edit().putString("session", result.toString()).putLong("login_time", System.currentTimeMillis())
                .putBoolean("sso_enable", ssoEnabled).commit();
        SogouPlus.setUserId(context, result.optString("userid"));
        SogouPlus.setSgId(context, result.optString("sgid"));
    }

    public void clearSession() {
        prefs().edit().clear().commit();
        SogouPlus.setUserId(context, null);
        SogouPlus.setSgId(context, null);
    }
}
