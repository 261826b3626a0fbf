package com.evrovan.passportsdk.share.entity;

import android.app.Activity;

import com.evrovan.passportsdk.share.manager.IShareManager;

/** What is shared, from which screen. */
public class BaseShareObject {
    public Activity activity;
    public IShareManager.ShareType shareType;
    public String title;
}
