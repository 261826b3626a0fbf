package com.evrovan.valdatra.app.phone;

import com.evrovan.valdatra.core.database.DatabaseProvider;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;

/**
 * Passes only the number of each PhoneNumberInfo, which must be non-null. The misscall table is
 * created on construction if absent.
 */
public class MissedCallRepositoryImpl implements PhoneInfoService {
	
	private MissedCallTable missedCallTable;
	
	public MissedCallRepositoryImpl(DatabaseProvider database) {
		this.missedCallTable = new MissedCallTable(database);
	}

	@Override
	public long recordMissedCall(final PhoneNumberInfo phoneNumber, final long startTime, final long duration) {
		return missedCallTable.insertMissedCall(phoneNumber.getNumber(), startTime, duration);
	}

	@Override
	public long queryMissedCallDuration(final PhoneNumberInfo phoneNumber, final long startTime) {
		return missedCallTable.queryMissedCallDuration(phoneNumber.getNumber(), startTime);
	}
}
