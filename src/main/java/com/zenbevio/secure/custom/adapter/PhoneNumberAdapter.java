package com.zenbevio.secure.custom.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** The numbers of a contact to choose from, one row each. */
public class PhoneNumberAdapter extends BaseAdapter {
	private final Context context;
	private final List<String> numbers;
	private final float density;

	public PhoneNumberAdapter(Context context, List<String> numbers, float density) {
		this.context = context;
		this.numbers = numbers;
		this.density = density;
	}

	@Override
	public int getCount() {
		return numbers.size();
	}

	@Override
	public Object getItem(int position) {
		return numbers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setMinHeight((int) (48 * density));
		row.setPadding((int) (16 * density), 0, (int) (16 * density), 0);
		row.setText(numbers.get(position));
		return row;
	}
}
