/*
 * Coordinates the built-in login screen as a single shared instance. login records the caller's
 * listener and opens LoginActivity or a named activity. Internal listeners for QQ, Weibo, WeChat,
 * phone registration and account/password login each pass success through dispatchSuccess to the
 * caller and then close the login screen. dispatchSuccess also records which provider succeeded,
 * and logout uses that to choose whose manager signs out.
 */
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evrovan.passportsdk.LoginManagerFactory.ProviderType;
import com.evrovan.passportsdk.RegistManager.AccountType;
import com.evrovan.passportsdk.activity.LoginActivity;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.PreferenceUtil;
import com.evrovan.plus.SogouPlus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *管理第三方登录
 */
public class SogouLoginManager extends LoginManagerImpl {

	private static SogouLoginManager instance;

	private Context mContext;
	private String clientId;
	private String clientSecret;

	/**
	 * Built once in initListeners and kept for the object's life; each success path forwards to
	 * listener, the caller's, through dispatchSuccess.
	 */
	private IResponseUIListener passportListener;
	private IResponseUIListener qqListener;
	private IResponseUIListener weiboListener;
	private IResponseUIListener wechatListener;
	private IResponseUIListener sogouRegistListener;
	private IResponseUIListener listener;
	/**
	 * Starts as SOGOU and only dispatchSuccess changes it, so logout targets the provider of the
	 * most recent dispatched login.
	 */
	private ProviderType providerType = ProviderType.SOGOU;

	/**
	 * Arguments are used only when the instance is first created; later calls return the existing
	 * object.
	 */
	public static synchronized SogouLoginManager getInstance(Context context, String clientId, String clientSecret) {
		if (instance == null) {
			instance = new SogouLoginManager(context, clientId, clientSecret);
		}
		return instance;
	}

	private SogouLoginManager(Context context, String clientId, String clientSecret) {
		super(clientId, clientSecret, context);

		mContext = context.getApplicationContext();
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		Logger.i("SogouLoginManager", String.format("[SogouLoginManager] mContext=%s, mClientId=%s", mContext, this.clientId));

		initListeners();
	}


	private void initListeners() {

		// The failure callbacks of the QQ, Weibo, WeChat and registration listeners are empty, so
		// those failures reach neither the caller nor the login screen.
		qqListener = new IResponseUIListener() {

			@Override
			public void onSuccess(JSONObject responseObj) {
				dispatchSuccess(ProviderType.QQ, responseObj);
				// The caller is notified first, and then the login screen is closed through the
				// static finishLogin.
				LoginActivity.finishLogin();
			}

			@Override
			public void onFail(int errorCode, String errorMsg) {
			}
		};

		weiboListener = new IResponseUIListener() {

			@Override
			public void onSuccess(JSONObject responseObj) {
				dispatchSuccess(ProviderType.WEIBO, responseObj);
				LoginActivity.finishLogin();
			}

			@Override
			public void onFail(int errorCode, String errorMsg) {
			}
		};

		wechatListener = new IResponseUIListener() {

			@Override
			public void onSuccess(JSONObject responseObj) {
				dispatchSuccess(ProviderType.WECHAT, responseObj);
				LoginActivity.finishLogin();
			}

			@Override
			public void onFail(int errorCode, String errorMsg) {
			}
		};

		sogouRegistListener = new IResponseUIListener() {

			@Override
			public void onSuccess(JSONObject responseObj) {
				dispatchSuccess(ProviderType.SOGOU, responseObj);
				LoginActivity.finishLogin();
			}

			@Override
			public void onFail(int errorCode, String errorMsg) {

			}
		};

		passportListener = new IResponseUIListener() {
			@Override
			public void onSuccess(JSONObject responseObj) {
				// LoginActivity.getInstance may be null when the screen is not open, so every use
				// below is checked first.
				if(LoginActivity.getInstance() != null){
					LoginActivity.getInstance().hideLoading();
				}

				// A null response hides the loading view but notifies no one and leaves the screen
				// open.
				if (responseObj != null) {
					try {
						// 删除responseObj中的avatarurl字段
						responseObj.remove("avatarurl");
						dispatchSuccess(ProviderType.SOGOU, responseObj);
						LoginActivity.finishLogin();
					} catch (Exception e) {
						e.printStackTrace();
						SogouPlus.onException(e);
					}
				}
			}

			@Override
			public void onFail(int errorCode, String errorMsg) {
				if(LoginActivity.getInstance() != null){
					LoginActivity.getInstance().hideLoading();
				}
				// Error 20257 starts a verification step on the login screen instead of showing an
				// error; a verified result is dispatched as a SOGOU login.
				if (errorCode == 20257) {
					// The verification id is the MD5 of the current time in milliseconds, written
					// as decimal text.
					final String uuid = CommonUtil.String2MD5(System.currentTimeMillis() + "");
					if(LoginActivity.getInstance() != null){
						LoginActivity.getInstance().startVerify(uuid, new IResponseUIListener() {
							@Override
							public void onSuccess(JSONObject responseObj) {
								if (responseObj != null) {
									dispatchSuccess(LoginManagerFactory.ProviderType.SOGOU, responseObj);
									LoginActivity.finishLogin();
								}
							}

							@Override
							public void onFail(int errorCode, String errorMsg) {
								// An empty or null message is replaced with the default text
								// before it is shown.
								if (TextUtils.isEmpty(errorMsg)) {
									errorMsg = PassportConstant.ERROR_MSG_DEFAULT;
								}
								if(LoginActivity.getInstance() != null){
									LoginActivity.getInstance().showError(errorMsg);
								}
							}
						});
					}
				} else {
					// Every other error is only shown on the login screen; the caller's onFail is
					// not called.
					if (TextUtils.isEmpty(errorMsg)) {
						errorMsg = PassportConstant.ERROR_MSG_DEFAULT;
					}

					if(LoginActivity.getInstance() != null){
						LoginActivity.getInstance().showError(errorMsg);
					}
				}
			}
		};
	}


	@Override
	public void destroy() {
		Logger.i("SogouLoginManager", "[destroy] [call] mContext=" + mContext + ", mInstance=" + instance + ", mListener=" + listener);
		// Only the context, the caller's listener and the singleton are cleared; the internal
		// listeners and providerType stay on the old object.
		mContext = null;
		listener = null;
		instance = null;
	}

	@Override
	public String getThirdPartOpenId() {
		String openId = PreferenceUtil.getThirdPartOpenId(mContext);
		Logger.i("SogouLoginManager", "[getThirdPartOpenId] [call] openId=" + openId);
		return openId;
	}

	@Override
	public void getUserInfo(IResponseUIListener listener) {
		String userInfo = PreferenceUtil.getUserinfo(mContext);
		Logger.i("SogouLoginManager", "[getUserInfo] [call] userInfo=" + userInfo);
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
		Logger.i("SogouLoginManager", "[login] [call] activity=" + activity.getLocalClassName());
		// A null listener makes the whole call do nothing; no screen is opened.
		if(listener != null) {
			this.listener = listener;
			// An empty name opens the built-in LoginActivity. Otherwise the name is loaded as a
			// fully qualified class and that activity is started, with LoginActivity as the
			// fallback when no such class exists.
			if(TextUtils.isEmpty(moduleActivityName)) {
				LoginActivity.start(activity);
			} else {
				try {
					Class activityClazz = Class.forName(moduleActivityName);
					Intent i = new Intent();
					i.setClass(activity, activityClazz);
					activity.startActivity(i);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					LoginActivity.start(activity);
				}
			}
		}
	}

	@Override
	public void logout() {
		Logger.i("SogouLoginManager", "[logout] [call] type=" + providerType);

		// WECHAT and any other provider reach the default branch, so no sign-out is made for them;
		// before any success has been dispatched, the SOGOU branch runs.
		switch (providerType) {
			case QQ:
				QQLoginManager.getInstance(mContext, null, this.clientId, this.clientSecret).logout();
				break;
			case WEIBO:
				WeiboLoginManager.getInstance(mContext, null, null, this.clientId, this.clientSecret).logout();
				break;
			case SOGOU:
				PassportLoginManager.getInstance(mContext, this.clientId, this.clientSecret).logout();
				break;
			default:
				break;
		}
	}

    /**
     * Handles only QQ, WEIBO and WECHAT; any other provider returns at once. Otherwise a
     * factory-built manager logs in from the current LoginActivity with the matching internal
     * listener and isEnterWhenLoginSuccess set to true.
     */
    public void startThirdLogin(ProviderType provider) {
        Logger.d("SogouLoginManager", "[toThirdLogin]");
        IResponseUIListener listener;
        if (provider == ProviderType.QQ) {
            listener = qqListener;
        } else if (provider == ProviderType.WEIBO) {
            listener = weiboListener;
        } else if (provider == ProviderType.WECHAT) {
            listener = wechatListener;
        } else {
            return;
        }

        LoginManagerFactory factory = LoginManagerFactory.getInstance(mContext);
        ILoginManager loginManager = factory.createLoginManager(mContext, LoginManagerFactory.userEntity, provider);
        loginManager.login(LoginActivity.getInstance(), null, listener, true);
    }
    
    /**
     * Opens phone-number registration from the login screen; a successful registration is
     * dispatched to the caller as a SOGOU login.
     */
    public void getThirdAppId() {
        Logger.d("SogouLoginManager", "[toRegist]");
        RegistManager registManager = RegistManager.getInstance(mContext, clientId, clientSecret);
        registManager.registOnUI(AccountType.PHONE, LoginActivity.getInstance(), sogouRegistListener);
    }


    /**
     * Passes no listener, so the outcome of password recovery is not reported back here.
     */
    public void startFindPassword(Activity activity) {
        Logger.d("SogouLoginManager", "[toFindPassword]");
        FindPasswordManager findPswManager = FindPasswordManager.getInstance(clientId, clientSecret);
        findPswManager.findPswOnUI(activity, null);
    }

    
    public void dispatchSuccess(ProviderType type, JSONObject result) {
        Logger.i("SogouLoginManager", "[doListenerOnSucc] result=" + result.toString() + ",type=" + type.toString());
        // The provider is recorded before the caller is notified, and even when there is no caller
        // listener, so a later logout still targets it.
        providerType = type;
        if (listener != null) {
            listener.onSuccess(result);
        }
    }

    public void dispatchFail(int errCode, String errMsg) {
        Logger.i("SogouLoginManager", "[doListenerOnFail] errCode=" + errCode + ", errMsg=" + errMsg);
        if (listener != null) {
            listener.onFail(errCode, errMsg);
        }
    }

    /**
     * Account and password login through PassportLoginManager; its results return through
     * passportListener, including the verification case for error 20257.
     */
    public void startLogin(String account, String passport) {
        Logger.d("SogouLoginManager", "[toLogin]");
        PassportLoginManager passportManager = PassportLoginManager.getInstance(mContext, clientId, clientSecret);
        passportManager.login(account, passport, null, null, passportListener);
    }

}
