/*
 * A cached caller record whose title is both its display text and its string form. It also carries
 * a priority, a count, a subtitle and a duration.
 */
package com.evrovan.valdatra.framework.telephony.model;

import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;

public class CacheRecord extends CallerInfo {
    //fields
    private int priority;           //优先级
    private String title;
    /**
     * Public and read or written directly; it has no getter or setter.
     */
    public long duration;
    private int count;
    private String subtitle;

    public String getTitle() {
        return title;
    }

    public CacheRecord(PhoneNumberInfo owner) {
        super(owner);
    }
    @Override
    public String getDisplayText() {
        return title;
    }
    //public methods
    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
    public void setCount(int count) {
        this.count = count;
    }
    public int getCount() {
        return count;
    }
    public String getSubtitle() {
        return subtitle;
    }
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
    @Override
    public String toString() {
        return getTitle();
    }
}
