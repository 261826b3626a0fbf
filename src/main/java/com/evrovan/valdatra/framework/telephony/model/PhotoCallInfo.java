/*
 * A record with a title and a Bitmap icon. The title is both its display text and its string form;
 * the icon is only stored and returned.
 */
package com.evrovan.valdatra.framework.telephony.model;

import android.graphics.Bitmap;

import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;

public class PhotoCallInfo extends CallerInfo {
    //fields
    private String title;
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    private Bitmap icon;
    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }
    public Bitmap getIcon() {
        return icon;
    }

    //constructors
    public PhotoCallInfo(PhoneNumberInfo owner) {
        super(owner);
    }

    @Override
    public String toString() {
        return getTitle();
    }

    @Override
    public String getDisplayText() {
        return title;
    }
}
