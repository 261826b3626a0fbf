/*
 * Base list adapter for the blacklist pickers. It holds a list of CallItem rows and answers count,
 * item and id lookups from that list. Drawing rows is left to subclasses, which can call
 * formatTime for timestamps. Rows whose isIntercepted flag is set count as checked, and
 * getCheckedItems gathers them.
 */
package com.evrovan.valdatra.app.blacklist.callsmslist;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evrovan.valdatra.core.util.TimeFormatter;
import com.evrovan.valdatra.framework.incoming.CallItem;

import java.util.ArrayList;

/**
 * 列表适配器基类
 */
public class BlacklistBaseAdapter extends BaseAdapter {
	
	/**
	 * Shared highlight and plain background colours as RGB ints, public and static so any subclass
	 * or caller can read them.
	 */
	public static int colorSelected = Color.rgb(220, 235, 205);
	public static int colorNormal = Color.rgb(246, 246, 246);
	/**
	 * 选中项的下标
	 */
	public int selectedIndex = -1;

	private ArrayList<CallItem> items = new ArrayList<CallItem>();;

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return items.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing when the list is null or the position is past the end,
		// so callers must check for null.
		return (items == null || position >= items.size()) ? null : items.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 设置数据
	 * 
	 * @param items
	 */
	public void setItems(ArrayList<CallItem> items) {
		// Replaces the list reference without copying it; call notifyDataSetChanged afterwards so
		// the view redraws.
		this.items = items;
	}

	/**
	 * 格式化时间
	 * 
	 * @param timestamp
	 * @return
	 */
	protected String formatTime(long timestamp) {
		TimeFormatter tf = new TimeFormatter(System.currentTimeMillis());
		return tf.format(timestamp);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Subclasses override this; the base class draws nothing.
		return null;
	}
	
	/**
	 * Collects the rows whose isIntercepted flag is set, in list order; a list with no such rows
	 * gives an empty result.
	 */
	public ArrayList<CallItem> getCheckedItems(){
		ArrayList<CallItem> ret = new ArrayList<CallItem>();
		for (CallItem item : items){
			if(item.isIntercepted){
				ret.add(item);
			}
		}
		return ret;
	}
}
