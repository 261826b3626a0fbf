/*
 * Lookup contract for phone numbers that is also a RecordCache: it gives a number's category text
 * and says whether the number is treated as spam or as normal.
 */
package com.evrovan.valdatra.framework.filter;

import com.evrovan.valdatra.framework.refresh.record.RecordCache;

public interface ContactNameService extends RecordCache {
	public String lookupRegion(String number);

	public boolean isSpam(String number);
	
	public boolean isNormal(String number);
}
