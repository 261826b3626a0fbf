package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;

/**
 * Making a passport account: it is done on the passport's web pages, which sign the new account in
 * and report it like a web sign-in.
 */
public class RegistManager {
    private static RegistManager instance;

    private final Context context;
    private final String clientId;
    private final String clientSecret;

    public enum AccountType {
        PHONE, EMAIL
    }

    private RegistManager(Context context, String clientId, String clientSecret) {
        this.context = context.getApplicationContext();
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    public static synchronized RegistManager getInstance(Context context, String clientId, String clientSecret) {
        if (instance == null) {
            instance = new RegistManager(context, clientId, clientSecret);
        }
        return instance;
    }

    public void registOnUI(AccountType type, Activity activity, IResponseUIListener listener) {
        SogouWebLoginManager.getInstance(context, clientId, clientSecret).login(activity, null, listener, false);
    }
}
