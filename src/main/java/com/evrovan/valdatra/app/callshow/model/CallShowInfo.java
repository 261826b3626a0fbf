/*
 * Holds what the call screen shows, filled once through the constructor by CallShowInfoBuilder and
 * read through getters; there are no setters. A rating of -1 means none, which the builder also
 * passes when a local mark overrides the score. The history list is stored as given.
 */
package com.evrovan.valdatra.app.callshow.model;

import android.graphics.drawable.Drawable;

import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;
import com.evrovan.valdatra.framework.telephony.model.CallHistoryEntry;

import java.util.List;

public class CallShowInfo {
    private boolean spam;
    private PhoneNumberInfo phoneInfo;
    private List<CallHistoryEntry> history;
    private String number;
    private String description;
    private String label;
    private float rating = -1;
    private Drawable avatar;

    /**
     * Arguments come in a different order from the fields (owner, main text, description, label,
     * rating, avatar, history, spam), so callers must keep to this order.
     */
    public CallShowInfo(PhoneNumberInfo p, String n, String d, String l, float r, Drawable a, List<CallHistoryEntry> h, boolean s) {
        this.phoneInfo = p;
        this.number = n;
        this.description = d;
        this.label = l;
        this.rating = r;
        this.avatar = a;
        this.spam = s;
        this.history = h;
    }


    public boolean isSpam() {
        return spam;
    }

    public PhoneNumberInfo getPhoneInfo() {
        return phoneInfo;
    }

    public List<CallHistoryEntry> getHistory() {
        return history;
    }

    public String getNumber() {
        return number;
    }

    public String getDescription() {
        return description;
    }


    public String getLabel() {
        return label;
    }


    public float getRating() {
        return rating;
    }


    public Drawable getAvatar() {
        return avatar;
    }
}
