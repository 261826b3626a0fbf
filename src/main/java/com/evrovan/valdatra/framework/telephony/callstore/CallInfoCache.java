/*
 * Declares a cache of caller information keyed by phone-number strings, where most lookups also
 * take a long time value. Results come back as CallerInfo objects, as CacheRecord or CallStatus
 * values, or as pairs of CallerInfo with an Integer. Asynchronous results are delivered through a
 * LookupCallback in requestNearby, which also takes a latitude and longitude, and through an
 * IconLoadListener in dispatchResult.
 */
package com.evrovan.valdatra.framework.telephony.callstore;

import android.util.Pair;

import java.util.Queue;

import org.json.JSONObject;

import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;
import com.evrovan.valdatra.framework.telephony.model.CallStatus;
import com.evrovan.valdatra.framework.telephony.model.CallerInfo;
import com.evrovan.valdatra.framework.telephony.model.CacheRecord;

public interface CallInfoCache {

	public Queue<String> getPendingNumbers();

	public void deleteInfo(String number);
	
	public boolean isNumberCached(String number);

	public CallerInfo getHandleByNumber(String number, long time);

	public CacheRecord getInfoByNumber(String number);

	public CallerInfo obtainHandle(String number, long time);
	
	public void requestNearby(String number, long time, LookupCallback cb, double latitude, double longitude);

	public CallStatus getLocalInfo(String number, long time);
	
	public Pair<CallerInfo, Integer> parsePairFromJson(JSONObject json, String number, long time);
	
	public Pair<CallerInfo, Integer> findPairByHandle(PhoneNumberInfo handle, long time);
	
	public Pair<CallerInfo, Integer> findPairByNumber(String number, long time);

	public void dispatchResult(CallerInfo handle, long time, IconLoadListener iconCallback);

}
