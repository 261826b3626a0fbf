/*
 * Joke module keyed "joke" that renders joke data in a JokeView. createView reads the current
 * JokeList from the JokeUpdater. When that list is empty, createView calls onIntent, which asks
 * the CityInfoManager to update. On a non-empty result, onIntent records the city and time and
 * calls the inherited refresh. A repeat request for the same city is held back until one minute
 * has passed.
 */
package com.evrovan.valdatra.app.search.new_main.service.joke;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.valdatra.app.search.new_main.module.BaseModule;
import com.evrovan.valdatra.app.search.new_main.service.joke.entity.JokeList;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.search.JokeUpdater;
import com.evrovan.valdatra.framework.download.CityInfoManager;
import com.evrovan.valdatra.framework.download.CityListCallback;

public class JokeService extends BaseModule {
	/**
	 * The -100 start makes the elapsed-time check pass on the first intent, whatever the city.
	 */
	private long lastRequestTime = -100;
	private String lastCity = "x";
	private final CityInfoManager loader;
	private final JokeUpdater provider;

	public JokeService(Context context) {
		super(context);

		loader = ServiceLocator.getInstance().getService(CityInfoManager.class);
		provider = ServiceLocator.getInstance().getService(JokeUpdater.class);
	}

	@Override
	public String getKey() {
		return "joke";
	}

	@Override
	public void onIntent(Context context, final Intent intent) {
		final String city = intent.getStringExtra("city");
		if (!TextUtils.isEmpty(city)
				&& (!lastCity.equals(city) || System.currentTimeMillis()
						- lastRequestTime >= 60 * 1000)) {
			loader.update(new String[] { "kYPhaha" }, new CityListCallback() {

				@Override
				public void onResult(int cacheState, String[] list) {
					// Only success updates lastCity and lastRequestTime, so a failed or empty load
					// leaves the throttle open and the next intent tries again.
					boolean success = list != null && list.length > 0;
					if (success) {
						lastCity = city;
						lastRequestTime = System.currentTimeMillis();
						refresh();
					}
				}
			});
		}
	}

	@Override
	public View createView(Context context, Intent intent, View convertView,
			ViewGroup parent) {
		JokeList list = (JokeList) provider.getAct();
		if (list == null || list.list == null || list.list.length == 0) {
			// With no jokes yet, a load is started and null is returned to the caller instead of a
			// view.
			onIntent(context, intent);
			return null;
		}
		if (convertView == null) {
			convertView = new JokeView(context);
		}
		((JokeView) convertView).setJokes(list);
		return convertView;
	}

	@Override
	public int getType() {
		return 2;
	}
}
