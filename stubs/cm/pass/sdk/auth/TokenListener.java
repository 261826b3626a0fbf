package cm.pass.sdk.auth;

import org.json.JSONObject;

/** Stand-in for the carrier sign-in SDK (a sign-in service, not rebuilt): a JSON answer. */
public interface TokenListener {
    void onGetTokenComplete(JSONObject result);
}
