/*
 * Recognizes an SMS from its sender number and text and records ping-back counters along the way.
 * doRecognize resolves the number through NumberLookup and counts the request. When flag bit 4 is
 * set, it tries the local matcher and then the remote recognizer, reads the JSON for counters,
 * saves the result to RecognizeCache and filters it by sub-type bits. Without that bit it only
 * queries the cache. Network changes pass the state to a ConfigLoader built with RefreshTask.
 */
package com.evrovan.valdatra.framework.recognize;

import android.content.Context;
import android.text.TextUtils;

import com.evrovan.valdatra.core.database.DatabaseProvider;
import com.evrovan.valdatra.core.http.NetworkChangeListener;
import com.evrovan.valdatra.core.http.NetworkState;
import com.evrovan.valdatra.core.task.TaskExecutor;
import com.evrovan.valdatra.core.util.JsonUtils;
import com.evrovan.valdatra.core.util.codec.HashUtil;
import com.evrovan.valdatra.framework.acts.JsonMapper;
import com.evrovan.valdatra.framework.network.NetworkMonitor;
import com.evrovan.valdatra.framework.pingback.PingBackReporter;
import com.evrovan.valdatra.framework.recognize.cache.CachedEntry;
import com.evrovan.valdatra.framework.recognize.cache.CachedRecognizeResult;
import com.evrovan.valdatra.framework.recognize.cache.RecognizeCache;
import com.evrovan.valdatra.framework.recognize.cache.ResultFetcher;
import com.evrovan.valdatra.framework.recognize.entity.RecognizeIntentEntity;
import com.evrovan.valdatra.framework.recognize.entity.ResponseWholeEntity;
import com.evrovan.valdatra.framework.recognize.local.LocalRecognizeResult;
import com.evrovan.valdatra.framework.recognize.local.LocalRecognizer;
import com.evrovan.valdatra.framework.recognize.sms.RemoteRecognizer;
import com.evrovan.valdatra.framework.refresh.ConfigLoader;
import com.evrovan.valdatra.framework.telephony.callstore.CallInfoCache;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class RecognizeManager implements Recognizer,NetworkChangeListener{
	
	private TaskExecutor config;
	private CallInfoCache telephony;
	private Context context;
	private LocalRecognizer localRecognizer;
	private RemoteRecognizer remoteRecognizer;
	private RecognizeCache cache;
	private ConfigLoader refresher;
	private NetworkMonitor networkService;
	private NumberLookup phoneInfo;
	private PingBackReporter pingBack;
	
	public RecognizeManager(TaskExecutor config,CallInfoCache telephony,Context context,LocalRecognizer localRecognizer,
			RemoteRecognizer remoteRecognizer,DatabaseProvider databaseProvider,NetworkMonitor networkService,NumberLookup phoneInfo,
			PingBackReporter pingBackReporter){
		this.config = config;
		this.telephony = telephony;
		this.context = context;
		this.localRecognizer = localRecognizer;
		this.remoteRecognizer = remoteRecognizer;
		this.cache = new RecognizeCache(databaseProvider);
		this.networkService = networkService;
		this.refresher = new ConfigLoader(new RefreshTask(),86400000L,"refresh_sms_recognize");
		this.phoneInfo = phoneInfo;
		this.pingBack = pingBackReporter;
	}
	
	
	/**
	 * Delegates with a timeout of 0; flags decide both whether recognition runs (bit 4) and which
	 * sub-types come back.
	 */
	@Override
	public CachedRecognizeResult recognize(String numberKey, String smsContent,long flags) {
		return doRecognize(numberKey, smsContent, flags, 0l);
	}
	
	private CachedRecognizeResult doRecognize(String number, String content,long flags, long timeout) {
		try {
			PhoneNumberInfo info = phoneInfo.lookupByNumber(number);
			// An unknown number yields null before any counter is touched.
			if(info == null){
				return null;
			}
			boolean isPhone = info.getType() == 1;
			String sender = info.getNumber();
			// flag 4 asks for a fresh recognition; otherwise only the cache is consulted
			boolean ignorePassed = (flags & 4L) != 0l;
			// The cache key is the MD5 of the number followed by the content, so the same text
			// from another sender gets another key; e.g. "10086" with "hi" hashes the bytes of
			// "10086hi".
			String key = HashUtil.md5((number+content).getBytes());
			// Counted on both the fresh and the cache-only paths.
			countRequest(sender,isPhone);
			
			CachedRecognizeResult resultEntry = null;
			if(ignorePassed){
				// The local matcher wins; the remote recognizer is asked only when no local rule
				// matched and the network reports connected, so offline with no local match leaves
				// resultEntry null and the method returns null.
				LocalRecognizeResult localResult = localRecognizer.match(number, content);
				if (localResult != null) {
					resultEntry = new CachedRecognizeResult(key,localResult.toJson(), System.currentTimeMillis(),1, remoteRecognizer.getWeight(localResult.getCategory()));
				}else if(networkService.getNetworkStatus().isConnected()){
					resultEntry = remoteRecognizer.recognize(number, content);
				}
				if(resultEntry != null){
					try{
						String resultJsonStr = resultEntry.getInfo();
						JSONObject json = new JSONObject(resultJsonStr);
						// Identification is counted only when the result JSON holds a num_info
						// object.
						if(JsonUtils.getJsonObject(json, "num_info", (JSONObject)null) != null){
							countIdentify(sender,isPhone);
						}
						// Parse or counter failures are caught here so the result is still saved
						// below.
						handleResponse(json);
					}catch(Exception e){
						e.printStackTrace();
					}
					cache.save(resultEntry);
					// The entry is saved whatever the flags, but returned only if its sub-type
					// shares a bit with flags: sub-type 1 with flags 5 gives 1&5=1 and is
					// returned, while flags 4 alone gives 1&4=0 and null.
					if((resultEntry.getSubType() & flags) != 0l){
						return resultEntry;
					}
					return null;
				}
			}else{
				return cache.queryByIdAndType(key,flags);
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * Maps the JSON to ResponseWholeEntity and bumps the counter chosen by the first intent's
	 * category; a missing or empty intent array counts nothing.
	 */
	private void handleResponse(JSONObject json){
		if(json == null){
			return;
		}
		ResponseWholeEntity entity = JsonMapper.fromJson(ResponseWholeEntity.class, json);
		if(entity == null || entity.intent == null || entity.intent.length <= 0){
			return ;
		}
		RecognizeIntentEntity intent = entity.intent[0];
		String type = intent.cate;
		String count = "";
		if("express".equalsIgnoreCase(type)){
			if(!TextUtils.isEmpty(intent.express_num)){
				count = "sms_SB_YDH";
			}else{
				count = "sms_SB_WDH";
			}
		}else if("recharge".equalsIgnoreCase(type)){
			// Recharge increments two keys directly and leaves count empty, so the shared
			// increment below is skipped.
			pingBack.increamentPingBackCount("sms_SB_CHF");
			pingBack.increamentPingBackCount("sms_SB_CLL");
		}else if("repay".equalsIgnoreCase(type)){
			count = "sms_SB_HK";
		}else if("cinema_ticket".equalsIgnoreCase(type)){
			count = "sms_SB_DYP";
		}else if("flight".equals(type)){
			count = "sms_SB_JP";
		}else if("train".equals(type)){
			count = "sms_SB_HCP";
		}
		if(!TextUtils.isEmpty(count)){
			pingBack.increamentPingBackCount(count);
		}
	}
	
	/**
	 * Buckets are checked in order: phone type first, then prefixes 106, 100 and 9, else other;
	 * e.g. a non-phone "95588" lands in the 9 bucket and "10086" in the 100 bucket.
	 */
	private void countIdentify(String sender,boolean isPhone){
		String key = "";
		if(isPhone){
    		key = "sms_PhoneSENDER_Identify";
		}else if(sender.startsWith("106")){
			key = "sms_106SENDER_Identify";
		}else if(sender.startsWith("100")){
			key = "sms_100SENDER_Identify";
		}else if(sender.startsWith("9")){
			key = "sms_9SENDER_Identify";
		}else{
			key = "sms_OtherSENDER_Identify";
		}
		if(!TextUtils.isEmpty(key)){
			pingBack.increamentPingBackCount(key);
		}
	}
	
	/**
	 * Same bucket order as countIdentify, with the requestIdentify keys.
	 */
	private void countRequest(String sender,boolean isPhone){
		String key = "";
		if(isPhone){
    		key = "sms_PhoneSENDER_requestIdentify";
		}else if(sender.startsWith("106")){
			key = "sms_106SENDER_requestIdentify";
		}else if(sender.startsWith("100")){
			key = "sms_100SENDER_requestIdentify";
		}else if(sender.startsWith("9")){
			key = "sms_9SENDER_requestIdentify";
		}else{
			key = "sms_OtherSENDER_requestIdentify";
		}
		pingBack.increamentPingBackCount(key);
	}


	@Override
	public void onNetworkChanged(NetworkState networkState) {
		refresher.startTask(networkState);
	}
	
	
	
	
	/**
	 * Deletes old stored records, loads recent messages keyed by id, and removes from that map
	 * each key equal to a stored result's info id; returns true unless a call throws.
	 */
	class RefreshTask implements Callable<Boolean>{

		@Override
		public Boolean call() throws Exception {
			cache.deleteOldRecords();
			ResultFetcher fetcher = new ResultFetcher(context);
			Map<String, CachedEntry> log = fetcher.loadRecentSms();
			if(log != null){
				List<CachedRecognizeResult> list = cache.queryAllRecords();
				if(list != null){
					for(CachedRecognizeResult entry:list){
						String numberKey = entry.getInfoId();
						if(log.containsKey(numberKey)){
							log.remove(numberKey);
						}
					}
				}
			}
			return true;
		}
		
	}
	
	
}
