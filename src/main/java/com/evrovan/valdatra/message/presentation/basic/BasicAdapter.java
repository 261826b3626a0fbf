package com.evrovan.valdatra.message.presentation.basic;

import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * A list adapter over mList; subclasses build the rows. setData keeps a copy of the data, so
 * clear() never empties the caller's list.
 */
public abstract class BasicAdapter<T> extends BaseAdapter {
	protected ArrayList<T> mList = new ArrayList<T>();

	public void setData(ArrayList<T> data) {
		mList = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
		notifyDataSetChanged();
	}

	public void clear() {
		mList.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	/** Null for a position outside the list. */
	@Override
	public T getItem(int position) {
		return position >= 0 && position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
