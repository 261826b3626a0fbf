package com.evrovan.valdatra.framework.passport;

import android.text.TextUtils;

import com.evrovan.valdatra.core.storage.KeyValueStore;
import com.evrovan.valdatra.core.http.HttpClient2;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.network.RequestBuilder;
import com.evrovan.valdatra.framework.location.LocationProvider;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps passport login state in the shared KeyValueStore under the "passport_*" keys. Every getter
 * reads the store again, so values written elsewhere show up at once.
 */
public class PassportManager2 {

	private LocationProvider config;

	public PassportManager2(LocationProvider config) {
		this.config = config;
	}

	public String getToken() {
		return getTokenStore().getString("passport_token", null);
	}

	public String getTokenValidPeriod() {
		return getTokenStore().getString("passport_token_validperiod", null);
	}

    /**
     * Reads the same "passport_token" key as getToken.
     */
    public String getAccessToken() {

        return getTokenStore().getString("passport_token", null);
    }

    public String getRefreshToken(){
         return getTokenStore().getString("passport_refresh_token", null);
    }

	private KeyValueStore getTokenStore() {
		return (KeyValueStore) ServiceLocator.getInstance().get(KeyValueStore.class);
	}

    /**
     * Does nothing when no refresh token is stored. Only a 200 reply overwrites the stored keys.
     * Any other status, or any exception, is printed and leaves the stored values as they were.
     */
    public void refreshToken(){
        String refreshToken = getTokenStore().getString("passport_refresh_token", null);
        if(!TextUtils.isEmpty(refreshToken)){
            HttpClient2 client = (HttpClient2) ServiceLocator.getInstance().get(HttpClient2.class);
            // Whole seconds since the epoch, e.g. 1700000000123 ms gives "1700000000".
            String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);

            RequestBuilder builder = new RequestBuilder(config.getUrl());
            builder.setSigned(true);
            builder.addExtraParam("refresh_token", refreshToken);
            builder.addExtraParam("timestamp", timeStamp);

            try {
                HttpResponse response = client.postResponse(builder.build(), (HttpEntity) null);
                int code = response.getStatusLine().getStatusCode();
                String result = EntityUtils.toString(response.getEntity(), "UTF-8");
                if (code == 200) {
                    JSONObject obj = new JSONObject(result);
                    // Keys are written one at a time, so a field missing later in the reply leaves
                    // the earlier keys already replaced.
                    getTokenStore().setString("passport_token", obj.getString("token"));
                    getTokenStore().setString("passport_refresh_token", obj.getString("refresh_token"));
                    getTokenStore().setString("passport_token_validperiod", obj.getString("valid_util"));
                } else {
                    JSONObject obj = new JSONObject(result);
                    JSONObject error = obj.getJSONObject("error");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

	/**
	 * Every field is required, since getString throws JSONException on a missing key. Keys written
	 * before that key stay written.
	 */
	public void saveLogin(JSONObject ret) throws JSONException {

        String userId = ret.getString("user_id");
		getTokenStore().setString("passport_token_userid", userId);
		getTokenStore().setString("passport_token",
				ret.getString("token"));
		getTokenStore().setString("passport_refresh_token",
				ret.getString("refresh_token"));
		getTokenStore().setString("passport_token_validperiod",
				ret.getString("valid_util"));
    }

    public String getUserId() {
		return getTokenStore().getString("passport_token_userid", null);
	}

	/**
	 * Clears all four stored keys and also the token held by ChargeSettings.
	 */
	public void clearToken() {
		getTokenStore().setString("passport_token_userid", null);
		getTokenStore().setString("passport_token", null);
		getTokenStore().setString("passport_refresh_token", null);
		getTokenStore().setString("passport_token_validperiod", null);

        ChargeSettings.getInstance().saveToken(null);
    }
}
