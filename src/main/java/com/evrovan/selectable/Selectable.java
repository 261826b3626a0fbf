/*
 * Contract for items whose selected state presenters read and toggle.
 */
package com.evrovan.selectable;

public interface Selectable {
	void setSelected(boolean ifSelected);
	boolean isSelected();
}
