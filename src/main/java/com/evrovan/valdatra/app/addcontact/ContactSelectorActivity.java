/*
 * Shows the numbers held by BlacklistChecker in a list and returns the one the user taps to the
 * calling activity. onCreate copies the keys of the blacklist map into the adapter. onItemClick
 * looks up the number by row position, puts it in the result Intent and finishes.
 */
package com.evrovan.valdatra.app.addcontact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.blacklist.BlacklistChecker;
import com.evrovan.valdatra.app.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Set;

public class ContactSelectorActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	private ListView listView;
	private ContactAdapter adapter;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_selector_layout);
		listView = (ListView) findViewById(R.id.contact_selector_list);
		adapter = new ContactAdapter(this);
		ArrayList<String> blacklist = new ArrayList<String>();
		// Rows follow the iteration order of the key set returned by getBlacklist. The list is a
		// copy taken once, so later blacklist changes do not appear until the activity is created
		// again.
		for (String num : BlacklistChecker.getInstance().getBlacklist().keySet()) {
			blacklist.add(num);
		}
		adapter.setData(blacklist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String number = adapter.getNumber(position);
		Intent intent = new Intent();
		// The number is carried as the Intent action, not as an extra, so the caller must read it
		// with getAction().
		intent.setAction(number);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * One row per number.
	 */
	static class ContactAdapter extends BaseAdapter {
		private final Context context;
		private ArrayList<String> numbers = new ArrayList<String>();

		ContactAdapter(Context context) {
			this.context = context;
		}

		/**
		 * Replaces the list reference and asks the ListView to redraw.
		 */
		void setData(ArrayList<String> numbers) {
			this.numbers = numbers;
			notifyDataSetChanged();
		}

		String getNumber(int position) {
			return numbers.get(position);
		}

		@Override
		public int getCount() {
			return numbers.size();
		}

		@Override
		public Object getItem(int position) {
			return getNumber(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when it is a TextView and otherwise builds a new one;
			// padding is 24 pixels on each side.
			TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
			view.setPadding(24, 24, 24, 24);
			view.setText(getNumber(position));
			return view;
		}
	}
}
