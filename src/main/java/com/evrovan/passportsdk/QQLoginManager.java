/*
 * Runs QQ login through the Tencent SDK and trades the QQ openid, access token and expiry for a
 * passport session on the server, then keeps the result in preferences. `login` stores a QQ
 * callback and starts `QQAssistActivity`. The callback built by `getQQListener` parses the QQ
 * result, seeds the Tencent session and calls `loginSogouPassport`, which posts signed parameters
 * and saves the server's reply. The singleton, the Tencent object and the current listeners sit in
 * static fields, so `getInstance` must run before `login`, and `destroy` resets all of them.
 */
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrovan.passportsdk.activity.QQAssistActivity;
import com.evrovan.passportsdk.http.PassportHttpRequest;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.ConfigUtils;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.PreferenceUtil;
import com.evrovan.plus.SogouPlus;
import com.evrovan.upd.alex.httprequest.core.HttpRequestConstants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLoginManager extends LoginManagerImpl implements IOtherSettingManager {
	private String mClientId;
	private String mClientSecret;
	private String mMobileAppId;
	private Context mContext;
	private String mInstanceId;
	/**
	 * Set by `login` from `isSupportSSOLogin`; `getUserInfo` requires a valid Tencent session only
	 * when this is true.
	 */
	private boolean mSsoLogin;

	/**
	 * Static so they can be read without holding the manager; `staticGetQQListener` hands
	 * `mQQListener` out.
	 */
	public static IResponseUIListener mListener;
	public static Tencent mTencent;
	public static IUiListener mQQListener;
	public final static int REQUEST_CODE = 60000;
	/**
	 * Built once by `getInstance`; later `getInstance` calls return it and ignore their arguments
	 * until `destroy` clears it.
	 */
	private static QQLoginManager instance;

	protected QQLoginManager(Context context, String mobileAppId, String clientId, String clientSecret) {
		super(clientId, clientSecret, context);
		mClientId = clientId;
		mClientSecret = clientSecret;
		// The application context is held rather than the caller's, so the singleton does not
		// retain an activity; `destroy` sets it to null.
		this.mContext = context.getApplicationContext();
		mInstanceId = MobileUtil.getInstanceId(mContext);
		this.mMobileAppId = mobileAppId;

		Logger.i("QQLoginManager", String.format("[QQLoginManager] mContext=%s, mClientId=%s, mobileAppId=%s, mInstanceId=%s", mContext, mClientId,
                mobileAppId, mInstanceId));

		ConfigUtils.checkArgs("[QQLoginManager] mobileAppId", mobileAppId);
		// Static, so building a new manager replaces the Tencent object used by every static path.
		mTencent = Tencent.createInstance(mobileAppId, mContext);
	}

	/**
	 * Prefers the listener set by `login`, then falls back to a default callback built on the
	 * singleton; it returns null before `getInstance` or after `destroy`.
	 */
	public static IUiListener staticGetQQListener() {
		if (mQQListener != null) {
			return mQQListener;
		}
		if (instance != null) {
			return instance.getDefaultQQListener();
		}
		return null;
	}

	/**
	 * QQ接口默认的回调监听器(isThird为false)
	 */
	public IUiListener getDefaultQQListener() {
		// With `usePassportListena` true, the callback itself does not close `QQAssistActivity`;
		// the default listener closes it through `setResultAndFinish` instead.
		return getQQListener(false, true, getDefaultListener());
	}

	/**
	 * 返回一个默认的IResponseUIListener
	 */
	public static IResponseUIListener getDefaultListener() {
		// Success passes the JSON as a string with the OK code, and `onActivityResultData` parses
		// it back into a JSONObject.
		IResponseUIListener listener = new IResponseUIListener() {

			@Override
			public void onSuccess(JSONObject result) {
				QQAssistActivity.setResultAndFinish(PassportConstant.ERR_CODE_OK, result.toString());
			}

			@Override
			public void onFail(int errCode, String errMsg) {
				QQAssistActivity.setResultAndFinish(errCode, errMsg);
			}
		};

		return listener;
	}

	/**
	 * QQ接口回调监听器
	 *
	 * @param listener
	 *        接口监听器
	 * @param getThirdUser
	 *        是否使用第三方用户
	 * @param usePassportListena
	 *        为false时回调中会关闭QQAssistActivity
	 */
	public IUiListener getQQListener(final boolean getThirdUser, final boolean usePassportListena, final IResponseUIListener listener) {
		// Each QQ outcome ends in exactly one `onFail` or `onSuccess` on `listener`, unless
		// `listener` is null; completion goes on to the server exchange.
		IUiListener qqListener = new IUiListener() {

			@Override
			public void onCancel() {
				// `login` passes false, so the assist activity is finished before the result is
				// forwarded.
				if (usePassportListena == false) {
					QQAssistActivity.finishSelf();
				}

				Logger.i("QQLoginManager", "[getQQListener.onCancel] [login cancel]");
				if (listener != null) {
					listener.onFail(PassportConstant.ERR_CODE_LOGIN_CANCEL, "操作被取消");
				}
			}

			@Override
			public void onError(UiError error) {
				if (usePassportListena == false) {
					QQAssistActivity.finishSelf();
				}

				Logger.e("QQLoginManager", "[getQQListener.onError] errorCode=" + error.errorCode + ", errMsg=" + error.errorMessage);
				if (listener != null) {
					listener.onFail(error.errorCode, error.errorMessage);
				}
			}

			@Override
			public void onComplete(final Object result) {
				if (usePassportListena == false) {
					QQAssistActivity.finishSelf();
				}
				// With no listener, the QQ result is neither parsed nor sent to the server.
				if (listener == null) {
					Logger.i("QQLoginManager", "[getQQListener.onComplete] listener is null");
					return;
				}
				
				String openId = null;
				String accessToken = null;
				String expiresIn = null;

				try {
					if (result == null) {
						Logger.i("QQLoginManager", "[getQQListener.onComplete] [qq info is null]");
						listener.onFail(PassportConstant.ERR_CODE_QQ_INFO_NULL, "QQ返回信息为空");
						return;
					}

					// A result that is not a JSONObject throws `ClassCastException`, which the
					// generic catch reports with code -11.
					JSONObject jsonObj = (JSONObject) result;
					Logger.i("QQLoginManager", "[getQQListener.onComplete] result=" + jsonObj.toString());

					// The copy keeps every key except the three removed below, and
					// `loginSogouPassport` forwards those keys as extra request parameters; for
					// example, `{"openid":"a","access_token":"b","expires_in":"1","foo":"x"}`
					// leaves `{"foo":"x"}`.
					JSONObject extraParams = new JSONObject(jsonObj.toString());

					if (jsonObj.has("openid")) {
						openId = jsonObj.getString("openid");
						// The openid is stored before the server exchange, so `getThirdPartOpenId`
						// returns it even if that exchange fails.
						PreferenceUtil.setThirdPartOpenId(mContext, openId);
						extraParams.remove("openid");
					}
					if (jsonObj.has("access_token")) {
						accessToken = jsonObj.getString("access_token");
						extraParams.remove("access_token");
					}
					if (jsonObj.has("expires_in")) {
						expiresIn = jsonObj.getString("expires_in");
						extraParams.remove("expires_in");
					}

					// The Tencent session is seeded only when all three values are present; the
					// server call below still runs with any of them null.
					if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(expiresIn) && !TextUtils.isEmpty(accessToken) && mTencent != null) {
						mTencent.setAccessToken(accessToken, expiresIn);
						mTencent.setOpenId(openId);
					}

					loginSogouPassport(openId, accessToken, expiresIn, getThirdUser, extraParams, listener);
				} catch (JSONException e) {
					e.printStackTrace();
					SogouPlus.onException(e);
					// JSON errors map to -8 and other exceptions to -11; `loginSogouPassport`
					// reuses -8.
					listener.onFail(-8, e.toString());
				} catch (Exception e) {
					e.printStackTrace();
					SogouPlus.onException(e);
					listener.onFail(-11, e.toString());
				}
			}
		};

		return qqListener;
	}

	/**
	 * 使用qq的openId和accessToken登录搜狗通行证
	 *
	 * @param thirdPartyOpenId
	 *        qq的openId
	 * @param accessToken
	 *        qq的accessToken
	 * @param expiresIn
	 *        qq的expiresIn
	 * @param isthird
	 *        是否使用第三方
	 * @param extraParams
	 *        第三方接口的一些扩展参数
	 * @param listener
	 *        回调监听器
	 */
	private void loginSogouPassport(String thirdPartyOpenId, String accessToken, String expiresIn, boolean isthird, JSONObject extraParams, final IResponseUIListener listener) {
		Logger.i("QQLoginManager", "[loginSogouPassport] openId=" + thirdPartyOpenId);
		PassportHttpRequest request = new PassportHttpRequest(mContext, PassportInternalConstant.PASSPORT_URL_AUTH_QQ, HttpRequestConstants.HTTP_POST, HttpRequestConstants.HTTP_ASYNC, new IResponseUIListener() {

			@Override
			public void onSuccess(JSONObject result) {
				// `destroy` nulls `mContext`, so a response that arrives afterwards is dropped
				// without calling `listener`.
				if (mContext == null) {
					return;
				}
				try {
					Logger.i("QQLoginManager", "[loginSogouPassport.onSuccess] [login sg passport] result=" + result.toString());
					// The session, sgid and user info are saved before login type "1" is set;
					// `login` checks that value to log out of QQ before a new attempt, and
					// `getUserInfo` reads the user info back.
					UserSessionManager.getInstance(mContext).saveLoginResult(result, false);

					if (result.has("sgid")) {
						PreferenceUtil.setSgid(mContext, result.getString("sgid"));
					}
					String userInfo = result.toString();
					PreferenceUtil.setUserinfo(mContext, userInfo);
					PreferenceUtil.setLoginType(mContext, "1");
					listener.onSuccess(result);
				} catch (JSONException e) {
					e.printStackTrace();
					SogouPlus.onException(e);
					listener.onFail(-8, e.toString());
				}
			}

			@Override
			public void onFail(int errCode, String msg) {
				Logger.i("QQLoginManager", "[loginSogouPassport.onFail] [login sg passport] errCode=" + errCode + ",errMsg=" + msg);
				listener.onFail(errCode, msg);
			}
		});
		// The `LinkedHashMap` keeps insertion order. The signature is computed over the first six
		// entries with the client secret, and `code`, `third_appid` and the extra keys are added
		// after it, so they are not covered by it.
		HashMap<String, String> params = new LinkedHashMap<String, String>();
		String instanceId = mInstanceId;
		params.put("access_token", accessToken);
		params.put("client_id", mClientId);
		params.put("expires_in", expiresIn);
		params.put("instance_id", instanceId);
		params.put("isthird", isthird ? "1" : "0");
		params.put("openid", thirdPartyOpenId);
		String verifyCode = CommonUtil.getParamsMD5(params, mClientSecret);
		params.put("code", verifyCode);
		params.put("third_appid", mMobileAppId);

		Iterator<String> iter = extraParams.keys();
		while (iter != null && iter.hasNext()) {
			String key = iter.next();
			String value = null;
			try {
				value = extraParams.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
				SogouPlus.onException(e);
			}
			// If `getString` fails, the key is still sent, with a null value.
			params.put(key, value);
		}

		request.setParams(params);
		request.execute();
	}

	/**
	 * Returns null when any of the three values is empty; the keys match those written by
	 * `saveInstanceState`, so a saved state can rebuild the manager.
	 */
	public static ILoginManager getInstance(Context context, Bundle bundle) {
		String mobileAppId = bundle.getString("mobileAppId");
		String clientId = bundle.getString("clientId");
		String clientSecret = bundle.getString("clientSecret");
		if (TextUtils.isEmpty(mobileAppId) || TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientSecret)) {
			return null;
		}
		return getInstance(context, mobileAppId, clientId, clientSecret);
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public synchronized static ILoginManager getInstance(Context context, String mobileAppId, String clientId, String clientSecret) {
		if (instance == null) {
			instance = new QQLoginManager(context, mobileAppId, clientId, clientSecret);
		}

		return instance;
	}

	@Override
	public boolean isInstalled(Activity cxt) {
		boolean isInstall = false;
		if (mTencent != null) {
			isInstall = mTencent.isSupportSSOLogin(cxt);
		}
		Logger.i("QQLoginManager", "[isInstalled] [call] isInstalled=" + isInstall);
		return isInstall;
	}

	@Override
	public void login(Activity activity, String name, IResponseUIListener listener, boolean getThirdUser) {
		Logger.i("QQLoginManager", "##login## [login] [call] activity=" + activity.getLocalClassName() + ",name=" + name + ",getThirdUser=" + getThirdUser);
		// A stored login type of "1" means a prior QQ login, so that Tencent session is ended
		// first.
		if ("1".equals(PreferenceUtil.getLoginType(mContext))) {
			mTencent.logout(activity);
		}

		// The listeners are stored before the activity starts, so it can reach the QQ callback
		// through `staticGetQQListener`.
		mListener = listener;
		mSsoLogin = isSupportSSOLogin(activity);
		mQQListener = getQQListener(getThirdUser, false, listener);
		QQAssistActivity.start(activity);
	}

	/**
	 * A null result from `getResultData` means there is nothing to report. The OK code carries
	 * JSON, and a parse failure is reported as empty QQ info; any other code forwards the string
	 * as the error message.
	 */
	public static void onActivityResultData(int requestCode, int resultCode, Intent data, IResponseUIListener listener) {
		String result = QQAssistActivity.getResultData(resultCode, data);
		if (result == null) {
			return;
		}

		if (resultCode == PassportConstant.ERR_CODE_OK) {
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(result);
			} catch (Exception e) {
				listener.onFail(PassportConstant.ERR_CODE_QQ_INFO_NULL, "QQ返回信息为空");
				return;
			}
			listener.onSuccess(jsonObj);
		} else {
			listener.onFail(resultCode, result);
		}
	}

	@Override
	public boolean isSupportSSOLogin(Activity cxt) {
		boolean isSupportSSOLogin = false;
		if (mTencent != null) {
			isSupportSSOLogin = mTencent.isSupportSSOLogin(cxt);
		}
		Logger.i("QQLoginManager", "[isSupportSSOLogin] [call] isSupport=" + isSupportSSOLogin);
		return isSupportSSOLogin;
	}

	@Override
	public void destroy() {
		// Clearing the statics makes the next `getInstance` build a new manager and a new Tencent
		// object.
		Logger.i("QQLoginManager", "[destroy] [call] mContext=" + mContext + ", mTencent=" + mTencent + ", mInstance=" + instance);
		mContext = null;
		if (mTencent != null) {
			mTencent.releaseResource();
			mTencent = null;
		}
		instance = null;
		mQQListener = null;
		mListener = null;
	}

	@Override
	public String getThirdPartOpenId() {
		String openId = PreferenceUtil.getThirdPartOpenId(mContext);
		Logger.i("QQLoginManager", "[getThirdPartOpenId] [call] openId=" + openId);
		return openId;
	}

	@Override
	public void logout() {
		// After `destroy`, nothing is cleared or sent.
		if (mContext == null) {
			Logger.i("QQLoginManager", "##logout## [logout] [call] [fail, because context is null]");
			return;
		}

		String sgid = PreferenceUtil.getSgid(mContext);
		Logger.i("QQLoginManager", "##logout## [logout] [call] sgid=" + sgid + ",clientId=" + mClientId);
		// With a null listener, the server's reply is ignored.
		PassportHttpRequest request = new PassportHttpRequest(mContext, PassportInternalConstant.PASSPORT_URL_LOGOUT, HttpRequestConstants.HTTP_POST, HttpRequestConstants.HTTP_ASYNC, null);
		HashMap<String, String> params = new LinkedHashMap<String, String>();
		String instanceId = mInstanceId;
		params.put("client_id", mClientId);
		params.put("instance_id", instanceId);
		params.put("sgid", sgid);

		// Signed over `client_id`, `instance_id` and `sgid`, in that insertion order.
		String verifyCode = CommonUtil.getParamsMD5(params, mClientSecret);
		params.put("code", verifyCode);

		request.setParams(params);

		// The params were built above, so clearing the stored sgid here does not change what is
		// sent.
		UserSessionManager.getInstance(mContext).clearSession();
		PreferenceUtil.removeThirdPartOpenId(mContext);
		PreferenceUtil.removeUserinfo(mContext);
		PreferenceUtil.removeSgid(mContext);
		request.execute();

		mTencent.logout(mContext);
		// With the login type removed, the next `login` skips the extra Tencent logout.
		PreferenceUtil.removeLoginType(mContext);
	}

	@Override
	public void getUserInfo(IResponseUIListener listener) {
		// Without SSO, cached user info is returned whatever the Tencent session state.
		if (mSsoLogin && (mTencent == null || !mTencent.isSessionValid())) {
			Logger.i("QQLoginManager", "[getUserInfo] [call] [user not login]");
			listener.onFail(PassportConstant.ERR_CODE_USERINFO_NOT_LOGIN, "请先登录");
			return;
		}
		String userInfo = PreferenceUtil.getUserinfo(mContext);
		Logger.i("QQLoginManager", "[getUserInfo] [call] userInfo=" + userInfo);

		// The stored value is the server's login result saved by `loginSogouPassport`.
		if (userInfo != null && !TextUtils.isEmpty(userInfo)) {
			JSONObject userObj;
			try {
				userObj = new JSONObject(userInfo);
				listener.onSuccess(userObj);
			} catch (JSONException e) {
				e.printStackTrace();
				listener.onFail(PassportConstant.ERR_CODE_RESULT_FORMAT, "用户信息格式不正确");
			}

		} else {
			listener.onFail(PassportConstant.ERR_CODE_USERINFO_NO_CONTENT, "没有用户信息");
		}
	}

	public static LoginManagerFactory.ProviderType getProviderType() {
		return LoginManagerFactory.ProviderType.QQ;
	}
	
	/**
	 * Writes nothing when no instance exists, and `getInstance(Context, Bundle)` then returns null
	 * for the empty bundle.
	 */
	public static void saveInstanceState(Bundle outState) {
		if (instance != null) {
			outState.putString("mobileAppId", instance.mMobileAppId);
			outState.putString("clientId", instance.mClientId);
			outState.putString("clientSecret", instance.mClientSecret);
		}
	}
}
