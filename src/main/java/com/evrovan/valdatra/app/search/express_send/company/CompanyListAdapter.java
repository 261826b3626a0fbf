/*
 * Adapts a list of CompanyItem to list rows showing a name, an icon and a selected mark. Each row
 * reuses a CompanyViewHolder stored as the view tag, and that holder also carries the item's icon
 * resource and code, which CompanyListActivity reads back on click. The selection is matched by
 * name, set through setSelectedName.
 */
package com.evrovan.valdatra.app.search.express_send.company;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sg.valdatra.R;

import java.io.Serializable;
import java.util.List;

public class CompanyListAdapter extends BaseAdapter {
	private List<CompanyItem> items;
	private String selectedName;
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list view can be bound before items are set.
		return items != null ? items.size() : 0 ;
	}

	public void setItems(List<CompanyItem> items) {
		this.items = items;
	}
	
	public void setSelectedName(String selectedName) {
		this.selectedName = selectedName;
	}
	
	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null ;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CompanyViewHolder holder;
		// Inflates a fresh row and holder only when no recycled view is offered; otherwise the
		// holder comes back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.send_express_company_list_item, parent, false);
			holder = new CompanyViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.send_express_company_list_title);
			holder.iconView = convertView.findViewById(R.id.send_express_company_icon);
			holder.selectedMark = convertView.findViewById(R.id.send_express_company_list_item_select);
		} else {
			holder = (CompanyViewHolder) convertView.getTag();
		}
		
		CompanyItem item = (CompanyItem) getItem(position);
		holder.titleView.setText(item.name);
		// An icon resource of 0, which ExpressCompanyHelper returns for unknown companies, falls
		// back to the default logo.
		if (item.iconRes == 0) {
			holder.iconView.setBackgroundResource(R.drawable.express_logo_default);
		} else {
			holder.iconView.setBackgroundResource(item.iconRes);
		}
		// Copied into the holder so click handling can read them from the row's tag.
		holder.iconRes = item.iconRes;
		holder.code = item.code;
		// Matches by name, so any items sharing the selected name are all marked.
		if (selectedName != null && TextUtils.equals(selectedName, item.name)) {
			holder.selectedMark.setBackgroundResource(R.drawable.blacklist_icon_select);
		} else {
			holder.selectedMark.setBackgroundResource(R.drawable.choose_region_list_item_btn_select);
		}
		// Set on every bind so a newly inflated row carries its holder for reuse and for clicks.
		convertView.setTag(holder);
		return convertView;
	}
	
	public class CompanyViewHolder {
		View iconView;
		TextView titleView;
		View selectedMark;
		int iconRes;
		String code;
	}
	
	/**
	 * Serializable so a list of these can travel as an intent extra to CompanyListActivity.
	 */
	public static class CompanyItem implements Serializable{
		public String name;
		public int iconRes;
		public String code;
		
		public CompanyItem(String name, int iconRes, String code) {
			this.name = name;
			this.iconRes = iconRes;
			this.code = code;
		}
	}
}
