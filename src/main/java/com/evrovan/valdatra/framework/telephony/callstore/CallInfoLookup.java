/*
 * Extends RecordCache with one extra operation, queryCallerInfo, which maps a PhoneNumberInfo to a
 * CallStatus.
 */
package com.evrovan.valdatra.framework.telephony.callstore;

import com.evrovan.valdatra.framework.refresh.record.RecordCache;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;
import com.evrovan.valdatra.framework.telephony.model.CallStatus;

public interface CallInfoLookup extends RecordCache {

	public CallStatus queryCallerInfo(PhoneNumberInfo phoneNumber);
}
