/*
 * Supplies one grid page's cells, turning each YPClickableItem into a SquareClickItemView and
 * rebinding a recycled SquareClickItemView to the new item.
 */
package com.evrovan.valdatra.app.search.new_navigation.blockviews;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evrovan.valdatra.app.search.new_navigation.act_entity.YPClickableItem;
import com.evrovan.valdatra.app.search.new_navigation.itemviews.SquareClickItemView;

import java.util.ArrayList;
import java.util.List;

public class ItemAdapter extends BaseAdapter {
	
	List<YPClickableItem> items = new ArrayList<YPClickableItem>();
	
	/**
	 * Keeps the given list itself, not a copy, so later changes to it show through; a null list
	 * makes getCount return 0.
	 */
	public void setItems(List<YPClickableItem> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		YPClickableItem ret = null;
		// Negative positions yield null.
		if (position >= 0 && items.size() >= position) {
			ret = items.get(position);
		} else {
			ret = null;
		}
		return ret;
	}

	@Override
	public long getItemId(int position) {
		return 0L;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		Object item = getItem(position);
		if (item instanceof YPClickableItem ) {
			// A recycled SquareClickItemView is rebound to the item; with no recycled view a new
			// one is built from the item, and any other recycled view is returned unchanged.
			if (convertView instanceof SquareClickItemView) {
				v = (SquareClickItemView)convertView;
				((SquareClickItemView)v).setData((YPClickableItem)item);
			} else {
				if (convertView == null) {
					v = new SquareClickItemView(parent.getContext(), (YPClickableItem)item);
				} else {
					v = convertView;
				}
			}
		} 
		return v;
	}

}
