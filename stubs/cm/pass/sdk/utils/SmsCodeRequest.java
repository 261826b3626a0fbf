package cm.pass.sdk.utils;

import cm.pass.sdk.callback.SmsCallback;

import java.util.UUID;

/**
 * Stand-in for the carrier sign-in SDK (a sign-in service, not rebuilt): asks for an authorisation
 * code for the number. A local account has no extra capabilities, so none are listed.
 */
public class SmsCodeRequest {

    public void request(String appId, String phoneNumber, String deviceId, String capabilities, SmsCallback callback) {
        if (!SessionManager.isMobileNumber(phoneNumber)) {
            callback.onResult(false, SessionManager.BAD_NUMBER, "不是手机号码", "", "");
            return;
        }
        callback.onResult(true, "000", "成功", UUID.randomUUID().toString().replace("-", ""), "");
    }
}
