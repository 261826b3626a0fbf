/*
 * Sends an SMS's number, the contact's display name and the message text to a remote endpoint, and
 * turns a usable reply into a CachedRecognizeResult. recognize reads the clock and hands off to
 * recognizeAt. recognizeAt builds the query from the LocationProvider URL and device data, encodes
 * the body with CompositeCodec, posts it and increments two ping-back counters. A reply whose
 * first intent has a non-empty cate is saved to RecognizeCache with that cate's weight and
 * announced by a broadcast. Any other reply, or an exception, gives null.
 */
package com.evrovan.valdatra.framework.recognize.sms;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.evrovan.valdatra.core.database.DatabaseProvider;
import com.evrovan.valdatra.core.http.HttpClient2;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.TaskExecutor;
import com.evrovan.valdatra.core.util.JsonUtils;
import com.evrovan.valdatra.framework.location.LocationProvider;
import com.evrovan.valdatra.framework.network.AppInfo;
import com.evrovan.valdatra.framework.network.CompositeCodec;
import com.evrovan.valdatra.framework.network.NetworkMonitor;
import com.evrovan.valdatra.framework.network.RequestBuilder;
import com.evrovan.valdatra.framework.pingback.PingBackReporter;
import com.evrovan.valdatra.framework.recognize.cache.CachedRecognizeResult;
import com.evrovan.valdatra.framework.recognize.cache.RecognizeCache;
import com.evrovan.valdatra.framework.telephony.ContactService;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmsRecognizerImpl implements RemoteRecognizer {

	private CompositeCodec signer = new CompositeCodec();

	private Context context;

	/**
	 * Keyed by intent category and filled once by initWeights.
	 */
	public Map<String, Integer> weights;

	int count=0;
	private PingBackReporter statsReporter;
	private LocationProvider accountInfo;
	private HttpClient2 requester;
	private TaskExecutor clientInfo;
	private NumberLookup telephonyLookup;
	private ContactService contactResolver;
	private RecognizeCache resultStore;
	private NetworkMonitor deviceInfo;

	public SmsRecognizerImpl(Context context, LocationProvider accountInfo, TaskExecutor clientInfo,
			HttpClient2 requester, ContactService contactResolver, NumberLookup telephonyLookup,
			DatabaseProvider databaseProvider, NetworkMonitor deviceInfo, PingBackReporter statsReporter) {
		this.context = context;
		this.statsReporter = statsReporter; 
		this.accountInfo = accountInfo;
		this.requester = requester;
		this.clientInfo = clientInfo;
		this.contactResolver = contactResolver;
		this.telephonyLookup = telephonyLookup;
		// Built here from the database provider, so each recognizer owns its own RecognizeCache.
		this.resultStore = new RecognizeCache(databaseProvider);
		this.deviceInfo = deviceInfo;
		// Must run in the constructor, because getWeight reads weights without a null check.
		initWeights();
	}

	/**
	 * 权重的初始化
	 */
	private void initWeights() {
		// Fixed weight table: for example flight maps to 3, train to 2 and repay to 1. Categories
		// not listed here weigh 0 through getWeight.
		weights = new HashMap<String, Integer>();
		weights.put("vericode", 3);
		weights.put("call_remainder",1);
		weights.put("flight", 3);
		weights.put("train", 2);
		weights.put("express", 1);
		weights.put("recharge", 1);
		weights.put("cinema_ticket", 1);
		weights.put("repay", 1);
	}

	@Override
	public int getWeight(String type) {
		// Checks the key before unboxing, so an unknown or null type gives 0 instead of a
		// NullPointerException, since HashMap accepts null keys.
		return weights.containsKey(type) ? weights.get(type) : 0;
	}
	
	private void storeResult(CachedRecognizeResult result) {
		resultStore.save(result);
	}

	private String buildRequestBody(String num, String contactName, String text,
									long msgTime) {
		// Each value goes through Uri.encode so that & or = inside the SMS cannot split the form.
		// The timestamp is sent in seconds, so 12345678 ms becomes 12345.
		String param = String.format("number=%s&contact=%s&text=%s&timestamp=%d",
				Uri.encode(num), Uri.encode(contactName), Uri.encode(text), msgTime/1000);
		// The whole form string goes through CompositeCodec before it becomes the POST body.
		return signer.encodeString(param);
	}

	@Override
	public CachedRecognizeResult recognize(String num, String smsText) {
		// This single clock reading becomes both the body timestamp and the cached result's time.
		long timeStamp = System.currentTimeMillis();
		return this.recognizeAt(num,smsText,timeStamp);
	}
	private CachedRecognizeResult recognizeAt(String num, String smsText, long timeStamp){
		// Host, path and scheme come from the LocationProvider's AppInfo.
		AppInfo url = accountInfo.getUrl();
		// Not encrypted: no codec.
		RequestBuilder reqBuilder = new RequestBuilder(url.getHost(), url.getPath(), url.getScheme(), null);
		reqBuilder.setIncludeParams(true);
		// h carries the device IMEI from ServiceLocator, and type is fixed at 3.
		reqBuilder.appendParam("h", ServiceLocator.getInstance().getDeviceInfo().getImei());
		reqBuilder.appendParam("type","3");
		// The clock is read again here, so this query timestamp can differ slightly from the
		// timeStamp sent in the body.
		reqBuilder.appendParam("timestamp", "" + System.currentTimeMillis()/1000);

		try {
			// A null lookup result sends an empty contact name instead of failing.
			PhoneNumberInfo contact = telephonyLookup.lookupByNumber(num);
			//封装请求体中的内容
			String body = buildRequestBody(num, contact != null ? contactResolver.getDisplayName(contact)
					: "", smsText, timeStamp);
			// Any failure from here on, including JSON errors, is caught below and returns null.
			JSONObject result = requester.postJsonString(reqBuilder.build(), body, null);
			// Both counters are incremented once the post returns, whether or not the reply is
			// usable. An exception thrown by the post skips them.
			statsReporter.increamentPingBackCount("sms_YTQQ");
			statsReporter.increamentPingBackCount("sms_YDQQ");
            if(result!=null){
			String response = result.toString();
			    if (!TextUtils.isEmpty(response)) {
                    // Only the first intent's cate is read. A missing or empty intent array leaves
                    // cate empty.
                    JSONArray intentArray = JsonUtils.getJsonArray(result, "intent", (JSONArray) null);
                    String cate = "";
                    if (intentArray!=null&&intentArray.length() > 0) {
                        cate = JsonUtils.getString(intentArray.getJSONObject(0), "cate", "");
                    }
					// For example, {"intent":[{"cate":"train"}]} is cached with weight 2, while
					// {"intent":[]} ends in null.
					if (intentArray!=null && !TextUtils.isEmpty(cate)) {
						CachedRecognizeResult cachedRecognizeResult = new CachedRecognizeResult(
								new Long(timeStamp).longValue(), num, smsText, response,
								2, getWeight(cate));
						// Saved before broadcasting, so the notification is sent only after the
						// save call returns.
						storeResult(cachedRecognizeResult);
						Intent intentNum = new Intent();
						intentNum.setAction("broad_cast_new_intent");
						this.context.sendBroadcast(intentNum);
						return cachedRecognizeResult;
					}
				}
                // Reached when the reply is non-null but has no usable cate.
                return null;
            }

		} catch (Exception e) {
			// Errors are logged and swallowed, so callers see only null.
			e.printStackTrace();
			return null;
		}

		// Reached when postJsonString returns null.
		return null;
	}
}
