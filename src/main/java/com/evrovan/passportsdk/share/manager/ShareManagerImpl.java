package com.evrovan.passportsdk.share.manager;

import android.content.Context;

import com.evrovan.plus.SogouPlus;

import java.util.Collections;

/** What every share manager does alike: a share that went out is counted by the analytics SDK. */
public abstract class ShareManagerImpl implements IShareManager {

    protected void reportShareSuccess(Context context, String provider) {
        SogouPlus.onEvent(context, "passport_share_succ", Collections.singletonMap("provider", provider));
    }
}
