/*
 * Adapts a list of SearchItem results to rows that show each item's name and its first phone
 * number. Rows are recycled through a ViewHolder kept in the view tag, and a null list reports
 * zero rows.
 */
package com.evrovan.valdatra.app.yellownumber.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.framework.search.result.SearchItem;

import java.util.List;

public class VRPhoneListAdapter extends BaseAdapter {
	private List<SearchItem> items;
	static class ViewHolder{
		TextView titleView;
		TextView numberView;
	}	

	public VRPhoneListAdapter(List<SearchItem> items) {
		super();
		this.items = items;
	}
	@Override
	public int getCount() {		
		return null==items?0:items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	public SearchItem getItemAt(int position){
		// A position outside the list throws from List.get.
		return null==items?null:items.get(position);
	}
	
	@Override
	public long getItemId(int position) {		
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(null==convertView){
			convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.search_phone_list_item_layout, parent, false);
			holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_phone_title);
            holder.numberView = (TextView) convertView.findViewById(R.id.tv_phone_number);
            convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		SearchItem item=getItemAt(position);
		holder.titleView.setText(item.name);		
		// Each item must have a non-null, non-empty phones list; otherwise get(0) throws while the
		// row is built.
		holder.numberView.setText(item.phones.get(0).number);		
		return convertView;
	}

}
