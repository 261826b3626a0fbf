package com.evrovan.passportsdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/** The Weibo access token that sharing to Weibo got, kept for the next share. */
public class ContactProto {
    private static ContactProto instance;
    private final SharedPreferences prefs;

    private ContactProto(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("passport_weibo_share", Context.MODE_PRIVATE);
    }

    public static synchronized ContactProto getInstance(Context context) {
        if (instance == null) {
            instance = new ContactProto(context);
        }
        return instance;
    }

    public String getToken() {
        return prefs.getString("token", null);
    }

    public void saveToken(String token) {
        prefs.edit().putString("token", token).commit();
    }

    public void clear() {
        prefs.edit().clear().commit();
    }
}
