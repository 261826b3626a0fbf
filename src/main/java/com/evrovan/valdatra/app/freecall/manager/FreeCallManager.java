package com.evrovan.valdatra.app.freecall.manager;

import android.net.Uri;
import android.text.TextUtils;

import com.evrovan.valdatra.app.freecall.model.FreeCallInfo;
import com.evrovan.valdatra.app.freecall.service.LoginManagerBase;
import com.evrovan.valdatra.app.startup.RequestRegistry;
import com.evrovan.valdatra.app.util.DebugLog;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.framework.network.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The user's free-call account: the bound number, the VoIP client id and password and the free
 * minutes used (100 is the whole quota), kept in the settings. Binding asks the server for an SMS
 * code (request freecallCode), then trades number and code for the account (freecallBind); the
 * used minutes come from freecallUsedTime. Network calls block: callers run them in the background.
 */
public final class FreeCallManager {
	private static final String KEY_BOUND = "freecall_bound";
	private static final String KEY_USED_TIME = "freecall_used_time";
	private static final String KEY_CLIENT_ID = "freecall_client_id";
	private static final String KEY_CLIENT_PASSWORD = "freecall_client_password";
	private static final String KEY_PHONE = "freecall_phone";
	private static final String KEY_SID = "freecall_sid";
	private static final String KEY_SID_TOKEN = "freecall_sid_token";
	private static final int QUOTA = 100;

	private static final FreeCallManager instance = new FreeCallManager();

	private String usedTime;
	private String clientId;
	private String clientPassword;
	private String phoneNumber;
	private LoginManagerBase.LoginListener registerListener;

	public static FreeCallManager getInstance() {
		return instance;
	}

	private FreeCallManager() {
		SharedPrefs prefs = SharedPrefs.getInstance();
		usedTime = prefs.getString(KEY_USED_TIME, "0");
		clientId = prefs.getString(KEY_CLIENT_ID, "");
		clientPassword = prefs.getString(KEY_CLIENT_PASSWORD, "");
		phoneNumber = prefs.getString(KEY_PHONE, "");
	}

	/** The VoIP platform account that the bound clients belong to, as the server gave it. */
	public static String getSid() {
		return SharedPrefs.getInstance().getString(KEY_SID, "");
	}

	public static String getSidToken() {
		return SharedPrefs.getInstance().getString(KEY_SID_TOKEN, "");
	}

	public boolean isBound() {
		return SharedPrefs.getInstance().getBoolean(KEY_BOUND, false);
	}

	public void setBound(boolean bound) {
		SharedPrefs.getInstance().putBoolean(KEY_BOUND, bound);
	}

	/** Free calls are made and taken once a number is bound. */
	public boolean isFreeCallEnabled() {
		return isBound();
	}

	public String getUsedTime() {
		return usedTime;
	}

	public void setUsedTime(String usedTime) {
		this.usedTime = TextUtils.isEmpty(usedTime) ? "0" : usedTime;
	}

	/** Free minutes left, as an integer string. */
	public String getFreeTime() {
		return String.valueOf(Math.max(0, QUOTA - Integer.parseInt(usedTime)));
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getClientPassword() {
		return clientPassword;
	}

	public void setClientPassword(String clientPassword) {
		this.clientPassword = clientPassword;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	/** The user's own (bound) number. */
	public String getOwnNumber() {
		return phoneNumber;
	}

	/** Writes the account held in memory to the settings. */
	public void save() {
		SharedPrefs prefs = SharedPrefs.getInstance();
		prefs.putString(KEY_USED_TIME, usedTime);
		prefs.putString(KEY_CLIENT_ID, clientId);
		prefs.putString(KEY_CLIENT_PASSWORD, clientPassword);
		prefs.putString(KEY_PHONE, phoneNumber);
	}

	/** The listener told whether the next binding registered the account (then it signs in). */
	public void register(LoginManagerBase.LoginListener listener) {
		registerListener = listener;
	}

	/** Asks the server to send a verification code by SMS to phone. */
	public void requestVerifyCode(String phone) {
		request("freecallCode", "phone", phone);
	}

	/**
	 * Trades the number and its SMS code for the free-call account; null when the server is out of
	 * reach or refuses the code. The registered listener hears the outcome.
	 */
	public FreeCallInfo bind(String phone, String code) {
		JSONObject answer = request("freecallBind", "phone", phone, "code", code);
		LoginManagerBase.LoginListener listener = registerListener;
		if (answer == null || answer.optInt("Result", -1) != 0) {
			if (listener != null) {
				listener.onLoginFailed(answer == null ? -1 : answer.optInt("Result", -1));
			}
			return null;
		}
		SharedPrefs.getInstance().putString(KEY_SID, answer.optString("sid", ""));
		SharedPrefs.getInstance().putString(KEY_SID_TOKEN, answer.optString("token", ""));
		FreeCallInfo info = new FreeCallInfo(answer.optString("clientId", ""),
				answer.optString("clientPwd", ""), phone, String.valueOf(answer.optInt("usedTime", 0)));
		if (listener != null) {
			listener.onLoginSuccess();
		}
		return info;
	}

	/** Takes the used minutes of the bound number from the server and stores them; kept when out of reach. */
	public void refreshUsedTime() {
		JSONObject answer = request("freecallUsedTime", "phone", phoneNumber);
		if (answer != null && answer.optInt("Result", -1) == 0) {
			setUsedTime(String.valueOf(answer.optInt("usedTime", 0)));
			save();
		}
	}

	private static JSONObject request(String name, String... params) {
		AppInfo server = RequestRegistry.getInstance().getItem(name).getUrl();
		Uri.Builder uri = Uri.parse(server.getScheme() + "://" + server.getHost() + server.getPath()).buildUpon();
		for (int i = 0; i + 1 < params.length; i += 2) {
			uri.appendQueryParameter(params[i], params[i + 1]);
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				return new JSONObject(out.toString("UTF-8"));
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			DebugLog.log("FreeCallManager", name + " failed: " + e);
		} catch (JSONException e) {
			DebugLog.log("FreeCallManager", name + " answer unreadable: " + e);
		}
		return null;
	}
}
