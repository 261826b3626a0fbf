/*
 * Fetches updates for registered records with one request carrying the user's city and, per key,
 * the record's date and extra value. The reply text goes back to BaseUpdater, which applies it and
 * caches files in an updateCustomTemp folder under the app cache directory. update only queues a
 * run through notifyUpdates.
 */
package com.evrovan.valdatra.framework.download;

import android.text.TextUtils;

import com.evrovan.valdatra.core.http.HttpClient2;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.io.FilePaths;
import com.evrovan.valdatra.framework.location.LocationService;
import com.evrovan.valdatra.framework.network.AppInfo;
import com.evrovan.valdatra.framework.network.CompositeCodec;
import com.evrovan.valdatra.framework.network.NetworkMonitor;
import com.evrovan.valdatra.framework.network.RequestBuilder;
import com.evrovan.valdatra.framework.location.LocationProvider;
import com.evrovan.valdatra.framework.refresh.record.SmsRecord;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CityUpdater extends BaseUpdater 
	implements CityInfoManager{
	private final String city;

	public CityUpdater(LocationProvider config,
			NetworkMonitor networkHelper, HttpClient2 requester, String city) {
		super(config, networkHelper, requester, FilePaths.joinPath(ServiceLocator
				.getInstance().getCacheDir(), "updateCustomTemp"));
		// A null city is kept as "", so the fallback parameter is never null.
		this.city = city == null ? "" : city;
	}

	@Override
	protected String buildPayload(List<String> keys) {
		String result = null;
		AppInfo app = getConfig().getUrl();
		RequestBuilder builder = new RequestBuilder(app.getHost(), app.getPath(),new CompositeCodec());
		
		// 添加城市信息
		String currentCity = LocationService.getInstance().getSavedCity("");
		// A saved city from LocationService wins and sets citySelected to 1; otherwise the
		// constructor city is sent with 0.
		boolean selected = !(TextUtils.isEmpty(currentCity));
		builder.appendParam("ucity", selected ? currentCity:city);
		builder.appendParam("citySelected", selected ? 1L : 0L);
		HashMap<String, String> map = new HashMap<String, String>();
		// 构建更新时间
		String message = buildUpdateJson(keys);
		// Without a message no request is sent. This returns null, as an IOException also does,
		// and BaseUpdater then treats the run as failed.
		if (!TextUtils.isEmpty(message)) {
			map.put("message", message);
			try {
				String mapStr = getRequester().getTextWithParams(builder.build(),
						map);
				result = mapStr;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	protected void onUpdateApplied(SmsRecord result) {
	}

	@Override
	public void update(String[] keys, CityListCallback callback) {
		notifyUpdates(keys, callback);
	}
	
	/**
	 * Builds one JSON object keyed by record key, then encodes its text with CompositeCodec.
	 * Example: key "k" with date 1000 ms and no extra gives {"k":{"date":1000,"cvers":""}}. A key
	 * that throws, such as one with no registered cache, is left out; an encoding failure returns
	 * null.
	 */
	private String buildUpdateJson(List<String> keys) {
		String message = null;
		JSONObject json = new JSONObject();
		try {
			for (String key : keys) {
				try {
					JSONObject item = new JSONObject();
					SmsRecord record = getUpdaters().get(key).getRecord();
					item.put("date", record.getDate().getTime());
					String extra = record.getExtra();
					item.put("cvers", extra == null ? "" : extra);
					json.put(key, item);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			message = new CompositeCodec().encodeString(json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}
}
