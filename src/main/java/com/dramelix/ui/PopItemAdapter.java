package com.dramelix.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sg.valdatra.R;

import java.util.List;

/**
 * The entries of a service number's menu popup in a conversation, one line of text each.
 */
public class PopItemAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<String> items;

	public PopItemAdapter(Context context, List<String> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.chatbottom_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.chatBottom_item_text)).setText(items.get(position));
		return convertView;
	}
}
