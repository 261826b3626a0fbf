/*
 * Provides a tag list cached in memory and backed by a JSON file in the app's files directory.
 * Network changes pass through to a ConfigLoader that was built with TagFetchTask and the
 * settings' period and key. TagFetchTask requests the settings URL with the IMEI and IMSI and
 * passes the reply to updateConfig. updateConfig writes the reply to the file only when its config
 * array is non-empty, and then marks the cache dirty. getRecentTags reloads from the file on its
 * first call and after each successful write, parsing the config array into strings.
 */
package com.evrovan.valdatra.framework.tags;

import android.text.TextUtils;

import com.evrovan.valdatra.core.http.HttpClient2;
import com.evrovan.valdatra.core.http.NetworkChangeListener;
import com.evrovan.valdatra.core.http.NetworkState;
import com.evrovan.valdatra.core.locator.DeviceInfo2;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.JsonUtils;
import com.evrovan.valdatra.core.util.io.FilePaths;
import com.evrovan.valdatra.core.util.io.FileUtils;
import com.evrovan.valdatra.framework.recent.RecentTagStore;
import com.evrovan.valdatra.framework.refresh.ConfigLoader;
import com.evrovan.valdatra.framework.location.LocationProvider;
import com.evrovan.valdatra.framework.network.RequestBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagListProvider implements NetworkChangeListener, RecentTagStore {
	/**
	 * Starts true so that the first getRecentTags reads the file. It is set again after each
	 * successful config write.
	 */
	private boolean dirty = true;
	/**
	 * Stays null when the file is missing, empty or has no config items, and callers then receive
	 * null.
	 */
	private List<String> tags = null;
	private LocationProvider settings;
	private ConfigLoader loader;

	public TagListProvider(LocationProvider settings) {
		this.settings = settings;
		this.loader = new ConfigLoader(new TagFetchTask(), settings.getPeriod(),
				settings.getKey());
	}

	@Override
	public void onNetworkChanged(NetworkState networkState) {
		// Only forwards the new network state to the loader.
		loader.startTask(networkState);
	}

	@Override
	public synchronized List<String> getRecentTags() {
		// Synchronized on the same object as updateConfig, so a write cannot change dirty between
		// this check and the load.
		if (dirty) {
			tags = loadTags();
			// Cleared even when loadTags returns null, so a bad file is not reread until the next
			// successful update.
			dirty = false;
		}
		return tags;
	}

	private String getDefaultTagsConfig() {
		// updateConfig writes to this fixed path and loadTags reads from it.
		return FilePaths.joinPath(ServiceLocator.getInstance().getFilesDir(),
				"custom_default_tags_list");
	}

	private synchronized void updateConfig(String config) {
		// Checked before writing, so an empty or malformed reply never replaces the last good
		// file. dirty is set only when writeText returns true.
		if (hasConfigItems(config) && FileUtils.writeText(getDefaultTagsConfig(), config)) {
			dirty = true;
		}
	}

	private boolean hasConfigItems(String config) {
        try {
			// A null or non-JSON config throws here and is reported as false.
			JSONObject json = new JSONObject(config);
			JSONArray tagsArray = JsonUtils.getJsonArray(json, "config", (JSONArray) null);
			// For example, {"config":["a"]} passes, while {"config":[]} and {} fail.
			if (tagsArray != null && tagsArray.length() > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
    }


	private synchronized List<String> loadTags() {
		try {
			// Read under the same lock that updateConfig holds while writing.
			String settings = FileUtils.readString(getDefaultTagsConfig());
			if (TextUtils.isEmpty(settings)) {
				return null;
			}
			JSONObject json = new JSONObject(settings);
			JSONArray tagsArray = JsonUtils.getJsonArray(json, "config", (JSONArray) null);
			if (tagsArray != null) {
				int count = tagsArray.length();
				if (count > 0) {
					List<String> tags = new ArrayList<String>();
					for (int i = 0; i < count; ++i) {
						// Each entry is cast to String, so a non-string item throws
						// ClassCastException and the catch turns it into a null result.
						tags.add((String) tagsArray.get(i));
					}
					return tags;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Declared as an inner class so fetchRemote can read settings and call updateConfig on the
	 * enclosing provider.
	 */
	class TagFetchTask implements Callable {

		@Override
		public Object call() throws Exception {
			return this.fetchRemote();
		}

		public Boolean fetchRemote() throws Exception {
			RequestBuilder reqBuilder = new RequestBuilder(settings.getUrl());
			reqBuilder.setIncludeParams(true);

			DeviceInfo2 deviceInfo = ServiceLocator.getInstance().getDeviceInfo();
			String imei = deviceInfo.getImei();
			String imsi = deviceInfo.getImsi();
			// A missing IMEI or IMSI is sent as an empty value rather than the text "null".
			reqBuilder.appendParam("imei", imei == null ? "" : imei);
			reqBuilder.appendParam("imsi", imsi == null ? "" : imsi);

			HttpClient2 client = ServiceLocator.getInstance().getService(HttpClient2.class);
			// The raw reply text goes to updateConfig, which decides whether to keep it.
			String json = client.getTextDefault(reqBuilder.build());
			updateConfig(json);
			// Returns true once the request finishes, even when updateConfig discards the reply.
			// Exceptions from the request propagate out of call.
			return true;
		}

	}
}
