/*
 * Shows the "biz" module of the main page as a block of three or five service items taken from
 * ServiceRepository. loadItems fetches the services for that key and stores them only when 0, 3 or
 * 5 usable items result; buildView then reads the stored list to draw a tall left item beside two
 * stacked items, plus a bottom row of two when there are five. onIntent reloads the items on the
 * scheduler and then calls refresh, while createView reloads only when no view is being recycled.
 */
package com.evrovan.valdatra.app.search.new_main.service.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evrovan.valdatra.app.search.new_main.module.BaseModule;
import com.evrovan.valdatra.app.search.new_main.service.ServiceRepository;
import com.evrovan.valdatra.app.search.new_main.service.base.ServiceViewHelper;
import com.evrovan.valdatra.app.search.new_main.service.base.entity.ServiceEntity;
import com.evrovan.valdatra.app.search.new_navigation.act_entity.YPClickableItem;
import com.evrovan.valdatra.app.search.new_navigation.itemviews.BizItemView;
import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class BizServiceView extends BaseModule {
	public BizServiceView(Context context) {
		super(context);
		itemHeight = DensityUtil.dpToPx(context, 76.0F);
	}

	@Override
	public String getKey() {
		return "biz";
	}

	long lastLoad = -100;
	List<YPClickableItem> items;

	@Override
	public void onIntent(Context context, Intent intent) {
		scheduler.post(new Runnable() {
			
			@Override
			public void run() {
				loadItems();
				refresh();
			}
		});
	}
	
	/**
	 * Synchronized together with getItems so a load run from the scheduler and a view build on
	 * another thread exchange the list reference under one monitor.
	 */
	private synchronized void setItems(List<YPClickableItem> items) {
		this.items = items;
	}
	
	private synchronized List<YPClickableItem> getItems() {
		return this.items;
	}

	@Override
	public View createView(Context context, Intent intent, View convertView, ViewGroup parent) {
		if(convertView == null) {
			// Items are reloaded only for a new view; a recycled view reuses whatever onIntent
			// last loaded.
			loadItems();
		}
		return buildView(context);
	}
	
	// Only layouts of 0, 3 or 5 items are supported; other counts keep the previous items
	private void loadItems() {
		List<ServiceEntity> list = ServiceRepository.getInstance().getServicesByType(getKey());
		int len = list.size();
		if (len == 0 || len == 3 || len == 5) {
			// Entries without an entity are dropped, so the final size is checked again before
			// the items are kept.
			List<YPClickableItem> items = new ArrayList<YPClickableItem>(len);
			for (ServiceEntity service : list) {
				if (service.entity != null) {
					items.add(service.entity);
				}
			}
			int size = items.size();
			// Example: five services with one lacking an entity leave four items, which are
			// rejected, so the earlier items stay.
			if (size == 0 || size == 3 || size == 5) {
				setItems(items);
			}
		}
	}
	
	private LinearLayout.LayoutParams createItemParams(boolean horizontal) {
		// Horizontal cells share the row's width by weight at itemHeight tall; vertical cells fill
		// the width and split the parent's height by weight.
		return horizontal ? new LinearLayout.LayoutParams(0, itemHeight, 1.0f) : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
	}
	
	@Override
	public int getType() {
		return 1;
	}
	
	private int itemHeight;
	
	private View buildView(Context context) {
		List<YPClickableItem> items = getItems();
		int len = items == null ? 0 : items.size();
		
		LinearLayout moduleContainer;
		
		// With no items the method returns null instead of a view.
		if (len == 0) {
			moduleContainer = null;
		}
		else {
			LinearLayout topContainer = new LinearLayout(context);
			topContainer.setOrientation(LinearLayout.HORIZONTAL);
			
			// top left
			LinearLayout.LayoutParams params = createItemParams(true);
			// The left item spans twice itemHeight so it matches the height of the two stacked
			// items on the right.
			params.height = itemHeight * 2;
			// Indexes 0 to 2 are read unchecked; loadItems only stores lists of 0, 3 or 5 items,
			// so a non-empty list has at least three.
			topContainer.addView(new BizItemView(context, items.get(0)), params);
			
			// top left width spacer
			ServiceViewHelper.addSpacer(context, topContainer, true, true);
			
			// top right
			LinearLayout topRightVertical = new LinearLayout(context);
			topRightVertical.setOrientation(LinearLayout.VERTICAL);
			
			params = createItemParams(true);
			params.height = itemHeight * 2;
			// The right column takes the same doubled height, which its two stacked items split by
			// weight, about itemHeight each less the spacer.
			topContainer.addView(topRightVertical, params);
			
			// top right 1st
			topRightVertical.addView(new BizItemView(context, items.get(1)), createItemParams(false));
			// top right vertical spacer
			ServiceViewHelper.addSpacer(context, topRightVertical, false, true);
			// top right 2nd
			topRightVertical.addView(new BizItemView(context, items.get(2)), createItemParams(false));
			
			// module root
			moduleContainer = new LinearLayout(context);
			moduleContainer.setOrientation(LinearLayout.VERTICAL);
			ServiceViewHelper.addSpacer(context, moduleContainer, false, true);
			// add top item container
			moduleContainer.addView(topContainer);
			
			// Items 3 and 4 are drawn only for a five-item list, as a bottom row of two
			// normal-height halves.
			if (len == 5) {
				LinearLayout bottomContainer = new LinearLayout(context);
				bottomContainer.setOrientation(LinearLayout.HORIZONTAL);
				
				bottomContainer.addView(new BizItemView(context, items.get(3)), createItemParams(true));
				// bottom width spacer
				ServiceViewHelper.addSpacer(context, bottomContainer, true, true);
				
				// bottom right item
				bottomContainer.addView(new BizItemView(context, items.get(4)), createItemParams(true));
				
				// bottom horizontal spacer
				ServiceViewHelper.addSpacer(context, moduleContainer, false, true);
				// add bottom container
				moduleContainer.addView(bottomContainer);
				
			}
			// bottom vertical spacer
			ServiceViewHelper.addSpacer(context, moduleContainer, false, true);
			moduleContainer.setBackgroundColor(Color.WHITE);
		}
		
		return moduleContainer;
	}
}
