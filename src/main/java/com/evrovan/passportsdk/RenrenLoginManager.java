/*
 * Runs login, user info and logout for the Renren provider as a single shared instance. Login
 * opens the web view login activity for Renren and stores the caller's listener in a public static
 * field, which stays set until destroy clears it. User info and the third-party open id are read
 * back from preferences. Logout builds a signed POST request, clears the local session and stored
 * ids, and then sends the request asynchronously.
 */
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.evrovan.passportsdk.LoginManagerFactory.ProviderType;
import com.evrovan.passportsdk.activity.WebViewLoginActivity;
import com.evrovan.passportsdk.http.PassportHttpRequest;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.PreferenceUtil;
import com.evrovan.upd.alex.httprequest.core.HttpRequestConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人人
 */
public class RenrenLoginManager extends LoginManagerImpl {

	/**
	 * Created once by getInstance; destroy clears it so the next getInstance call builds a fresh
	 * object.
	 */
	private static RenrenLoginManager instance;
	private Context context;

	private String clientId;
	private String instanceId;
	private String clientSecret;

	/**
	 * Public and static, so the listener passed to login can be reached outside this object until
	 * destroy sets it to null.
	 */
	public static IResponseUIListener loginListener;

	private RenrenLoginManager(Context context, String account, String clientId, String clientSecret) {
		super(clientId, clientSecret, context);
		this.context = context.getApplicationContext();

		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.instanceId = MobileUtil.getInstanceId(this.context);

		Logger.i("RenLoginManager",
				String.format("[RenLoginManager] mContext=%s, mClientId=%s, mInstanceId=%s", this.context, this.clientId,
						this.instanceId));
	}

	/**
	 * Arguments are used only on the first call; later calls return the existing object unchanged,
	 * and account is never used by the constructor.
	 */
	public static synchronized ILoginManager getInstance(Context context, String account, String clientId, String clientSecret) {
		if (instance == null) {
			instance = new RenrenLoginManager(context, account, clientId, clientSecret);
		}

		return instance;
	}

	@Override
	public void destroy() {
		Logger.i("RenLoginManager", "[destroy] [call] mContext=" + context + ", mInstance=" + instance + ", mListener=" + loginListener);
		// After destroy, any call on a kept reference would pass a null context to the preference
		// helpers.
		context = null;
		loginListener = null;
		instance = null;

	}

	@Override
	public String getThirdPartOpenId() {
		String openId = PreferenceUtil.getThirdPartOpenId(context);

		Logger.i("RenLoginManager", "[getThirdPartOpenId] [call] openId=" + openId);
		return openId;
	}

	@Override
	public void getUserInfo(IResponseUIListener listener) {
		String userInfo = PreferenceUtil.getUserinfo(context);
		Logger.i("RenLoginManager", "[getUserInfo] [call] userInfo=" + userInfo);
		// Null and "" both give the no-content error; stored text that is not valid JSON gives the
		// format error instead.
		if (userInfo == null || TextUtils.isEmpty(userInfo)) {
			listener.onFail(PassportConstant.ERR_CODE_USERINFO_NO_CONTENT, "没有用户信息");
		} else {
			try {
				JSONObject userInfoJson = new JSONObject(userInfo);
				listener.onSuccess(userInfoJson);
			} catch (JSONException e) {
				e.printStackTrace();
				listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "用户信息格式不正确");
			}
		}
	}

	@Override
	public void login(Activity activity, String moduleActivityName, IResponseUIListener listener, boolean isEnterWhenLoginSuccess) {
		Logger.i("RenLoginManager", "##login## [login] [call] activity=" + activity.getLocalClassName());
		loginListener = listener;
		// The login runs in the web view activity; nothing in this method calls the listener, so
		// the result does not come back through here.
		WebViewLoginActivity.startActivity(activity, clientId, ProviderType.RENREN, isEnterWhenLoginSuccess, null);
	}

	@Override
	public void logout() {
		PassportHttpRequest httpRequest = new PassportHttpRequest(context, PassportInternalConstant.PASSPORT_URL_LOGOUT,
				HttpRequestConstants.HTTP_POST, HttpRequestConstants.HTTP_ASYNC, null);
		String sgid = PreferenceUtil.getSgid(context);

		Logger.i("RenLoginManager", "##logout## [logout] [call] sgid=" + sgid + ",clientId=" + this.clientId);

		// LinkedHashMap keeps insertion order, which fixes the order of fields in the string that
		// signParams hashes.
		HashMap<String, String> params = new LinkedHashMap<String, String>();
		String imei = this.instanceId;
		params.put("client_id", this.clientId);
		params.put("instance_id", imei);
		params.put("sgid", sgid);
		// The signature covers only the three fields above, because code is added after signParams
		// returns.
		params.put("code", signParams(params));
		httpRequest.setParams(params);

		// The session, open id, user info and sgid are cleared before the request is sent, so they
		// are gone even if the server call fails; sgid was read above, so the request still
		// carries it.
		UserSessionManager.getInstance(context).clearSession();

		PreferenceUtil.removeThirdPartOpenId(context);
		PreferenceUtil.removeUserinfo(context);
		PreferenceUtil.removeSgid(context);

		httpRequest.execute();
	}

	/**
	 * Joins the entries as key=value with '&', appends the client secret and returns the MD5. For
	 * example, client_id=a, instance_id=b, sgid=c and secret s hash the string
	 * "client_id=a&instance_id=b&sgid=c&s". A null value is appended as the text null.
	 */
	private String signParams(HashMap<String, String> params) {

		Set<String> set = params.keySet();
		List<String> list = new ArrayList<String>(set);
		StringBuilder sb = new StringBuilder();
		String key = null;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			key = list.get(i);
			sb.append("&" + key + "=" + params.get(key));
		}
		sb.append("&" + clientSecret);

		// Removes the '&' placed before the first entry; with no entries it removes the one before
		// the secret, leaving only the secret.
		sb.deleteCharAt(0);
		return CommonUtil.String2MD5(sb.toString());
	}
}
