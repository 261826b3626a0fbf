/*
 * Hosts the Weibo SDK's SSO authorization so that its activity result comes back to this activity.
 * launch starts it for a result. On a fresh start, onCreate builds an SsoHandler from
 * WeiboLoginManager's static auth info and calls authorize, and onActivityResult forwards each
 * result to that handler. The static instance lets other code close the activity through
 * finishAssist or finishWithResult. After a recreation that lost the static auth info, it rebuilds
 * the manager from the saved bundle and uses reflection to restore the handler's listener and
 * request code.
 */
package com.evrovan.passportsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.evrovan.passportsdk.ILoginManager;
import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.WeiboLoginManager;
import com.evrovan.passportsdk.util.Logger;

import java.lang.reflect.Field;

/**
 * 微博登录辅助activity.
 * 
 * 它负责启动登录流程,并在onActivityResult方法中将请求重新传递给SDK.
 * 
 * */
public class WeiboAssistActivity extends Activity {

	/**
	 * Set in onCreate and cleared in finishAssist and onDestroy; the static helpers do nothing
	 * while it is null.
	 */
	private static WeiboAssistActivity instance;

	// 获取返回的附加数据. static方法!
	public static String getExtraData(int resultCode, Intent data) {
		// resultCode is not read; only the "extraData" extra written by finishWithResult is
		// returned.
		if (data != null && data.getExtras() != null) {
			return data.getExtras().getString("extraData");
		}
		return null;
	}

	// finish assistant activity. static
	public static void finishAssist() {
		if (instance != null) {
			instance.finish();
			instance = null;
		}

	}

	public static void finishWithResult(int resultCode, String extraData) {
		if (instance != null) {
			Intent intent = new Intent();
			intent.putExtra("extraData", extraData);
			// The result is set before finishAssist so that the caller receives it when the
			// activity closes.
			instance.setResult(resultCode, intent);
			finishAssist();
		}

	}

	/**
	 * launcher.static
	 * 
	 * @param activity
	 *            user's activity
	 * */
	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, WeiboAssistActivity.class);
		// The caller's onActivityResult receives request code 60010 when this activity finishes.
		activity.startActivityForResult(intent, 60010);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (WeiboLoginManager.mSsoHandler != null) {
			Logger.i("WeiboAssistActivity",
					"[onActivityResult] [invoke weibo sso handler authorizeCallBack]");
			WeiboLoginManager.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		if (savedInstanceState == null) {
			// All three static values must be present to start authorization; otherwise the
			// activity closes without doing anything.
			if (WeiboLoginManager.mListener != null
					&& WeiboLoginManager.mAuthInfo != null
					&& WeiboLoginManager.mAuthListener != null) {
				Logger.i("WeiboAssistActivity", "[onCreate] [start weibo login]");
				WeiboLoginManager.mSsoHandler = new SsoHandler(
						this, WeiboLoginManager.mAuthInfo);
				WeiboLoginManager.mInstance.isInstalled(null);
				WeiboLoginManager.mSsoHandler.authorize(WeiboLoginManager.mAuthListener);
			} else {
				finishAssist();
			}
		} else {
			// The rebuild runs only when mAuthInfo was cleared. If the static state survived
			// recreation, the existing handler is kept unchanged.
			if (WeiboLoginManager.mAuthInfo == null) {// app crashed and auth
														// info be cleaned
				Logger.i("WeiboAssistActivity","[onCreate] [app crashed and reCreated]");
				// Reads back what onSaveInstanceState stored through
				// WeiboLoginManager.saveInstanceState.
				ILoginManager instance = WeiboLoginManager.getInstance(getApplicationContext(), savedInstanceState);
				if (instance == null) {
					Logger.i("WeiboAssistActivity", "[onCreate] [get instance from saveInstanceState is null]");
					WeiboLoginManager.getDefaultListener().onFail(PassportConstant.ERR_CODE_LOGIN_PARAM, PassportConstant.ERROR_MSG_DEFAULT);
				} else {
					if (WeiboLoginManager.mInstance.isInstalled(null)) {
						WeiboLoginManager.mSsoHandler = new SsoHandler(
								this, WeiboLoginManager.mAuthInfo);

						// Reflection puts the static Weibo listener into the new handler's private
						// authListener. It then copies the class's REQUEST_CODE_SSO_AUTH constant
						// into the handler's requestCode, so the handler matches the authorization
						// that was pending before recreation.
						Field field = null;
						try {
							field = SsoHandler.class.getDeclaredField("authListener");
							field.setAccessible(true);
							field.set(WeiboLoginManager.mSsoHandler, WeiboLoginManager.staticGetWeiboListener());
							Field f0 = SsoHandler.class.getDeclaredField("REQUEST_CODE_SSO_AUTH");
							f0.setAccessible(true);
							int requestCode = (Integer) f0.get(null);
							Field f1 = SsoHandler.class.getDeclaredField("requestCode");
							f1.setAccessible(true);
							f1.setInt(WeiboLoginManager.mSsoHandler, requestCode);
						} catch (Exception e) {
							WeiboLoginManager.getDefaultListener().onFail(PassportConstant.ERR_CODE_LOGIN_PARAM, PassportConstant.ERROR_MSG_DEFAULT);
							e.printStackTrace();
						}
					} else {
						WeiboLoginManager.getDefaultListener().onFail(PassportConstant.ERR_CODE_LOGIN_PARAM, PassportConstant.ERROR_MSG_DEFAULT);
					}

				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Logger.i("WeiboAssistActivity", "[onSaveInstanceState]");
		WeiboLoginManager.saveInstanceState(outState);
	}
}
