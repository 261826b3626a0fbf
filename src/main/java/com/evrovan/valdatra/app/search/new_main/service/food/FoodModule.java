/*
 * Module keyed "food" that shows a paged restaurant list near the poi from the intent. onIntent
 * submits a BackgroundTask that fetches 20 items. On completion the task stores a non-empty result
 * and calls refresh. createView tries memory, then the disk cache, and starts a fetch when both
 * are empty; otherwise it builds or reuses a FoodModuleView holding the list. As Refreshable, it
 * forwards onLoadMore to the current view so further rows appear.
 */
package com.evrovan.valdatra.app.search.new_main.service.food;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.valdatra.app.search.new_main.SearchMainActivity;
import com.evrovan.valdatra.app.search.new_main.module.BaseModule;
import com.evrovan.valdatra.app.search.new_main.service.food.entity.FoodList;
import com.evrovan.valdatra.core.task.BackgroundTask;

public class FoodModule extends BaseModule implements SearchMainActivity.Refreshable {
	private long lastRequestTime;
	
	private FoodList foodList;
	/**
	 * An empty last poi and a start time of -100 let the first non-empty poi pass the throttle.
	 */
	private String lastPoi = "";
	private final int pageSize = 20;
	private FoodModuleView moduleView;
	
	public FoodModule(Context context) {
		super(context);
		lastRequestTime = -100;
	}
	
	@Override
	public String getKey() {
		return "food";
	}

	@Override
	public void onIntent(Context context, Intent intent) {
		final String city = intent.getStringExtra("city");
		final String poi = intent.getStringExtra("poi");
		if (!TextUtils.isEmpty(poi)) {
			// Skip when the same poi was loaded less than 10 seconds ago
			if (!((lastPoi.equals(poi)) && ((System.currentTimeMillis() - lastRequestTime) < 10000))) {
				lastPoi = poi;
				scheduler.submit(new BackgroundTask() {

					@Override
					protected void onCompletion(Object result, Throwable ex,
							boolean cancelled) {
						handleResult((FoodList)result, ex, cancelled);
					}

					@Override
					protected Object doWork() throws Exception {
						return fetch();
					}
					
					protected FoodList fetch() throws Exception {
						return FoodListLoader.getInstance().fetchFoodList(city, poi, pageSize);
					}
					
					protected void handleResult(FoodList list, Throwable ex, boolean cancelled) {
						// Cancelled, null or empty results leave the stored list and the view
						// untouched.
						if (!cancelled) {
							if (list != null && list.list != null && list.list.length != 0) {
								setFoodList(list);
								refresh();
								lastRequestTime = System.currentTimeMillis();
							}								
						}
					}	
				});
			}
		}
	}
	
	private void setFoodList(FoodList list) {
		this.foodList = list;
	}
	
	private FoodList getFoodList() {
		return foodList;
	}

	@Override
	public int getType() {
		return 2;
	}

	@Override
	public View createView(Context context, Intent intent, View convertView, ViewGroup parent) {
		FoodList list = getFoodList();
		// The in-memory list comes first. Otherwise the cache file is read and kept, so later
		// calls skip the disk.
		if (list == null) {
			list = FoodListLoader.getInstance().loadCache();
			setFoodList(list);
		}
		// With nothing to show, a fetch starts and null is returned; the task's refresh brings the
		// view in later. The city is not checked here, only the poi inside onIntent.
		if (list == null || list.list == null || list.list.length == 0) {
			onIntent(context, intent);
			return null;
		}
		
		// A supplied convertView is cast to FoodModuleView, and setFoodList resets it to the first
		// page of the current list.
		moduleView = (FoodModuleView) (convertView = convertView == null ? new FoodModuleView(context, list) : convertView);
		moduleView.setFoodList(list.list);
		return moduleView;
	}

	@Override
	public void onLoadMore() {
		// Before any view has been built this does nothing.
		if (moduleView != null) {
			moduleView.loadMore();
		}
	}
}
