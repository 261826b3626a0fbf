package com.evrovan.passportsdk.share.manager;

import android.app.Activity;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.share.entity.BaseShareObject;

/** Sharing to one place: is its app there, share, let go. */
public interface IShareManager {

    /** What is shared, and where: QQ or Qzone, Weibo. */
    enum ShareType {
        SHARE_TO_QQ_TYPE_IMAGE_TEXT, SHARE_TO_QQ_TYPE_IMAGE, SHARE_TO_QQ_TYPE_AUDIO, SHARE_TO_QQ_TYPE_APP,
        SHARE_TO_QZONE_TYPE_IMAGE_TEXT, SHARE_TO_QZONE_TYPE_APP,
        SHARE_TO_WEIBO_TYPE_TEXT, SHARE_TO_WEIBO_TYPE_IMAGE, SHARE_TO_WEIBO_TYPE_MUSIC, SHARE_TO_WEIBO_TYPE_VIDEO,
        SHARE_TO_WEIBO_TYPE_WEBPAGE
    }

    boolean isInstalled(Activity activity);

    void share(BaseShareObject object, IResponseUIListener listener);

    void destroy();
}
