package com.evrovan.valdatra.app.phone;

import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;

/**
 * Stores missed calls and finds a stored call's duration by number and start time.
 */
public interface PhoneInfoService {
	public abstract long recordMissedCall(PhoneNumberInfo info, long startTime, long duration);
	public abstract long queryMissedCallDuration(PhoneNumberInfo info, long startTime);
}
