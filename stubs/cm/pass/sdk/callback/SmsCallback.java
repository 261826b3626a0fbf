package cm.pass.sdk.callback;

/**
 * Stand-in for the carrier sign-in SDK (a sign-in service, not rebuilt): the answer to a request
 * for an authorisation code and the account's capabilities.
 */
public interface SmsCallback {
    void onResult(boolean success, String resultCode, String resultDesc, String code, String capabilities);
}
