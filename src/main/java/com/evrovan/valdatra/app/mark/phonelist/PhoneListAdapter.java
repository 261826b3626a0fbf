package com.evrovan.valdatra.app.mark.phonelist;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.phone.PhoneCallHelper2;
import com.evrovan.valdatra.core.util.TimeFormatter;

/**
 * The user's marks that the server has accepted, one page at a time: a row per mark (number, its
 * place, tag and when it was marked), then a "更多" row while the page's timestamp says more exist,
 * which asks the more-listener for the next page.
 */
public class PhoneListAdapter extends BaseAdapter {
	private MissCallGroup page;
	private View.OnClickListener moreClickListener;

	public void setList(MissCallGroup page) {
		this.page = page;
	}

	public void clearList() {
		page = null;
	}

	public void setMoreClickListener(View.OnClickListener listener) {
		moreClickListener = listener;
	}

	private int getDataCount() {
		return page == null || page.getRecords() == null ? 0 : page.getRecords().size();
	}

	private boolean hasMore() {
		return page != null && page.getTimestamp() != -1L;
	}

	@Override
	public int getCount() {
		return hasMore() ? getDataCount() + 1 : getDataCount();
	}

	@Override
	public Object getItem(int position) {
		if (position < 0 || position >= getCount()) {
			return null;
		}
		return position == getDataCount() ? "更多" : page.getRecords().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_mark_item, parent, false);
		}
		TextView number = (TextView) convertView.findViewById(R.id.my_mark_number);
		TextView tag = (TextView) convertView.findViewById(R.id.my_mark_tag);
		TextView time = (TextView) convertView.findViewById(R.id.my_mark_time);
		TextView region = (TextView) convertView.findViewById(R.id.my_mark_region);
		TextView state = (TextView) convertView.findViewById(R.id.my_mark_state);
		Object item = getItem(position);
		if (item instanceof MarkItem) {
			MarkItem mark = (MarkItem) item;
			number.setText(mark.getNumber());
			region.setText(PhoneCallHelper2.getNumberCarrier(mark.getNumber()));
			tag.setText(mark.getTag() == null ? "" : mark.getTag());
			time.setText(new TimeFormatter(System.currentTimeMillis()).formatRelative(mark.getCreatedAt()));
			state.setText("有效");
			state.setTextColor(Color.parseColor("#4caf50"));
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
		} else {
			number.setText((String) item);
			region.setText("");
			tag.setText("");
			time.setText("");
			state.setText("");
			convertView.setOnClickListener(moreClickListener);
		}
		return convertView;
	}
}
