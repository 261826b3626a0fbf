package com.evrovan.valdatra.app.achievement.detail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** The achievement rows. */
public class AchievementAdapter extends BaseAdapter {
	private List<AchievementItem> items = new ArrayList<AchievementItem>();

	public void setData(List<AchievementItem> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public AchievementItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AchievementItemView view = convertView instanceof AchievementItemView ? (AchievementItemView) convertView
				: new AchievementItemView(parent.getContext());
		AchievementItem item = getItem(position);
		view.setIconResource(item.iconResId);
		view.setName(item.tag);
		view.setCount(item.amount);
		return view;
	}
}
