package com.sg.valdatra.wxapi;

import android.app.Activity;

import com.sg.quaririo.util.Clipboard;
import com.sg.valdatra.R;
import com.evrovan.valdatra.app.share.SharableData;
import com.evrovan.valdatra.app.share.target.ShareTarget;
import com.evrovan.valdatra.app.share.wechat.ShareCallback;

/**
 * The chooser's "copy link" cell: puts the shared page's address on the clipboard. It needs no
 * network, and an empty address is an error.
 */
public class CopyLinkShareTarget extends ShareTarget {
    public static final String DATA_KEY = "SHARABLE_DATA_COPYLINK";

    public CopyLinkShareTarget() {
        super("复制链接", R.drawable.chatlist_titlebar_menuitem_copynum,
                R.drawable.chatlist_titlebar_menuitem_copynum, DATA_KEY);
    }

    @Override
    public boolean isNetworkRequired() {
        return false;
    }

    @Override
    public void share(Activity activity, SharableData data, ShareCallback callback) {
        String url = data.getUrl();
        if (url == null || url.length() == 0) {
            callback.OnShareCompleted(ShareCallback.ShareStatus.Error, "没有可复制的链接");
            return;
        }
        Clipboard.copy(activity, url);
        callback.OnShareCompleted(ShareCallback.ShareStatus.OK, "");
    }
}
