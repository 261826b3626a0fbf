/*
 * Interface for a cache that checks network states, applies SmsTask results and exposes its
 * SmsRecord.
 */
package com.evrovan.valdatra.framework.refresh.record;

import com.evrovan.valdatra.core.http.NetworkState;

public interface RecordCache {

	boolean matches(NetworkState changedState);

	boolean apply(SmsTask sms);

	void reset();

	SmsRecord getRecord();

}
