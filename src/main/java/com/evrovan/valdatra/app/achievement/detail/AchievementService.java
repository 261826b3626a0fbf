package com.evrovan.valdatra.app.achievement.detail;

import com.evrovan.valdatra.app.startup.RequestRegistry;
import com.evrovan.valdatra.core.http.HttpService;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.storage.KeyValueStore;
import com.evrovan.valdatra.core.util.codec.HttpCallback;
import com.evrovan.valdatra.framework.network.AppInfo;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's achievements as the server's JSON ({"achieve":[{tag, amount, icon}...]}): the last answer
 * is kept under "achievement_json" and shown until a refresh brings a new one.
 */
public class AchievementService {
	static final String CACHE_KEY = "achievement_json";

	private KeyValueStore store() {
		return ServiceLocator.getInstance().getService(KeyValueStore.class);
	}

	public String getAchievementJson() {
		return store().getString(CACHE_KEY, null);
	}

	/** Asks the server; keeps and returns its answer, or null when it can't be had or read. Blocks. */
	public String refreshAchievementJson() {
		AppInfo info = RequestRegistry.getInstance().getItem(RequestRegistry.achievement).getUrl();
		try {
			String json = ServiceLocator.getInstance().getService(HttpService.class).fetchString(
					new URI(info.getScheme(), info.getHost(), info.getPath(), null, null), new HttpCallback());
			if (json == null || new JSONObject(json).optJSONArray("achieve") == null) {
				return null;
			}
			store().putString(CACHE_KEY, json);
			return json;
		} catch (IOException | URISyntaxException | JSONException e) {
			return null;
		}
	}
}
