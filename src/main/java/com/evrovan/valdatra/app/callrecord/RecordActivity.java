package com.evrovan.valdatra.app.callrecord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.callrecord.dail.CallRecordListener;
import com.evrovan.valdatra.app.callrecord.dail.DailAdapter;
import com.evrovan.valdatra.app.callrecord.dail.DailItemBinder;
import com.evrovan.valdatra.app.callrecord.dail.DailNumberView;
import com.evrovan.valdatra.app.callrecord.dail.dualsim.DualSimManager;
import com.evrovan.valdatra.app.phone.PhoneCallHelper2;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.core.broadcast.Broadcaster;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.TaskExecutor;
import com.evrovan.valdatra.framework.bigram.SearchHit;
import com.evrovan.valdatra.framework.bigram.SearchResult;
import com.evrovan.valdatra.framework.bigram.SearchResultListener;

import java.util.ArrayList;

/**
 * The call-log tab of the main screen: the call log grouped by number, newest first, and the dial
 * pad whose input searches contacts and the call log. A row's arrow opens the number's history,
 * a tap calls it back, a long press opens the record menu.
 */
public class RecordActivity extends BaseActivity implements ResultListener,
		CallRecordAdapter2.OnArrowClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, SearchResultListener, CallRecordListener {

	private static final int REQUEST_MENU = 1;

	private ListView recordList;
	private TextView emptyView;
	private ListView searchList;
	private DailNumberView dialPad;
	private CallRecordAdapter2 adapter;
	private DailAdapter searchAdapter;
	/** The last result of a load: the grouped list and each number's records. */
	private CallLogResult result;
	private CallLogLoadTask loadTask;
	/** The number whose record menu is open. */
	private String menuNumber;

	private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			reload();
		}
	};

	private final ContentObserver callLogObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			reload();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_layout);
		recordList = (ListView) findViewById(R.id.record_list);
		emptyView = (TextView) findViewById(R.id.record_empty);
		searchList = (ListView) findViewById(R.id.record_search_list);
		dialPad = (DailNumberView) findViewById(R.id.record_dial_pad);

		adapter = new CallRecordAdapter2(this, this, DualSimManager.getInstance().hasDualSim());
		recordList.setAdapter(adapter);
		recordList.setOnItemClickListener(this);
		recordList.setOnItemLongClickListener(this);

		searchAdapter = new DailAdapter(this, new DailItemBinder.ContactInfoProvider() {
			@Override
			public NumberTagInfo findContact(String number) {
				return CallRecordFormatter.getInstance().queryCallInfo(number, false);
			}
		});
		searchList.setAdapter(searchAdapter);
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object hit = searchAdapter.getItem(position);
				if (hit instanceof SearchHit) {
					PhoneCallHelper2.dialNumber(((SearchHit) hit).getNumber(), RecordActivity.this);
				}
			}
		});
		dialPad.setOnTabExchangeAction(this);
		dialPad.startBigramMatch(this);

		getBroadcaster().register(refreshReceiver, new IntentFilter("notify_call_log_refresh"));
		getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, callLogObserver);
		reload();
	}

	@Override
	protected void onDestroy() {
		getBroadcaster().unregister(refreshReceiver);
		getContentResolver().unregisterContentObserver(callLogObserver);
		dialPad.stopBigramMatch();
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		super.onDestroy();
	}

	private Broadcaster getBroadcaster() {
		return ServiceLocator.getInstance().getService(Broadcaster.class);
	}

	/**
	 * Reads the call log again; a load still running is cancelled first.
	 */
	private void reload() {
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		loadTask = new CallLogLoadTask(this, this, DualSimManager.getInstance().hasDualSim());
		ServiceLocator.getInstance().getService(TaskExecutor.class).execute(loadTask);
	}

	/**
	 * Partial and final results alike; a null result is an empty call log.
	 */
	@Override
	public void onResult(CallLogResult result) {
		this.result = result;
		ArrayList<CallRecord2> records = result == null ? null : result.callLogs;
		adapter.setBaseTime(System.currentTimeMillis());
		adapter.setItems(records);
		emptyView.setVisibility(records == null || records.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Called by the main tab host when this tab is clicked; a second click on it opens or closes
	 * the dial pad.
	 */
	public void onTabClicked(boolean tabChanged) {
		if (!tabChanged) {
			if (dialPad.isKeyboardPanelVisible()) {
				dialPad.hidePanelAndTabs();
			} else {
				dialPad.showPanelAndTabs();
			}
		}
	}

	@Override
	public void onArrowClick(int position) {
		CallRecord2 record = adapter.getItemAt(position);
		if (record == null) {
			return;
		}
		Intent intent = new Intent(this, CallRecordDetailActivity.class);
		intent.putExtra("number", record.displayNumber);
		ArrayList<CallRecord2> records = result != null && result.taskMap != null
				? result.taskMap.get(record.displayNumber) : null;
		if (records != null) {
			intent.putExtra("detail", new ArrayList<CallRecord2>(records));
		}
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CallRecord2 record = adapter.getItemAt(position);
		if (record != null) {
			PhoneCallHelper2.dialNumber(record.number, this);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		CallRecord2 record = adapter.getItemAt(position);
		if (record == null) {
			return false;
		}
		menuNumber = record.displayNumber;
		Intent intent = new Intent(this, CallLogMenuActivity.class);
		intent.putExtra("intent_number", record.displayNumber);
		intent.putExtra("intent_name", record.name);
		intent.putExtra("intent_is_contact", record.isContact);
		intent.putExtra("intent_is_black", CallRecordFormatter.getInstance().isSpamNumber(record.number));
		startActivityForResult(intent, REQUEST_MENU);
		return true;
	}

	/**
	 * The menu asks, with "intent_del_all", to delete every record of the number.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_MENU && resultCode == RESULT_OK && data != null
				&& data.getBooleanExtra("intent_del_all", false) && menuNumber != null) {
			new CallRecordDetailActivity.CallRecordDeleteTask(null, menuNumber).execute();
		}
	}

	@Override
	public void onResult(SearchResult searchResult) {
		final ArrayList<Object> hits = searchResult.getItems();
		final String keyword = searchResult.getQuery();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Contacts and call-log hits come first; the title row goes before the others.
				int headerPosition = 0;
				for (Object hit : hits) {
					if (((SearchHit) hit).getQueryPosition() != 3) {
						headerPosition++;
					}
				}
				searchAdapter.updateData(hits, keyword, headerPosition);
				boolean searching = keyword.length() > 0;
				searchList.setVisibility(searching ? View.VISIBLE : View.GONE);
				recordList.setVisibility(searching ? View.GONE : View.VISIBLE);
			}
		});
	}

	/** The dial pad's function tab opened: typing has begun. */
	@Override
	public void onShow() {
		searchList.setVisibility(View.VISIBLE);
		recordList.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
	}

	/** The dial pad's input is empty again. */
	@Override
	public void onHide() {
		searchList.setVisibility(View.GONE);
		recordList.setVisibility(View.VISIBLE);
		emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}
}
