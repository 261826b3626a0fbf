/*
 * A search hit whose label is its display text and string form, with its kind fixed to 0.
 */
package com.evrovan.valdatra.framework.telephony.model;

import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;

public class SearchResult extends CallerInfo {
    //fields
    private String label = "";

    //constructors
    public SearchResult(PhoneNumberInfo owner) {
        super(owner);
        setKind(0);
    }
    //public methods
    public void setLabel(String lbl) {
        this.label = lbl;
    }
    @Override
    public String getDisplayText() {
        return label;
    }
    @Override
    public String toString() {
        return getDisplayText();
    }
}
