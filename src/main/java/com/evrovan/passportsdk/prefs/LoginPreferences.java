package com.evrovan.passportsdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A sign-in that goes on in another app (WeChat): its app id and client keep while that app is
 * open, so that the answer can be taken up when it comes back; reset once it has.
 */
public class LoginPreferences {
    private final SharedPreferences prefs;

    public LoginPreferences(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("passport_login", Context.MODE_PRIVATE);
    }

    public void saveLoginConfig(String appId, String clientId, String clientSecret) {
        prefs.edit().putString("app_id", appId).putString("client_id", clientId)
                .putString("client_secret", clientSecret).commit();
    }

    public void setLoginType(int type) {
        prefs.edit().putInt("login_type", type).commit();
    }

    public void reset() {
        prefs.edit().clear().commit();
    }
}
