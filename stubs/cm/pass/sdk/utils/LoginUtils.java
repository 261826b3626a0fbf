package cm.pass.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cm.pass.sdk.activity.ChooseAccountActivity;
import cm.pass.sdk.activity.OAuthActivity;
import cm.pass.sdk.model.Account;

import java.util.ArrayList;

/**
 * Stand-in for the carrier sign-in SDK (a sign-in service, not rebuilt): opens its sign-in screens
 * and formats what they show.
 */
public class LoginUtils {

    /** Opens the number and SMS-code sign-in, showing desc as its message when not empty. */
    public static void startLogin(Context context, String appId, String appKey, String desc) {
        Intent intent = new Intent(context, OAuthActivity.class);
        intent.putExtra("KEY_APPID", appId);
        intent.putExtra("KEY_APPKEY", appKey);
        intent.putExtra("KEY_DESC", desc);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Offers the accounts signed in on this device, or the SMS-code sign-in when there are none. */
    public static void startSessionLogin(Context context, String appId, String appKey, boolean chooseAccount,
                                         String sessionId) {
        ArrayList<Account> accounts = new ArrayList<Account>(SessionManager.getInstance(context).accounts());
        if (!chooseAccount || accounts.isEmpty()) {
            startLogin(context, appId, appKey, "");
            return;
        }
        Intent intent = new Intent(context, ChooseAccountActivity.class);
        intent.putExtra("key_accounts", accounts);
        intent.putExtra("KEY_APPID", appId);
        intent.putExtra("KEY_APPKEY", appKey);
        intent.putExtra("key_logintype", "2");
        intent.putExtra("key_sessionid", sessionId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isPrimaryAccount(int type) {
        return type == 1;
    }

    /** A mobile number with its middle four digits hidden, 138****8000; anything else as it is. */
    public static String formatAccountName(String name) {
        if (name != null && name.length() == 11 && TextUtils.isDigitsOnly(name)) {
            return name.substring(0, 3) + "****" + name.substring(7);
        }
        return name;
    }

    /** The capability names of a comma-separated list, joined by "、"; "" when there are none. */
    public static String parseCapabilities(String capabilities) {
        if (TextUtils.isEmpty(capabilities)) {
            return "";
        }
        StringBuilder names = new StringBuilder();
        for (String capability : capabilities.split(",")) {
            if (capability.trim().length() > 0) {
                names.append(names.length() > 0 ? "、" : "").append(capability.trim());
            }
        }
        return names.toString();
    }
}
