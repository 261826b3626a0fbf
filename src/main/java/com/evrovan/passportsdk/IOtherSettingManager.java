package com.evrovan.passportsdk;

import android.app.Activity;

/** A sign-in through another app (QQ, WeChat, Weibo, Facebook): is it there, can it sign in. */
public interface IOtherSettingManager {

    boolean isInstalled(Activity activity);

    boolean isSupportSSOLogin(Activity activity);
}
