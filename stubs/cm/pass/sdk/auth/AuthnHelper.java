package cm.pass.sdk.auth;

import android.content.Context;

import cm.pass.sdk.utils.SessionManager;

/**
 * Stand-in for the carrier sign-in SDK (a sign-in service, not rebuilt): signing an account out of
 * this device forgets it, so it is no longer offered for a one-tap sign-in.
 */
public class AuthnHelper {
    private static AuthnHelper instance;
    private final Context context;

    private AuthnHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AuthnHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AuthnHelper(context);
        }
        return instance;
    }

    public void logOut(String accountName) {
        SessionManager.getInstance(context).forget(accountName);
    }
}
