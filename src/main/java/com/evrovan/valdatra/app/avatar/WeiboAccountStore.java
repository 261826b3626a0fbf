package com.evrovan.valdatra.app.avatar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.service.avatar.AuthService;
import com.evrovan.valdatra.service.avatar.AvatarUser;
import com.sg.valdatra.R;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * The Weibo account the avatars are fetched for, as the settings keep it: its uid, token and name,
 * whether the user's own number is bound to it (and which number), and the code of the SMS that
 * proves the number is theirs while it is on its way.
 */
public final class WeiboAccountStore {
	private static final WeiboAccountStore instance = new WeiboAccountStore();

	public static WeiboAccountStore getInstance() {
		return instance;
	}

	private WeiboAccountStore() {
	}

	private static SharedPrefs prefs() {
		return SharedPrefs.getInstance();
	}

	/** Keeps the account a Weibo sign-in handed back. */
	public void save(Oauth2AccessToken token) {
		prefs().putString("weibo_uid", token.getUid());
		prefs().putString("weibo_access_token", token.getToken());
		prefs().putLong("weibo_expires_time", token.getExpiresTime());
	}

	public boolean isLoggedIn() {
		return !TextUtils.isEmpty(getAccessToken());
	}

	public boolean isAuthExpired() {
		return System.currentTimeMillis() >= prefs().getLong("weibo_expires_time", 0L);
	}

	public String getAccessToken() {
		return prefs().getString("weibo_access_token", "");
	}

	public String getUserId() {
		return prefs().getString("weibo_uid", "");
	}

	public String getWeiboName() {
		return prefs().getString("weibo_name", "");
	}

	public void setWeiboName(String name) {
		prefs().putString("weibo_name", name);
	}

	/** Forgets the account. */
	public void unbind() {
		prefs().remove("weibo_uid");
		prefs().remove("weibo_access_token");
		prefs().remove("weibo_expires_time");
		prefs().remove("weibo_name");
	}

	public void setAuthorized(boolean authorized) {
		prefs().putBoolean("weibo_phone_authorized", authorized);
	}

	public void setMyNumber(String number) {
		prefs().putString("weibo_my_number", number);
	}

	/** The text of the SMS the user sends to their own number. */
	public void setPendingSmsCode(String code) {
		prefs().putString("weibo_pending_sms", code);
	}

	/** What the SMS that proves the number must say. */
	public String getExpectedSender() {
		return prefs().getString("weibo_pending_sms", "");
	}

	/** The avatar of the user's own bound number. */
	public AvatarUser getMyUser() {
		return ServiceLocator.getInstance().getService(AuthService.class)
				.getUser(prefs().getString("weibo_my_number", ""));
	}

	public Bitmap getDefaultAvatar() {
		return BitmapFactory.decodeResource(ServiceLocator.getInstance().getContext().getResources(),
				R.drawable.default_avatar2);
	}
}
