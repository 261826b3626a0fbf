/*
 * Handles login through an HTML5 page as a single shared instance. login keeps the caller's
 * listener and starts SgWebViewLoginActivity with the client id and secret in the intent extras.
 * The outcome comes back through handleResult as a type code and text. A success is parsed and
 * saved as the session, sgid and user info before the listener is told, and each handled result
 * then clears the listener. Logout signs its parameters with the client secret, clears local state
 * and sends an asynchronous POST.
 */
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrovan.passportsdk.activity.SgWebViewLoginActivity;
import com.evrovan.passportsdk.http.PassportHttpRequest;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.PreferenceUtil;
import com.evrovan.upd.alex.httprequest.core.HttpRequestConstants;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *适应HTML5的登陆接口管理类
 */
public class SogouWebLoginManager extends LoginManagerImpl {

	private static SogouWebLoginManager instance;

	private Context mContext;
	private String clientId;
	private String clientSecret;
	private String instanceId;

	private IResponseUIListener listener;

	/**
	 * The application context is what gets stored, and arguments after the first call are ignored.
	 */
	public static SogouWebLoginManager getInstance(Context context, String clientId, String clientSecret) {
		if (instance == null) {
			instance = new SogouWebLoginManager(clientId, clientSecret, context.getApplicationContext());
		}

		return instance;
	}

	private SogouWebLoginManager(String clientId, String clientSecret, Context context) {
		super(clientId, clientSecret, context);

		mContext = context;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.instanceId = MobileUtil.getInstanceId(mContext);

		Logger.i("SogouWebLoginManager", String.format("[SogouWebLoginManager] mContext=%s, mClientId=%s, mInstanceId=%s",
				context, clientId, instanceId));
	}

	/**
	 * Type 1 is success, 2 is cancel and 3 is a format error; any other type does nothing and
	 * keeps the listener. When no listener is pending, the result is dropped and nothing is saved.
	 */
	public void handleResult(int type, String result) {
		Logger.i("SogouWebLoginManager", "[result] resultCode=" + type + ",resultMsg=" + result);

		if (listener != null) {

			switch (type) {
				case 1:// 登陆成功
					try {
						// The session, sgid (when present) and user info are all stored before the
						// listener hears of success; the listener gets a fresh object parsed from
						// the same text.
						JSONObject object = new JSONObject(result);
						UserSessionManager.getInstance(mContext).saveLoginResult(object, false);
						if (object.has("sgid")) {
							PreferenceUtil.setSgid(mContext, object.getString("sgid"));
						}
						PreferenceUtil.setUserinfo(mContext, object.toString());
						listener.onSuccess(new JSONObject(result));
					} catch (JSONException e) {
						// Text that cannot be parsed is passed back unchanged with code -8.
						listener.onFail(-8, result);
						e.printStackTrace();
					}
					// Each handled result clears the listener, so a repeated result without a new
					// login is ignored.
					listener = null;
					break;
				case 2:// 登陆取消
					listener.onFail(PassportConstant.ERR_CODE_LOGIN_CANCEL, result);
					listener = null;
					break;
				case 3:// 格式错误
					listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, result);
					listener = null;
					break;

				default:
					break;
			}
		}
	}

	@Override
	public void destroy() {
		Logger.i("SogouWebLoginManager", "[destroy] [call] mListener=" + listener);
		// Only the singleton reference is cleared; the old object keeps its context and listener.
		instance = null;
	}

	@Override
	public String getThirdPartOpenId() {
		// This manager keeps no open id, so null is always returned.
		Logger.i("SogouWebLoginManager", "[getThirdPartOpenId] [call] openId=" + null);
		return null;
	}

	@Override
	public void getUserInfo(IResponseUIListener listener) {
		String userInfo = PreferenceUtil.getUserinfo(mContext);
		Logger.i("SogouWebLoginManager", "[getUserInfo] [call] userInfo=" + userInfo);
		// Null and "" both give the no-content error; stored text that is not valid JSON gives the
		// format error.
		if (TextUtils.isEmpty(userInfo)) {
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
		Logger.i("SogouWebLoginManager", "##login## [login] [call] activity=" + activity.getLocalClassName());
		// Replaces any earlier pending listener, so only the most recent login caller receives the
		// result.
		this.listener = listener;
		Intent intent = new Intent();
		intent.setClass(activity, SgWebViewLoginActivity.class);

		Bundle bundle = new Bundle();
		bundle.putString("clientId", this.clientId);
		bundle.putString("clientSecret", this.clientSecret);
		intent.putExtras(bundle);

		activity.startActivity(intent);

	}

	@Override
	public void logout() {
		PassportHttpRequest httpRequest = new PassportHttpRequest(mContext, PassportInternalConstant.PASSPORT_URL_LOGOUT,
				HttpRequestConstants.HTTP_POST, HttpRequestConstants.HTTP_ASYNC, null);
		String sgid = PreferenceUtil.getSgid(mContext);

		Logger.i("SogouWebLoginManager", "##logout## [logout] [call] sgid=" + sgid);

		// LinkedHashMap keeps insertion order for the fields passed to getParamsMD5.
		HashMap<String, String> params = new LinkedHashMap<String, String>();
		String imei = this.instanceId;
		params.put("client_id", this.clientId);
		params.put("instance_id", imei);
		params.put("sgid", sgid);

		// The signature is computed over the three fields above, before code itself is added.
		String sign = CommonUtil.getParamsMD5(params, this.clientSecret);
		params.put("code", sign);

		httpRequest.setParams(params);

		// The session, user info and sgid are cleared before the request runs; sgid was read
		// above, so the request still carries it.
		UserSessionManager.getInstance(mContext).clearSession();

		PreferenceUtil.removeUserinfo(mContext);
		PreferenceUtil.removeSgid(mContext);

		httpRequest.execute();
	}

}
