package com.evrovan.valdatra.app.mark.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrovan.valdatra.app.mark.phonelist.MarkItem;
import com.evrovan.valdatra.core.util.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * The helps of the help screen, a row each (number and tag, then when), and a last row that tells
 * the load state: 1 more can be loaded, 2 loading, 3 all are shown; 0 shows no last row.
 */
public class HelpListAdapter extends BaseAdapter {
	private List<MarkItem> helps;
	private int loadState = 0;

	public HelpListAdapter(List<MarkItem> helps) {
		this.helps = helps != null ? helps : new ArrayList<MarkItem>();
	}

	public void setList(List<MarkItem> helps, boolean hasMore) {
		this.helps = helps;
		setLoadState(helps.isEmpty() ? 0 : hasMore ? 1 : 3);
	}

	public void setLoadState(int state) {
		loadState = state;
		notifyDataSetChanged();
	}

	public boolean canLoadMore() {
		return loadState == 1;
	}

	public boolean reachedEnd() {
		return loadState == 3;
	}

	/** The help at position, or null on the last row. */
	public MarkItem getHelpItem(int position) {
		return position >= 0 && position < helps.size() ? helps.get(position) : null;
	}

	@Override
	public int getCount() {
		return loadState == 0 ? helps.size() : helps.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return getHelpItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2,
					parent, false);
		}
		TextView title = (TextView) convertView.findViewById(android.R.id.text1);
		TextView detail = (TextView) convertView.findViewById(android.R.id.text2);
		MarkItem help = getHelpItem(position);
		if (help != null) {
			title.setText(help.getNumber() + "  " + (help.getTag() == null ? "" : help.getTag()));
			detail.setText(new TimeFormatter(System.currentTimeMillis()).formatRelative(help.getCreatedAt()));
		} else {
			title.setText(loadState == 2 ? "\u6b63\u5728\u52a0\u8f7d..." : loadState == 1 ? "\u52a0\u8f7d\u66f4\u591a"
					: "\u6ca1\u6709\u66f4\u591a\u4e86");
			detail.setText("");
		}
		return convertView;
	}
}
