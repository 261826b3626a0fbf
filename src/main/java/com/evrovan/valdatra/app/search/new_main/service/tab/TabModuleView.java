/*
 * Builds a tabbed grid of services from a page module. Each sub-module becomes one title in the
 * tab_index strip and one page in the tab_content frame. Both are added in the same call, so child
 * i of each belongs to tab i. Only the first tab starts selected. A click reads the tab's Integer
 * tag as that index, shows the matching page and recolors the views found by their "title" and
 * "sep_line" tags. Each page puts the first service in a large cell beside two rows of three, and
 * any further services in rows of four.
 */
package com.evrovan.valdatra.app.search.new_main.service.tab;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.act_basic.ActIcon;
import com.evrovan.valdatra.app.search.new_main.service.ServiceRepository;
import com.evrovan.valdatra.app.search.new_main.service.base.ServiceViewHelper;
import com.evrovan.valdatra.app.search.new_main.service.base.entity.MainPageModule;
import com.evrovan.valdatra.app.search.new_main.service.base.entity.ServiceEntity;
import com.evrovan.valdatra.app.search.new_navigation.itemviews.RecommendItemView;
import com.evrovan.valdatra.app.search.new_navigation.itemviews.ServiceItemView;
import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class TabModuleView extends FrameLayout {
	private FrameLayout tabContent;
	private Context context;
	private LinearLayout tabIndex;
	private int tabHeight;
	private int normalColor;
	private int selectedColor;
	public TabModuleView(Context context, MainPageModule module) {
		super(context);
		this.context = context;
		// 43dp in pixels. Each grid row uses this height, while the large cell and the side block
		// use twice it.
		tabHeight = DensityUtil.dpToPx(43f);
		normalColor = Color.parseColor("#353535");
		selectedColor = Color.parseColor("#3caa00");
		buildTabs(module);
	}
	private void buildTabs(MainPageModule module) {
		View view = LayoutInflater.from(context).inflate(R.layout.yp_module_tabs, this);
		tabContent = (FrameLayout) view.findViewById(R.id.tab_content);
		tabIndex = (LinearLayout) view.findViewById(R.id.tab_index);
		List<ServiceEntity> services;
		MainPageModule subModule;
		ActIcon actIcon;
		// The module, its sub_module array and each sub-module's title must be non-null, or this
		// loop throws. The loop index becomes the tab index, and only index 0 starts selected.
		for (int i = 0; i < module.sub_module.length; i++) {
			subModule = module.sub_module[i];
			actIcon = subModule.title;
			services = ServiceRepository.getInstance().getServicesByIndexes(
					subModule.service_index_list);
			addTab(actIcon.desc, i, services, i == 0);
		}
	}
	private void addTab(String desc, int index, List<ServiceEntity> services, boolean selected) {
		TextView titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		titleView.setTextColor(Color.parseColor("#353535"));
		titleView.setText(desc);
		titleView.setTextColor(selected ? selectedColor : normalColor);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lp.rightMargin = DensityUtil.dpToPx(22); 
		FrameLayout tabItem = new FrameLayout(context);
		tabItem.setClickable(true);
		View sepLine = new View(context);
		// The click handler finds the underline and the title by these string tags, so they must
		// stay in step with the handler's checks.
		sepLine.setTag("sep_line");
		sepLine.setBackgroundColor(Color.parseColor("#3caa00"));
		// INVISIBLE rather than GONE keeps the 66dp underline measured inside the wrap-content
		// tab, so the tab's width does not change when it is selected.
		sepLine.setVisibility(selected ? VISIBLE : INVISIBLE);
		titleView.setTag("title");
		tabItem.addView(titleView);
		tabItem.addView(sepLine, new FrameLayout.LayoutParams(DensityUtil.dpToPx(66f),
				DensityUtil.dpToPx(2f), Gravity.BOTTOM));
		tabItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Integer tag is set on the tab further down, before the tab is added to the
				// strip. It is read only at click time.
				int currIndex = ((Integer) v.getTag()).intValue();
				// The loop runs over the page count and looks up the tab at the same position. The
				// instanceof check skips any strip child that is not a tab frame.
				int childCount = tabContent.getChildCount();
				View child;
				for (int i = 0; i < childCount; i++) {
					tabContent.getChildAt(i)
							.setVisibility(currIndex == i ? View.VISIBLE : View.GONE);
					child = tabIndex.getChildAt(i);
					if (child instanceof FrameLayout) {
						FrameLayout tab = (FrameLayout) child;
						int tabChildCount = tab.getChildCount();
						for (int j = 0; j < tabChildCount; j++) {
							child = tab.getChildAt(j);
							Object tagValue = child.getTag();
							if (tagValue instanceof String) {
								String tag = (String)tagValue;
								if ("title".equals(tag)) {
									((TextView) child)
										.setTextColor(i == currIndex ? selectedColor : normalColor);
								} else if ("sep_line".equals(tag)) {
									child.setVisibility(currIndex == i ? View.VISIBLE : View.INVISIBLE);
								}
							}
						}
					}
				}
			}
		});
		// This index is what the click handler reads back, so it must match the page's position in
		// tab_content.
		tabItem.setTag(index);
		tabIndex.addView(tabItem, lp);
		LinearLayout page = new LinearLayout(context);
		page.setOrientation(LinearLayout.VERTICAL);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		// first service is shown large, the next three and three after that fill two rows beside it,
		// the remaining ones follow in rows of four
		List<ServiceEntity> first = new ArrayList<>();
		List<ServiceEntity> second = new ArrayList<>();
		List<ServiceEntity> rest = new ArrayList<>();
		ServiceEntity entry = null;
		// A null entry is skipped but still uses up its position, so grouping goes by list
		// position. With 9 services, index 0 is the large cell, 1 to 3 the first side row, 4 to 6
		// the second, and 7 and 8 the rest. If index 0 is null, no large cell is added.
		for (int i = 0; services != null && i < services.size(); i++) {
			entry = services.get(i);
			if (entry == null) {
				continue;
			}
			if (i == 0) {
				RecommendItemView recommendView = new RecommendItemView(context, entry.entity);
				// With weights 1 and 3, the large cell takes a quarter of the row's width, and
				// both parts are two tab heights tall.
				row.addView(recommendView, new LinearLayout.LayoutParams(0, tabHeight * 2, 1.0f));
				ServiceViewHelper.addSpacer(context, row, true, true);
			} else if (i <= 3 && i > 0) {
				first.add(entry);
			} else if (i <= 6 && i > 3) {
				second.add(entry);
			} else {
				rest.add(entry);
			}
		}
		LinearLayout sideRows = new LinearLayout(context);
		sideRows.setOrientation(LinearLayout.VERTICAL);
		// Both side rows are built even when empty. buildRow pads them with blank cells, so the
		// block keeps its shape with fewer than seven services.
		sideRows.addView(buildRow(first, 3));
		ServiceViewHelper.addSpacer(context, sideRows, false, true);
		sideRows.addView(buildRow(second, 3));
		row.addView(sideRows, new LinearLayout.LayoutParams(0, tabHeight * 2, 3.0f));
		page.addView(row);
		ServiceViewHelper.addSpacer(context, page, false, true);
		List<ServiceEntity> rowList = null;
		if (rest.size() > 0) {
			int restSize = rest.size();
			int serviceIndex = 0;
			// rowCount rounds restSize/4 up. For example, 6 extra services give 6/4 = 1 plus 1, so
			// 2 rows, and the second row holds 2 services and 2 blank cells.
			int addRow = restSize % 4 > 0 ? 1 : 0;
			int rowCount = restSize / 4 + addRow;
			for (int i = 0; i < rowCount; i++) {
				rowList = new ArrayList<>();
				for (int j = 0; j < 4; j++) {
					serviceIndex = i * 4 + j;
					if (serviceIndex < restSize) {
						rowList.add(rest.get(serviceIndex));
					}
				}
				page.addView(buildRow(rowList, 4));
				ServiceViewHelper.addSpacer(context, page, false, true);
			}
		}
		// Only the first page starts visible. GONE makes hidden pages take no space in the frame.
		page.setVisibility(selected ? VISIBLE : GONE);
		page.setBackgroundColor(Color.WHITE);
		tabContent.addView(page);
	}
	/**
	 * Always adds exactly `columns` cells, each of weight 1 and one tab height tall, with a
	 * vertical divider after each one, including the last. Missing entries become blank views, and
	 * entries beyond `columns` are left out.
	 */
	private LinearLayout buildRow(List<ServiceEntity> row, int columns) {
		LinearLayout rowLayout = new LinearLayout(context);
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < columns; i++) {
			LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(0, tabHeight, 1.0f);
			View view;
			if (row.size() > i) {
				view = new ServiceItemView(context, row.get(i).entity);
			} else {
				view = new View(context);
			}
			rowLayout.addView(view, lay);
			ServiceViewHelper.addSpacer(context, rowLayout, true, true);
		}
		return rowLayout;
	}
}
