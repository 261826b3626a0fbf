/*
 * A value-and-label record with a selection flag. Its string form is the value, while its display
 * text stays the inherited empty string.
 */
package com.evrovan.valdatra.framework.telephony.model;

import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;

public class NameOnlyInfo extends CallerInfo {
	//fields
	private String value;
	private String label;

	private boolean selected;
	//constructors
	public NameOnlyInfo(PhoneNumberInfo owner) {
		super(owner);
		// Starts unselected.
		this.selected = false;
	}
	//public methods
    public boolean isSelected() {
        return selected;
    }
    public void setSelected(boolean s) {
        this.selected = s;
    }

	public String getValue() {
		return this.value;
	}
	public void setValue(String val) {
		this.value = val;
	}
    public String getLabel() {
        return this.label;
    }
    public void setLabel(String lab) {
        this.label = lab;
    }
	@Override
	public String toString() {
		// Returns null until setValue is called.
		return getValue();
	}
}
