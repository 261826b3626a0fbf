/*
 * Holds one subscription entry's display fields and formats its receive time once, keeping the
 * text for later calls.
 */
package com.evrovan.valdatra.app.subscription.entity;

import android.text.TextUtils;

import com.evrovan.valdatra.app.callrecord.CallRecordFormatter;
import com.evrovan.valdatra.framework.acts.ActBase;

public class SubscribeItem extends ActBase {
    public String icon_url;
    public String title;
    public String desc;
    public int unread;
    public String act;
    public long recev_time;
    private String mDataStr;
    public long _id;

    public String getRecevTimeText() {
        // Formatting runs only while the cached text is empty, so later calls return the relative
        // time worked out on the first call.
        if (TextUtils.isEmpty(mDataStr)) {
            mDataStr = CallRecordFormatter.getInstance().formatTime(System.currentTimeMillis(), recev_time);
        }
        return mDataStr;
    }
}
