package com.evrovan.valdatra.app.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evrovan.valdatra.app.avatar.LoginCallback;
import com.evrovan.valdatra.app.avatar.WeiboAccountStore;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Weibo sign-in for the avatar screens (through the Weibo SDK, whose result a screen hands on in
 * onActivityResult), and what the signed-in Weibo account tells about itself.
 */
public final class LoginManager {
	private static final LoginManager instance = new LoginManager();

	/** Gets the Weibo picture of the signed-in account, on the main thread. */
	public interface AvatarListener {
		void onAvatar(byte[] image);

		void onFailed();
	}

	/** Gets the Weibo name of the signed-in account, on the main thread. */
	public interface NameListener {
		void onName(String name);
	}

	private SsoHandler ssoHandler;

	public static LoginManager getInstance() {
		return instance;
	}

	private LoginManager() {
	}

	public void login(Activity activity, final LoginCallback callback) {
		ssoHandler = new SsoHandler(activity, new AuthInfo(activity, "YOUR_WEIBO_APP_KEY",
				"http://app.example/weibo/callback", "all"));
		ssoHandler.authorize(new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
				if (token.isSessionValid()) {
					WeiboAccountStore.getInstance().save(token);
					callback.onLoginSuccess();
				} else {
					callback.onLoginFailed();
				}
			}

			@Override
			public void onWeiboException(WeiboException exception) {
				callback.onLoginFailed();
			}

			@Override
			public void onCancel() {
				callback.onLoginFailed();
			}
		});
	}

	/** The Weibo app's sign-in screen answers here. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * The account's Weibo picture comes from Weibo's open API, which is not rebuilt here: the
	 * signed-in local account has none, so the listener hears that it failed.
	 */
	public void fetchWeiboAvatar(final AvatarListener listener) {
		TaskExecutor.getInstance().post(new Runnable() {
			@Override
			public void run() {
				listener.onFailed();
			}
		});
	}

	/** The account's name; a local account (no Weibo open API here) is known by its uid. */
	public void requestWeiboName(final NameListener listener) {
		final String name = WeiboAccountStore.getInstance().getUserId();
		WeiboAccountStore.getInstance().setWeiboName(name);
		TaskExecutor.getInstance().post(new Runnable() {
			@Override
			public void run() {
				listener.onName(name);
			}
		});
	}
}
