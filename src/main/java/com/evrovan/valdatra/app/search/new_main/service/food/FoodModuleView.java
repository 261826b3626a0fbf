/*
 * Restaurant card that shows food rows in pages. setFoodList keeps the full array, clears the
 * container and adds the first seven rows. Each loadMore appends up to seven more until the array
 * runs out. loadedCount is both the number of rows in the container and the start index of the
 * next batch. Tapping a row with group-buy info opens its detail page and records a pingback and a
 * Flurry event.
 */
package com.evrovan.valdatra.app.search.new_main.service.food;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.flurry.FlurryReporter2;
import com.evrovan.valdatra.app.search.new_main.service.food.entity.FoodItem;
import com.evrovan.valdatra.app.search.new_main.service.food.entity.FoodList;
import com.evrovan.valdatra.app.search.new_main.service.food.entity.FoodTuanInfo;
import com.evrovan.valdatra.app.ui.ResultPartnerDetailActivity;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import java.util.Arrays;

public class FoodModuleView extends FrameLayout {

	/**
	 * pageSize limits the first page, and batchSize limits each later append.
	 */
	private final int pageSize = 7;
	private final int batchSize = 7;
	private Context context;
	
	private int loadedCount = 0;
	private FoodItem[] items;
	private LinearLayout container;

	public FoodModuleView(Context context, FoodList list) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.yp_module_food_list, this);
		container = (LinearLayout) findViewById(R.id.food_module_list);
		
		this.context = context;
	}
	
	private void openTuanDetail(Context context, FoodTuanInfo tuanInfo) {
		Intent intent = new Intent(context, ResultPartnerDetailActivity.class);
		ResultPartnerDetailActivity.initIntent(intent, tuanInfo.title, tuanInfo.url);
		context.startActivity(intent);
	}

	private void addItems(FoodItem[] list) {
		for (int index = 0; index < list.length; index++) {
			final FoodItem item = list[index];
			FoodItemView foodView = new FoodItemView(context, item);
			// Only the last row of the batch passed in hides its divider; rows added by a later
			// loadMore leave earlier rows unchanged.
			foodView.setUnderLineVisable(index+1 == list.length ? View.INVISIBLE : View.VISIBLE);
			foodView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				    // Rows without tuanInfo ignore clicks: no activity opens and no pingback or
				    // Flurry event is recorded.
				    if (item.tuanInfo == null) return;
				    openTuanDetail(context, item.tuanInfo);
					PingbackService.getInst().increamentPingBackCount("recom_click");
					getFlurry().recordYellowPageOpen(item.tuanInfo.title);
				}
			});
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			container.addView(foodView, layoutParams);
		}
	}
	
	protected FlurryReporter2 getFlurry() {
		return ServiceLocator.getInstance().getService(FlurryReporter2.class);
	}

	public void setFoodList(FoodItem[] foodItems) {
		// A null or empty array leaves the current rows, items and count as they were.
		if (foodItems != null && foodItems.length != 0) {		
			this.items = foodItems;
			// For example, 20 items show 7 rows and set loadedCount to 7; 3 items show all 3.
			loadedCount = Math.min(pageSize, items.length);
			container.removeAllViews();
			addItems(Arrays.copyOfRange(items, 0, loadedCount));
		}
	}
	
	public void loadMore() {
		if (items == null || loadedCount >= items.length) return;
		// Trace with 20 items: 7 becomes 14, then 20 after clamping to the length, after which the
		// guard returns early on each further call.
		int to = loadedCount + batchSize;
		to = Math.min(to, items.length);
		addItems(Arrays.copyOfRange(items, loadedCount, to));
		loadedCount = to; 
	}
}
