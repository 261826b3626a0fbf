/*
 * Calls the tracking service over HTTP, using endpoint URLs looked up in RequestRegistry. All
 * three calls follow one pattern: append query parameters, fetch the body as text, trim it, parse
 * it as JSON, and map it to a result holder. Any exception during the request or parsing is logged
 * and leaves json null, which gives status 100. A missing or mistyped field gives status 2;
 * otherwise the server's status is returned, with a payload only when it is 1.
 */
package com.evrovan.valdatra.app.search.express.remote;

import com.evrovan.valdatra.app.search.express.history.ExpressRecord;
import com.evrovan.valdatra.app.startup.RequestRegistry;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.http.HttpClient2;
import com.evrovan.valdatra.core.util.JsonUtils;
import com.evrovan.valdatra.framework.network.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpressRemoteClient implements ExpressRemoteApi {
	
	private static ExpressRemoteClient instance = null;
	public static synchronized ExpressRemoteClient getInstance() {
		if (instance == null) {
			instance = new ExpressRemoteClient();
		}
		
		return instance;
	}
	
	private HttpClient2 httpClient;
	
	public ExpressRemoteClient() {
		httpClient = ServiceLocator.getInstance().resolve(HttpClient2.class);
	}

	/**
	 * Example: {"status":1,"result":["a","b"]} gives status 1 with results [a, b], while a status
	 * of 1 with no result array gives status 2 and null results.
	 */
	public PackStatusResult queryPackStatus(String packCode) {
		JSONObject json = null;
		RequestRegistry registry = RequestRegistry.getInstance();
		RequestBuilder rb = new RequestBuilder(
				registry.getItem(registry.expressCompany).getUrl());
		rb.appendParam("pack_num", packCode);

		try {
			String response = httpClient.getTextDefault(rb.build());
			json = JsonUtils.parseObject(response.trim());
		} catch (Exception e) {
			e.printStackTrace();
		}

		PackStatusResult result = null;
		if (json != null) {
			try {
				int status = json.getInt("status");
				if (status == 1) {
					List<String> packRetList = new ArrayList<String>();
					JSONArray resultArray = json.getJSONArray("result");
					for (int i = 0; i < resultArray.length(); i++) {
						Object item = resultArray.getString(i);
						if (item instanceof String) {
							packRetList.add((String) item);
						}
					}

					result = new PackStatusResult(status, packRetList);
				} else {
					result = new PackStatusResult(status, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = new PackStatusResult(2, null);
			}
		} else {
			// request or parsing failed
			result = new PackStatusResult(100, null);
		}

		return result;
	}

	/**
	 * The company field of the JSON object becomes companyCode, extra fills company, and name
	 * stays null. The whole object text becomes statusDetail, so statusInfo is the context of its
	 * first data entry. Status comes from state but is set to 3 when the text contains any of the
	 * three phrases; for example, state 0 with 已签收 in the text gives 3.
	 */
	private ExpressRecord parseExpressResult(String number, String extra, JSONObject json) throws JSONException {
		String company = json.getString("company");
		int status = json.getInt("state");
		String detail = json.toString();
		if (detail != null) {
			if (detail.contains("派送完毕") || detail.contains("派件完毕") || detail.contains("已签收")) {
				status = 3;
			}
		}
		return new ExpressRecord(number, null, company, extra, status, detail);
	}
	
	@Override
	public ExpressQueryResult queryExpressDetail(String packNum, String extra, String userName) {
		JSONObject json = null;
		RequestRegistry registry = RequestRegistry.getInstance();
		RequestBuilder rb = new RequestBuilder(registry.getItem(registry.expressQuery).getUrl());
		rb.appendParam("pack_num", packNum);
		rb.appendParam("company", extra);
		rb.appendParam("case", userName);

		try {
			String response = httpClient.getTextDefault(rb.build());
			json = JsonUtils.parseObject(response.trim());
		} catch (Exception e) {
			e.printStackTrace();
		}

		ExpressQueryResult result = null;
		// Returned on every failure so callers always receive a record: its status is -1, and its
		// empty detail leaves it with no traces and an empty statusInfo.
		final ExpressRecord emptyRecord = new ExpressRecord(packNum, null, "", extra, -1, "");
		if (json != null) {
			try {
				int status = json.getInt("status");
				if (status == 1) {
					JSONObject resultJson = json.getJSONObject("result");

					result = new ExpressQueryResult(status, parseExpressResult(packNum, extra, resultJson));
				} else {
					result = new ExpressQueryResult(status, emptyRecord);
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = new ExpressQueryResult(2, emptyRecord);
			}
		} else {
			// request or parsing failed
			result = new ExpressQueryResult(100, emptyRecord);
		}

		return result;
	}

	@Override
	public PushResult setPushEnabled(boolean enabled) {
		JSONObject json = null;
		RequestRegistry registry = RequestRegistry.getInstance();
		RequestBuilder rb = new RequestBuilder(registry.getItem(registry.expressUpdatePush).getUrl());
		// Sent as "1" or "0"; on success, a non-zero result is read as enabled.
		rb.appendParam("push_enabled", enabled ? "1" : "0");

		try {
			String response = httpClient.getTextDefault(rb.build());
			json = JsonUtils.parseObject(response.trim());
		} catch (Exception e) {
			e.printStackTrace();
		}

		PushResult result = null;
		if (json != null) {
			try {
				int status = json.getInt("status");
				if (status == 1) {
					int resultInt = json.getInt("result");
					
					result = new PushResult(status, resultInt != 0);
				} else {
					result = new PushResult(status, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = new PushResult(2, false);
			}
		} else {
			// request or parsing failed
			result = new PushResult(100, false);
		}

		return result;
	}
	
}
