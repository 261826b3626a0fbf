/*
 * A module under the key "pager", view type 1, that shows the repository's services for its own
 * key as clickable items in a BlockPagerView. loadItems first asks the MainUpdater service to
 * check for updates. It then copies each service's non-null entity into a new list and stores it
 * through synchronized accessors. That guard is needed because loading runs both in createView and
 * in RefreshTask on the scheduler. onIntent queues RefreshTask, which reloads and then refreshes.
 */
package com.evrovan.valdatra.app.search.new_main.service.pager;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.valdatra.app.search.new_main.module.BaseModule;
import com.evrovan.valdatra.app.search.new_main.service.ServiceRepository;
import com.evrovan.valdatra.app.search.new_main.service.base.entity.ServiceEntity;
import com.evrovan.valdatra.app.search.new_navigation.blockviews.BlockPagerView;
import com.evrovan.valdatra.app.search.new_navigation.act_entity.YPClickableItem;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.search.MainUpdater;

import java.util.ArrayList;
import java.util.List;

public class PagerService extends BaseModule {
	private RefreshTask refreshTask= new RefreshTask();
	public PagerService(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "pager";
	}
	
	private List<YPClickableItem> items;
	
	private synchronized void setItems(List<YPClickableItem> items) {
		this.items = items;
	}
	
	private synchronized List<YPClickableItem> getItems() {
		return items;
	}
	@Override
	public View createView(Context context, Intent intent, View convertView, ViewGroup parent) {
		// A null convertView means a fresh view, so items are loaded synchronously first. A
		// recycled view reuses whatever list the last load stored.
		if (convertView == null) {
			loadItems();
		}
		// A new pager view is built on every call, even when a convertView is passed in.
		BlockPagerView blockPagerView = new BlockPagerView(context);
		blockPagerView.setItems(getItems());
		blockPagerView.setTitle("");
		return blockPagerView;
	}
	
	private void loadItems() {
		ServiceLocator.getInstance().getService(MainUpdater.class).checkUpdate();
		
		List<ServiceEntity> servicesByType = ServiceRepository.getInstance().getServicesByType(getKey());
		// Sized to the service count. Services without an entity are dropped, so the list can be
		// shorter than that count.
		List<YPClickableItem> clickableItems = new ArrayList<YPClickableItem>(servicesByType.size());
		
		for(ServiceEntity entity :servicesByType){
			if(entity.entity != null)
				clickableItems.add(entity.entity);
		}
		
		setItems(clickableItems);
	}
	
	
	@Override
	public void onIntent(Context context, Intent intent) {
		// Loading is done on the scheduler. refresh comes after it so the new items are stored first.
		scheduler.execute(refreshTask);
	}
	@Override
	public int getType() {
		return 1;
	}
	
	class RefreshTask implements Runnable {

		@Override
		public void run() {
			loadItems();
			refresh();
		}
		
	}
}
