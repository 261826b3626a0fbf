package com.evrovan.valdatra.app.blacklist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.blacklist.callsmslist.CallListActivity;
import com.evrovan.valdatra.app.blacklist.callsmslist.SmsListActivity;
import com.evrovan.valdatra.app.blacklist.contactlist.ContactListActivity;
import com.evrovan.valdatra.app.blacklist.regionlist.BlackListRegionActivity;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.ui.dialog.ConfirmDialog;
import com.evrovan.valdatra.app.ui.dialog.ConfirmListener;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.phonefilter.BlacklistEntry;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterApi;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterManager;

/**
 * The black list, or with the "white" extra the white list: its entries, and the ways to add one
 * (typed, from the call log, the SMS inbox, the contacts, and for the black list a region or a
 * number prefix). A tap opens the entry's detail, a long press offers to remove it.
 */
public class BlackListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ConfirmListener {

	private boolean whiteMode;
	private PhoneFilterApi manager;
	private BlacklistAdapter adapter;
	private ListView listView;
	private TextView emptyView;

	/**
	 * Reloads the list when a sub-screen changed it; opening an entry's detail only drops the
	 * "new" badges.
	 */
	private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getBooleanExtra("action_hide_new_sign_only", false)) {
				BlacklistAdapter.newItemCount = 0;
				adapter.notifyDataSetChanged();
			} else {
				reload();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blacklist_layout);
		whiteMode = getIntent().getBooleanExtra("white", false);
		manager = ServiceLocator.getInstance().getService(
				whiteMode ? PhoneFilterManager.class : PhoneFilterApi.class);

		((TextView) findViewById(R.id.blacklist_title)).setText(whiteMode ? "白名单" : "黑名单");
		emptyView = (TextView) findViewById(R.id.blacklist_empty);
		emptyView.setText(whiteMode ? "白名单为空" : "黑名单为空");
		listView = (ListView) findViewById(R.id.blacklist_list);
		adapter = new BlacklistAdapter(manager);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		findViewById(R.id.blacklist_add_manual).setOnClickListener(this);
		findViewById(R.id.blacklist_add_call).setOnClickListener(this);
		findViewById(R.id.blacklist_add_sms).setOnClickListener(this);
		findViewById(R.id.blacklist_add_contact).setOnClickListener(this);
		// Regions and number prefixes are black-list rules only.
		View region = findViewById(R.id.blacklist_add_region);
		View regex = findViewById(R.id.blacklist_add_regex);
		region.setOnClickListener(this);
		regex.setOnClickListener(this);
		region.setVisibility(whiteMode ? View.GONE : View.VISIBLE);
		regex.setVisibility(whiteMode ? View.GONE : View.VISIBLE);

		IntentFilter filter = new IntentFilter("BLACKLIST_DETAIL_UPDATE_ACTION");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(updateReceiver, filter);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		reload();
		listView.setSelection(BlackListViewState.position);
	}

	@Override
	protected void onPause() {
		BlackListViewState.position = listView.getFirstVisiblePosition();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(updateReceiver);
		super.onDestroy();
	}

	/**
	 * Entries saved since the last reload get the "new" badge.
	 */
	private void reload() {
		int added = manager.consumeChangeCount();
		if (added > 0) {
			BlacklistAdapter.newItemCount = added;
		}
		adapter.setEntries(manager.listAll());
		emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	private void open(Class<?> screen) {
		Intent intent = new Intent(this, screen);
		intent.putExtra("white", whiteMode);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.blacklist_add_manual) {
			open(BlackListManualActivity.class);
		} else if (id == R.id.blacklist_add_call) {
			open(CallListActivity.class);
		} else if (id == R.id.blacklist_add_sms) {
			open(SmsListActivity.class);
		} else if (id == R.id.blacklist_add_contact) {
			open(ContactListActivity.class);
		} else if (id == R.id.blacklist_add_region) {
			open(BlackListRegionActivity.class);
		} else if (id == R.id.blacklist_add_regex) {
			open(BlackListRegexActivity.class);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BlacklistEntry entry = adapter.getEntry(position);
		if (entry != null) {
			Intent intent = new Intent(this, BlackListDetailActivity.class);
			intent.putExtra("data", entry);
			intent.putExtra("white", whiteMode);
			startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		BlacklistEntry entry = adapter.getEntry(position);
		if (entry == null) {
			return false;
		}
		view.setTag(entry);
		BlacklistAdapter.deleting = true;
		ConfirmDialog dialog = new ConfirmDialog(this, this, null, whiteMode ? "确定移除白名单？" : "确定移除黑名单？");
		dialog.tag = view;
		dialog.show();
		return true;
	}

	@Override
	public void onOk(Object tag) {
		adapter.onOk(tag);
		reload();
	}

	@Override
	public void onCancel(Object tag) {
		BlacklistAdapter.deleting = false;
	}
}
