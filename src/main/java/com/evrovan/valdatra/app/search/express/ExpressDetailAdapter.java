/*
 * Shows a list of shipment trace entries in a ListView as a vertical timeline. getView inflates or
 * recycles a row, keeps its child views in a ViewHolder stored as the row's tag, and stores the
 * bound position as the tag of the time marker. That stored position lets a recycled row that last
 * showed row 0 drop the first-row styling before it shows another entry. The last row hides its
 * connecting line.
 */
package com.evrovan.valdatra.app.search.express;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.search.express.history.ExpressRecord;

import java.util.List;

public class ExpressDetailAdapter extends BaseAdapter {

	/**
	 * Caches a row's child views so recycled rows skip findViewById; one instance lives in each
	 * row's tag.
	 */
	class ViewHolder {
		View newMarker;
		View timeMarker;
		View timeLine;
		View timeLineFill;
		TextView statusText;
		TextView timeText;
	}

	private List<ExpressRecord.Trace> items;

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	/**
	 * Only swaps the reference and notifies no observers, so the caller must call
	 * notifyDataSetChanged before a shown list redraws. A null list makes getCount return 0.
	 */
	public void setItems(List<ExpressRecord.Trace> items) {
		this.items = items;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Position this recycled view showed before, to undo its first/last row styling
		int oldPosition = -1;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.search_express_detail_item, parent, false);
			holder = new ViewHolder();
			holder.statusText = (TextView) convertView
					.findViewById(R.id.express_detail_item_status_info);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.express_detail_item_status_time);
			holder.newMarker = convertView
					.findViewById(R.id.express_detail_item_time_new);
			holder.timeMarker = convertView
					.findViewById(R.id.express_detail_item_time);
			holder.timeLine = convertView
					.findViewById(R.id.express_detail_item_time_line);
			holder.timeLineFill = convertView
					.findViewById(R.id.express_detail_item_time_line_fill);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// For rows this adapter created, this tag always holds an Integer, because every bind
			// ends by storing its position there, so the unboxing never sees null.
			oldPosition = (Integer) holder.timeMarker.getTag();
		}

		// Only row 0 gets its own styling: the new marker instead of the time marker, an invisible
		// fill with a different height, and highlighted text. Other positions keep the inflated
		// look, so the branch below resets only a view whose last position was 0.
		if (position == 0) {
			holder.newMarker.setVisibility(View.VISIBLE);
			holder.timeMarker.setVisibility(View.GONE);
			holder.timeLineFill.setVisibility(View.INVISIBLE);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.timeLineFill
					.getLayoutParams();
			float length = convertView.getResources().getDimension(
					R.dimen.express_detail_timeline_fill_new);
			params.height = Math.round(length);
			holder.timeLineFill.setLayoutParams(params);
			holder.statusText.setTextColor(Color.parseColor("#3acc00"));
			holder.timeText.setTextColor(Color.parseColor("#3acc00"));
		} else if (oldPosition == 0) {
			holder.newMarker.setVisibility(View.GONE);
			holder.timeMarker.setVisibility(View.VISIBLE);
			holder.timeLineFill.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.timeLineFill
					.getLayoutParams();
			float length = convertView.getResources().getDimension(
					R.dimen.express_detail_timeline_fill);
			params.height = Math.round(length);
			holder.timeLineFill.setLayoutParams(params);
			holder.statusText.setTextColor(Color.parseColor("#828282"));
			holder.timeText.setTextColor(Color.parseColor("#828282"));
		}

		// The last row, e.g. index 4 of 5 entries, hides the line that would lead to a following
		// entry. Every other row shows it, which also undoes an earlier hide on a recycled view.
		if (position == getCount() - 1) {
			holder.timeLine.setVisibility(View.GONE);
		} else {
			holder.timeLine.setVisibility(View.VISIBLE);
		}

		ExpressRecord.Trace trace = (ExpressRecord.Trace) getItem(position);
		holder.statusText.setText(trace.context);
		holder.timeText.setText(trace.time);
		
		holder.timeMarker.setTag(position);

		return convertView;
	}

}
