/*
 * Callback that receives the caller info together with the icon bitmap once that caller's icon has
 * finished loading.
 */
package com.evrovan.valdatra.framework.telephony.callstore;

import android.graphics.Bitmap;

import com.evrovan.valdatra.framework.telephony.model.CallerInfo;

public interface IconLoadListener {
    /**
     * 加载图标结束
     */
    void onIconLoaded(CallerInfo callerInfo, Bitmap icon);
}
