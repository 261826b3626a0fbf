/*
 * List adapter that shows CallRecord2 rows as CallRecrodItemView items. Each getView also starts
 * SearchCacheService for the row's number, so every bind sends a cache refresh request. All rows
 * format their time against one shared baseTime, which setBaseTime changes.
 */
package com.evrovan.valdatra.app.callrecord;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

class CallRecordAdapter2 extends BaseAdapter {
	/**
	 * The adapter owns this list; setItems replaces its contents instead of keeping the caller's
	 * list.
	 */
	private ArrayList<CallRecord2> items = new ArrayList<CallRecord2>();
	private OnArrowClickListener listener;
	private boolean showDualSim = false;
	/**
	 * Holds the creation time until setBaseTime changes it, and a new value reaches a row only
	 * when that row is next bound.
	 */
	private long baseTime = System.currentTimeMillis();
	private Context context;

	public CallRecordAdapter2(Context context, OnArrowClickListener l,
			boolean showDualSim) {
		super();
		listener = l;
		this.showDualSim = showDualSim;
		this.context = context;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return getItemAt(position);
	}

	public CallRecord2 getItemAt(int position) {
		CallRecord2 item = null;
		if (position >= 0 && position < items.size()) {
			item = items.get(position);
		}
		return item;
	}

	public long getItemId(int position) {
		// Ids are positions; a position out of range yields 0.
		int id = 0;
		if (position >= 0 && position < items.size()) {
			id = position;
		}
		return id;
	}

	interface OnArrowClickListener {
		void onArrowClick(int position);
	}

	private void bindArrowClick(CallRecrodItemView view, final int position) {
		view.setOnArrowClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listener != null) {
					listener.onArrowClick(position);
				}
			}

		});

	}

	private void startSearchService(String number) {
		Intent serviceIntent = new Intent(context, SearchCacheService.class);
		serviceIntent.putExtra("search_number", number);

		context.startService(serviceIntent);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		CallRecord2 item = getItemAt(position);
		startSearchService(item.number);
		CallRecrodItemView view = null;
		// A recycled view is refilled in place and its arrow rebound, because the captured
		// position changes with each reuse.
		if (convertView != null) {
			view = (CallRecrodItemView) convertView;
			view.update(item, baseTime);
			bindArrowClick(view, position);
		} else {
			// New rows use mode 1L, which shows the arrow instead of a checkbox.
			view = new CallRecrodItemView(parent.getContext(), item, baseTime,
					1L, showDualSim);
			bindArrowClick(view, position);
		}

		return view;
	}

	public void setItems(ArrayList<CallRecord2> items) {
		this.items.clear();
		if (items != null && items.size() > 0) {
			this.items.addAll(items);
		}
		// Notifies even when the list ends up empty, so a null or empty argument clears the list
		// view.
		this.notifyDataSetChanged();
	}

	protected void setBaseTime(long baseTime) {
		this.baseTime = baseTime;
	}

}
