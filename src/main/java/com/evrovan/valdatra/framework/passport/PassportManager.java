package com.evrovan.valdatra.framework.passport;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The passport login and its listeners. Keeps passport login state in the shared KeyValueStore
 * under the "passport_*" keys. Every getter reads the store again, so values written elsewhere show
 * up at once.
 */
public class PassportManager implements PassportService2 {
	/**
	 * Told by the passport service once an account has logged in.
	 */
	public interface LoginCallback {
		void onLogin();
	}

	/**
	 * Told how one login(Activity, LoginListener) ends: onLoginSuccess or onError, then
	 * onComplete.
	 */
	public interface LoginListener {
		void onLoginSuccess(String userId);

		void onError(String error);

		void onComplete(boolean success);
	}

	/** A login made here lasts thirty days. */
	private static final long LOGIN_PERIOD = 30L * 24 * 60 * 60 * 1000;

	private LocationProvider config;
	private final List<LoginCallback> loginCallbacks = new ArrayList<LoginCallback>();

	public PassportManager(LocationProvider config) {
		this.config = config;
	}

	public String getSessionToken() {
		return getTokenStore().getString("passport_token", null);
	}

	public String getTokenValidPeriod() {
		return getTokenStore().getString("passport_token_validperiod", null);
	}

    /**
     * Reads the same "passport_token" key as getSessionToken.
     */
    public String getAccessToken() {

        return getTokenStore().getString("passport_token", null);
    }

    public String getRefreshToken(){
         return getTokenStore().getString("passport_refresh_token", null);
    }

	private KeyValueStore getTokenStore() {
		return ServiceLocator.getInstance().get(KeyValueStore.class);
	}

    /**
     * Does nothing when no refresh token is stored. Only a 200 reply overwrites the stored keys.
     * Any other status, or any exception, is printed and leaves the stored values as they were.
     */
    public void refreshToken(){
        String refreshToken = getTokenStore().getString("passport_refresh_token", null);
        if(!TextUtils.isEmpty(refreshToken)){
            HttpClient2 client = ServiceLocator.getInstance().get(HttpClient2.class);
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
                    getTokenStore().putString("passport_token", obj.getString("token"));
                    getTokenStore().putString("passport_refresh_token", obj.getString("refresh_token"));
                    getTokenStore().putString("passport_token_validperiod", obj.getString("valid_util"));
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
		getTokenStore().putString("passport_token_userid", userId);
		getTokenStore().putString("passport_token",
				ret.getString("token"));
		getTokenStore().putString("passport_refresh_token",
				ret.getString("refresh_token"));
		getTokenStore().putString("passport_token_validperiod",
				ret.getString("valid_util"));
    }

    public String getUserId() {
		return getTokenStore().getString("passport_token_userid", null);
	}

	/**
	 * Clears all four stored keys and also the token held by ChargeSettings.
	 */
	public void clearToken() {
		getTokenStore().putString("passport_token_userid", null);
		getTokenStore().putString("passport_token", null);
		getTokenStore().putString("passport_refresh_token", null);
		getTokenStore().putString("passport_token_validperiod", null);

        ChargeSettings.getInstance().saveToken(null);
    }

	/**
	 * Told after each login, in the order added.
	 */
	public void addLoginCallback(LoginCallback callback) {
		loginCallbacks.add(callback);
	}

	public boolean isLoggedIn() {
		return !TextUtils.isEmpty(getSessionToken());
	}

	public String getSgid() {
		return getTokenStore().getString("passport_sgid", null);
	}

	public String getUserName() {
		return getTokenStore().getString("passport_username", null);
	}

	/** A local account has no picture. */
	public Bitmap getLogo() {
		return null;
	}

	/**
	 * True when the token's valid_util time (milliseconds) has passed or cannot be read.
	 */
	public boolean isTokenExpired() {
		try {
			return Long.parseLong(getTokenValidPeriod()) < System.currentTimeMillis();
		} catch (NumberFormatException e) {
			return true;
		}
	}

	public void refreshTokenAsync() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				refreshToken();
			}
		}).start();
	}

	/**
	 * Signs in a local account on this phone: no passport server takes part.
	 */
	public void login(Activity activity, LoginListener listener) {
		String userId = getUserId();
		if (TextUtils.isEmpty(userId)) {
			userId = UUID.randomUUID().toString();
		}
		try {
			JSONObject ret = new JSONObject();
			ret.put("user_id", userId);
			ret.put("token", UUID.randomUUID().toString());
			ret.put("refresh_token", UUID.randomUUID().toString());
			ret.put("valid_util", String.valueOf(System.currentTimeMillis() + LOGIN_PERIOD));
			saveLogin(ret);
			getTokenStore().putString("passport_sgid", ret.getString("token"));
		} catch (JSONException e) {
			listener.onError(e.toString());
			listener.onComplete(false);
			return;
		}
		for (LoginCallback callback : loginCallbacks) {
			callback.onLogin();
		}
		listener.onLoginSuccess(userId);
		listener.onComplete(true);
	}

	/**
	 * Opens target at once for a logged-in account, else through the blank login screen, which
	 * opens it after the login.
	 */
	public void startAccountActivity(Activity activity, Class<?> target) {
		Intent intent = new Intent();
		if (isLoggedIn()) {
			intent.setClass(activity, target);
		} else {
			intent.setClassName(activity, "com.evrovan.valdatra.app.search.account.AccountBlankAcitvity");
			intent.putExtra("from_class_name", target.getName());
		}
		activity.startActivity(intent);
	}

	/** Nothing to follow for a local account. */
	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}
}
