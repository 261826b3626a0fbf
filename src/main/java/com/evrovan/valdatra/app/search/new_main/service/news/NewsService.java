/*
 * News module keyed "news". createView takes the NewsList held by the NewsUpdater and binds it to
 * a NewsListView in pages of four. When there is no news, createView starts a load through
 * onIntent and returns null. onIntent asks the CityInfoManager to update unless the same city was
 * requested less than a minute ago, and it calls the inherited refresh once a non-empty result
 * arrives.
 */
package com.evrovan.valdatra.app.search.new_main.service.news;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.valdatra.app.search.new_main.module.BaseModule;
import com.evrovan.valdatra.app.search.new_main.service.news.entity.NewsList;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.search.NewsUpdater;
import com.evrovan.valdatra.framework.download.CityInfoManager;
import com.evrovan.valdatra.framework.download.CityListCallback;

public class NewsService extends BaseModule {
	/**
	 * The -100 start makes the elapsed-time check pass on the first intent, whatever the city.
	 */
	private long lastRequestTime = -100;
	private String lastCity = "x";
	private final CityInfoManager loader;
	private final NewsUpdater provider;

	public NewsService(Context context) {
		super(context);

		loader = ServiceLocator.getInstance().getService(CityInfoManager.class);
		provider = ServiceLocator.getInstance().getService(NewsUpdater.class);
	}

	@Override
	public String getKey() {
		return "news";
	}

	@Override
	public void onIntent(Context context, final Intent intent) {
		final String city = intent.getStringExtra("city");
		if (!TextUtils.isEmpty(city)
				&& (!lastCity.equals(city) || System.currentTimeMillis()
						- lastRequestTime >= 60 * 1000)) {
			loader.update(new String[] { "kYPnews" }, new CityListCallback() {

				@Override
				public void onResult(int cacheState, String[] list) {
					// The cache state is ignored; only a non-empty list counts, and only then are
					// city and time recorded, so a failure is retried on the next intent.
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
		NewsList list = (NewsList) provider.getAct();
		if (list == null || list.list == null || list.list.length == 0) {
			onIntent(context, intent);
			return null;
		}
		if (convertView == null) {
			convertView = new NewsListView(context);
		}
		((NewsListView) convertView).bindData(list, 4);
		return convertView;
	}

	@Override
	public int getType() {
		return 2;
	}
}
