package com.sina.weibo.sdk.api.share;

/** Stand-in for the old Weibo SDK (a sign-in and share service, not rebuilt). */
public interface IWeiboHandler {

    /** Hears the answer to a share. */
    interface Response {
        void onResponse(BaseResponse response);
    }
}
