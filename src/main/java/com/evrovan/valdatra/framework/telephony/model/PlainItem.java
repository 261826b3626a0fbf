/*
 * A record with no owner whose text is both its display text and its string form.
 */
package com.evrovan.valdatra.framework.telephony.model;

public class PlainItem extends CallerInfo {
    //fields
    private String text;
    @Override
    public String toString() {
        return text;
    }
    @Override
    public String getDisplayText() {
        return text;
    }
    protected PlainItem() {
        super(null);
    }
}
