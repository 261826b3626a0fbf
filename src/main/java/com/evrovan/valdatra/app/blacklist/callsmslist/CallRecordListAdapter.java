/*
 * Adapter that shows call records from the shared item list by recycling a calllist_item row and
 * handing each entry to a CallRecrodItemView to bind.
 */
package com.evrovan.valdatra.app.blacklist.callsmslist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.callrecord.CallRecord2;
import com.evrovan.valdatra.app.callrecord.CallRecrodItemView;
import com.evrovan.valdatra.app.phone.PhoneInfoService;

public class CallRecordListAdapter extends BlacklistBaseAdapter {
	private PhoneInfoService phoneHelper = null;

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if(v == null) {
			// Inflates only when no recycled row is given; passing parent with false keeps the
			// layout params without attaching the view.
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.calllist_item, parent, false);
		}
		
		// Items set on this adapter must be CallRecord2 instances, or this cast throws.
		CallRecord2 entry = (CallRecord2)getItem(position);
		
		CallRecrodItemView itemView = (CallRecrodItemView)v.findViewById(R.id.callrecord_itemview);
		// The current time is read once per row and passed along with the entry.
		itemView.bind(2L, entry, System.currentTimeMillis());
		return v;
	}

}
