package cm.pass.sdk.auth;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the carrier sign-in SDK (a sign-in service, not rebuilt): the result that a sign-in
 * screen hands back. "103000" is a signed-in account, "102121" a sign-in the user cancelled.
 */
public class AuthResultBuilder {

    public static JSONObject buildResult(String resultCode, String operatorType, String openId, String phoneNumber,
                                         String token, String bindingId) {
        JSONObject result = new JSONObject();
        try {
            result.put("resultCode", resultCode);
            result.put("operatorType", operatorType);
            result.put("openId", openId);
            result.put("phoneNumber", phoneNumber);
            result.put("token", token);
            result.put("bindingId", bindingId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }
}
