package cm.pass.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import cm.pass.sdk.auth.TokenListener;
import cm.pass.sdk.callback.AuthCallback;
import cm.pass.sdk.model.Account;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in for the carrier sign-in SDK (a sign-in service, not rebuilt). Signing in signs in a local
 * account, with no server: a code "sent" to a number is kept in this device's own preferences file
 * (as if it had arrived by SMS), and a sign-in with that number and code remembers the number as a
 * signed-in account, with an open id made from the app id and the number and a fresh token. A
 * remembered account signs in again with one tap until it is signed out.
 */
public class SessionManager {
    /** The preferences file of the local accounts: "code_NUMBER" codes sent, "accounts", "result". */
    public static final String PREFS = "umcsdk_local_account";
    static final String SIGNED_IN = "103000";
    static final String WRONG_CODE = "104";
    static final String BAD_NUMBER = "108";
    static final String NOT_SIGNED_IN = "102203";

    private static SessionManager instance;
    private final Context context;
    private final List<Activity> activities = new ArrayList<Activity>();
    private final SecureRandom random = new SecureRandom();

    private SessionManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /** One per application: a new Application (a new process, or a new test) gets its own. */
    public static synchronized SessionManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new SessionManager(context);
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static boolean isMobileNumber(String number) {
        return number != null && number.matches("1[0-9]{10}");
    }

    private static JSONObject answer(String code, String desc) {
        try {
            return new JSONObject().put("resultcode", code).put("resultdesc", desc);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends a six-digit code to the number; it lands in this device's store of local codes. */
    public void requestSmsCode(String appId, String phoneNumber, String type, TokenListener listener) {
        if (!isMobileNumber(phoneNumber)) {
            listener.onGetTokenComplete(answer(BAD_NUMBER, "不是手机号码"));
            return;
        }
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        prefs().edit().putString("code_" + phoneNumber, code).commit();
        listener.onGetTokenComplete(answer("000", "验证码已发送"));
    }

    public void smsLogin(String appId, String appKey, String phoneNumber, String smsCode, String authCode,
                         String capabilities, AuthCallback callback) {
        String sent = prefs().getString("code_" + phoneNumber, null);
        if (sent == null || !sent.equals(smsCode)) {
            callback.onAuthResult(false, WRONG_CODE, "", "", "", phoneNumber, "", "", "", "", "", "");
            return;
        }
        prefs().edit().remove("code_" + phoneNumber).commit();
        remember(phoneNumber);
        signIn(appId, phoneNumber, callback);
    }

    public void loginWithAccount(String appId, String appKey, String loginType, String sessionId, Account account,
                                 AuthCallback callback) {
        for (Account known : accounts()) {
            if (known.getAccountName().equals(account.getAccountName())) {
                signIn(appId, account.getAccountName(), callback);
                return;
            }
        }
        callback.onAuthResult(false, NOT_SIGNED_IN, "", "", "", account.getAccountName(), "", "", "", "", "", "");
    }

    private void signIn(String appId, String phoneNumber, AuthCallback callback) {
        String openId = UUID.nameUUIDFromBytes((appId + ":" + phoneNumber).getBytes()).toString().replace("-", "");
        String token = UUID.randomUUID().toString().replace("-", "");
        callback.onAuthResult(true, SIGNED_IN, token, openId, "1", phoneNumber, "", "", "", "", "", "");
    }

    /** The sign-in screens hand their result here; a signed-in account's result is kept. */
    public void deliverResult(JSONObject result) {
        if (result != null && SIGNED_IN.equals(result.optString("resultCode"))) {
            prefs().edit().putString("result", result.toString()).commit();
        }
    }

    /** The accounts signed in on this device, newest last. */
    public List<Account> accounts() {
        List<Account> accounts = new ArrayList<Account>();
        JSONArray numbers = storedNumbers();
        String ownNumber = ownNumber();
        for (int i = 0; i < numbers.length(); i++) {
            String number = numbers.optString(i);
            accounts.add(new Account(number, number.equals(ownNumber) ? 1 : 2));
        }
        return accounts;
    }

    private JSONArray storedNumbers() {
        try {
            return new JSONArray(prefs().getString("accounts", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private void remember(String phoneNumber) {
        forget(phoneNumber);
        JSONArray numbers = storedNumbers();
        numbers.put(phoneNumber);
        prefs().edit().putString("accounts", numbers.toString()).commit();
    }

    /** Signs the account out of this device. */
    public void forget(String phoneNumber) {
        JSONArray numbers = storedNumbers();
        JSONArray kept = new JSONArray();
        for (int i = 0; i < numbers.length(); i++) {
            if (!numbers.optString(i).equals(phoneNumber)) {
                kept.put(numbers.optString(i));
            }
        }
        prefs().edit().putString("accounts", kept.toString()).commit();
    }

    private String ownNumber() {
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephony == null ? null : telephony.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Ends the sign-in: every sign-in screen still open is closed. */
    public void release() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
