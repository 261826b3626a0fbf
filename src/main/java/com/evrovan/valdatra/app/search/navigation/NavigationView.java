/*
 * Fills a scroll view with one NavigationItemView per navigation entry. load finds the item
 * container and hands a NavigationLoadTask to the shared TaskExecutor. addItemViews then builds
 * and binds the item views into that container, so load must have run first.
 */
package com.evrovan.valdatra.app.search.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.lib.navigation.NavigationEntry;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.app.search.main.SearchActivity;

import java.util.ArrayList;

public class NavigationView extends ScrollView {

	/**
	 * Stays null until load looks it up; addItemViews writes into it.
	 */
	LinearLayout itemContainer;
	/**
	 * Holds only the view built for the first entry; each call with a non-null first entry
	 * replaces it.
	 */
	NavigationItemView itemView;

	public NavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	static void addItemViews(NavigationView view, SearchActivity activity, ArrayList list) {
		// A null or empty list adds nothing.
		if (list != null && !list.isEmpty()) {
			// the first entry is kept in a field, the others are only added to the container
			NavigationEntry firstEntry = (NavigationEntry) list.get(0);
			// A null first entry is skipped, yet entries from index 1 are still added.
			if (firstEntry != null) {
				view.itemView = new NavigationItemView(view.getContext());
				view.itemView.bind(activity, firstEntry);
				view.itemContainer.addView(view.itemView);
			}
			int size = list.size();
			for (int i = 1; i < size; i++) {
				NavigationItemView item = new NavigationItemView(view.getContext());
				item.bind(activity, (NavigationEntry) list.get(i));
				view.itemContainer.addView(item);
			}
		}
	}

	public final void load(SearchActivity context, NavigationData pack) {
		itemContainer = (LinearLayout) findViewById(R.id.navigation_container);
		TaskExecutor.getInstance().execute(new NavigationLoadTask(this, context, pack));
	}
}
