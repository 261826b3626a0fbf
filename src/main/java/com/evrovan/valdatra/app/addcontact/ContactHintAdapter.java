/*
 * Serves contact suggestions from its own hints list instead of ArrayAdapter's storage, and
 * getCount, getItem and getView all read that list. Each hint is a "name:number" string. getView
 * inflates the hint row when no view is recycled and splits the hint into its name and phone
 * views.
 */
package com.evrovan.valdatra.app.addcontact;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sg.valdatra.R;

import java.util.ArrayList;

public class ContactHintAdapter extends ArrayAdapter {
	private ArrayList<String> hints = new ArrayList<String>();

	@Override
	public Object getItem(int position) {
		return getHint(position);
	}

	public ContactHintAdapter(Context context, int resource) {
		super(context, resource);
	}

	@Override
	public int getCount() {
		return hints.size();
	}

	public String getHint(int position) {
		// Positions past the end give null rather than throwing.
		if (hints != null && position < hints.size()) {
			return hints.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.add_contact_hint_item, parent, false);
		}
		String d = getHint(position);
		if (!TextUtils.isEmpty(d)) {
			TextView name = (TextView) convertView
					.findViewById(R.id.contact_name);
			TextView phone = (TextView) convertView
					.findViewById(R.id.contact_phone);
			String hintData[] = d.split(":");
			// Only a two-part "name:number" fills the views; any other form leaves a recycled
			// view's earlier text.
			if (hintData != null && hintData.length == 2) {
				name.setText(hintData[0]);
				phone.setText(hintData[1]);
			}
		}

		return convertView;
	}

	public void replaceHints(String ni) {
		// Clearing first keeps at most one hint, so getCount returns 0 or 1.
		hints.clear();
		hints.add(ni);
	}

}
