/*
 * Adapts a list of VrPhoneItem entries to a list view, choosing the row layout by the item count.
 * A null list counts as zero rows through getCount. Exactly one item gets a single-row layout
 * without a title; more items use a titled row recycled through a ViewHolder.
 */
package com.evrovan.valdatra.app.yellownumber.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.framework.search.result.VrPhoneItem;

import java.util.List;

public class PhoneNumberAdapter extends BaseAdapter {
	private List<VrPhoneItem> items;
	/**
	 * Holds a row's TextViews in the view tag, so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder{
		TextView titleView;
		TextView numberView;
	}	

	public PhoneNumberAdapter(List<VrPhoneItem> items) {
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

	public VrPhoneItem getItemAt(int position){
		// Returns null for a null list; a position outside the list throws from List.get.
		return null==items?null:items.get(position);
	}
	
	@Override
	public long getItemId(int position) {		
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// a single number uses a layout without a title row
		if(getCount()==1){
			// This branch stores no holder, so the number view is looked up again on every call.
			if(null==convertView){
				convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.vr_phones_single_item_layout, parent, false);
	        }
			VrPhoneItem item=getItemAt(position);
	        TextView numberView=(TextView) convertView.findViewById(R.id.tv_phone_number);
	        numberView.setText(item.number);
		}else{
			ViewHolder holder;
			if(null==convertView){
				convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.vr_phones_item_layout, parent, false);
				holder = new ViewHolder();
	            holder.titleView = (TextView) convertView.findViewById(R.id.tv_phone_title);
	            holder.numberView = (TextView) convertView.findViewById(R.id.tv_phone_number);
	            convertView.setTag(holder);
			}else{
				// A recycled view carries the holder that was set when it was inflated in this
				// branch.
				holder=(ViewHolder) convertView.getTag();
			}
			VrPhoneItem item=getItemAt(position);
	        holder.numberView.setText(item.number);
	        holder.titleView.setText(item.title);
		}		
		return convertView;
	}

}
