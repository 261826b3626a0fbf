/*
 * Callback for changes to a number's call log state and to its record count.
 */
package com.evrovan.valdatra.framework.mark;

import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;

public interface CallLogListener {
	void onStatusChanged(PhoneNumberInfo number, CallLogState status);
	
	void onCountChanged(PhoneNumberInfo number, int cnt);
}
