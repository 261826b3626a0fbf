package cm.pass.sdk.callback;

/**
 * Stand-in for the carrier sign-in SDK (a sign-in service, not rebuilt): the outcome of signing in
 * an account.
 */
public interface AuthCallback {
    void onAuthResult(boolean resultFlag, String varifyResultCode, String token, String openId, String operatorType,
                      String phoneNumber, String compareStatus, String bindingId, String compareTime,
                      String randomEncKey, String randomIv, String securityTel);
}
