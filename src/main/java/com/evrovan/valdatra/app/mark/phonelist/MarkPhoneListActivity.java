/*
 * Shows two lists of phone numbers and opens MarkActivity for a tapped row. One list holds
 * incoming, missed and voicemail numbers from the system call log that have no contact name. The
 * other holds the numbers kept in the mark store. Two background tasks fill the adapters in
 * onCompletion, and a DataSetObserver per adapter then shows either the list or its empty tip. The
 * flags missLoadable and markLoadable let each load run once until a call-log change, a broadcast
 * or a mark result sets them back to true. leftModeSelected records which tab, marked (left) or
 * call log (right), owns the loading spinner.
 */
package com.evrovan.valdatra.app.mark.phonelist;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import java.util.ArrayList;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.mark.main.MarkActivity;
import com.evrovan.valdatra.app.ui.BaseSlideMenuActivity;
import com.evrovan.valdatra.app.ui.widget.LoadingEmptyTipView;
import com.evrovan.valdatra.app.ui.widget.SlgTitleLayout;
import com.evrovan.valdatra.core.broadcast.Broadcaster;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.BackgroundTask;
import com.evrovan.valdatra.core.task.TaskExecutor;
import com.evrovan.valdatra.framework.mark.CallLogGroup;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;
import com.evrovan.valdatra.service.mark.VoiceMarkManager;
import com.evrovan.valdatra.framework.telephony.ContactService;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.callstore.DownloadRecord;
import com.evrovan.valdatra.app.ui.dialog.ToastManager;
import com.evrovan.valdatra.app.util.DebugLog;

public class MarkPhoneListActivity extends BaseSlideMenuActivity implements OnClickListener {
	public static String className = "MarkPhoneListActivity";
	/**
	 * When the launching intent has a non-empty string under this key, onCreate shows the single
	 * title with that text and opens the call-log list instead of the two-tab header.
	 */
	public static String titleExtraKey = className + "_title";

	/**
	 * Both adapters hold DownloadRecord items; markAdapter is filled by MarkedNumbersLoadTask and
	 * missAdapter by CallLogsLoadTask.
	 */
	MarkPhoneListAdapter markAdapter;
	MarkPhoneListAdapter missAdapter;

	ListView missCallList;
	ListView markCallList;
	View rightTitleBtn;
	View leftTitleBtn;
	private View rightTitleChoose;
	private View leftTitleChoose;
	LoadingEmptyTipView missPhoneEmptyTip = null;
	LoadingEmptyTipView markPhoneEmptyTip = null;

	VoiceMarkManager markStore;
	TaskExecutor taskExecutor;
	ContactService numberNormalizer;
	NumberLookup phoneInfoManager;

	private OnItemClickListener missItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The tapped position indexes into missAdapter; source 0 tells onActivityResult which
			// list the row came from.
			openMarkActivity(position, 0);
		}
	};

	private OnItemClickListener markItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			openMarkActivity(position, 1);
		}
	};

	/**
	 * Runs after each notifyDataSetChanged on missAdapter: with at least one row the list is shown
	 * and the tip hidden, with none the tip shows its empty state.
	 */
	public DataSetObserver missObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			if (missAdapter.getCount() > 0) {
				missPhoneEmptyTip.setVisibility(View.GONE);
				missCallList.setVisibility(View.VISIBLE);
			} else {
				missPhoneEmptyTip.showEmpty();
			}
		}

		@Override
		public void onInvalidated() {
			super.onInvalidated();
		}
	};

	public DataSetObserver markObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			if (markAdapter.getCount() > 0) {
				markPhoneEmptyTip.setVisibility(View.GONE);
				markCallList.setVisibility(View.VISIBLE);
			} else {
				markPhoneEmptyTip.showEmpty();
			}
		}

		@Override
		public void onInvalidated() {
			super.onInvalidated();
		}
	};

	// Converts stored mark records into list items.
	static ArrayList toCallLogItems(ArrayList records) {
		// The mark time string is parsed into size, so one non-numeric value throws and fails the
		// whole conversion; the number goes into url and the tag into tag.
		ArrayList<DownloadRecord> items = new ArrayList<DownloadRecord>();
		// The unchecked cast requires every element to be a CallLogGroup, or a ClassCastException
		// is thrown here.
		for (CallLogGroup record : (ArrayList<CallLogGroup>) records) {
			DownloadRecord item = new DownloadRecord();
			item.size = Long.parseLong(record.getMarkTime());
			item.url = record.getNumber();
			item.tag = record.getTag();
			items.add(item);
		}
		return items;
	}

	// source 0 is the missed-call list, 1 the marked list
	private void openMarkActivity(int itemIndex, int source) {
		DownloadRecord item;
		if (source == 0) {
			item = (DownloadRecord) missAdapter.getItem(itemIndex);
		} else {
			item = (DownloadRecord) markAdapter.getItem(itemIndex);
		}
		// A null item, for a position the adapter no longer has, opens nothing.
		if (item != null) {
			Intent intent = new Intent(this, MarkActivity.class);
			intent.putExtra("number", item.url);
			// size carries the call date for call-log rows and the mark time for marked rows; for
			// call-log rows startTime holds the call duration, sent as a string under "time".
			intent.putExtra("data", item.size);
			intent.putExtra("time", "" + item.startTime);
			intent.putExtra("class", className);
			// mark_index and mark_source are meant to come back in the result so onActivityResult
			// can find the row again.
			intent.putExtra("mark_index", itemIndex);
			intent.putExtra("mark_source", source);
			// An existing mark for the number sends mark_add false plus its type; type 0 with a
			// non-empty tag also passes the tag and shows a toast with it, and type 1 shows a
			// different toast.
			CallLogGroup record = markStore.findGroup(phoneInfoManager.lookupByNumber(item.url));
			if (record != null) {
				intent.putExtra("mark_add", false);
				intent.putExtra("mark_type", record.getMarkType());
				if (record.getMarkType() == 0) {
					if (!TextUtils.isEmpty(record.getTag())) {
						intent.putExtra("tag", record.getTag());
						ToastManager.getInstance().show("\u5df2\u6807\u8bb0\u4e3a:" + record.getTag());
					}
				} else if (record.getMarkType() == 1) {
					ToastManager.getInstance().show("\u5df2\u8bed\u97f3\u6807\u8bb0");
				}
			} else {
				intent.putExtra("mark_add", true);
			}
			// Request code 0 is the only one onActivityResult handles.
			startActivityForResult(intent, 0);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSlideContentView(R.layout.mark_list_layout);

		// The services are fetched before any load, because loads and tasks read these fields.
		markStore = ServiceLocator.getInstance().getService(VoiceMarkManager.class);
		taskExecutor = ServiceLocator.getInstance().getService(TaskExecutor.class);
		phoneInfoManager = ServiceLocator.getInstance().getService(NumberLookup.class);
		numberNormalizer = ServiceLocator.getInstance().getService(ContactService.class);

		leftTitleBtn = findViewById(R.id.left_title_btn);
		rightTitleBtn = findViewById(R.id.right_title_btn);
		leftTitleChoose = findViewById(R.id.left_title_choose);
		rightTitleChoose = findViewById(R.id.right_title_choose);
		
		missCallList = (ListView) findViewById(R.id.missing_call_list);
		markCallList = (ListView) findViewById(R.id.mark_call_list);

		missPhoneEmptyTip = (LoadingEmptyTipView) findViewById(R.id.miss_phone_empty_tip);
		missPhoneEmptyTip.setVgContentView(missCallList);
		
		markPhoneEmptyTip = (LoadingEmptyTipView) findViewById(R.id.mark_phone_empty_tip);
		markPhoneEmptyTip.setVgContentView(markCallList);
		
		singleTitleLayout = (SlgTitleLayout) findViewById(R.id.single_title_layout);
		doubleTitleLayout = findViewById(R.id.double_title_layout);
		missListView = findViewById(R.id.miss_list_view);
		markListView = findViewById(R.id.mark_list_view);

		leftTitleBtn.setOnClickListener(this);
		rightTitleBtn.setOnClickListener(this);

		missAdapter = new MarkPhoneListAdapter(1);
		markAdapter = new MarkPhoneListAdapter(2);

		missCallList.setAdapter(missAdapter);
		missCallList.setOnItemClickListener(missItemClickListener);

		markCallList.setAdapter(markAdapter);
		markCallList.setOnItemClickListener(markItemClickListener);

		// The observers are registered before any load starts, so each result updates the empty
		// tip.
		missAdapter.registerDataSetObserver(missObserver);
		markAdapter.registerDataSetObserver(markObserver);

		// Changes are watched on contacts and the call log with descendants, but onChange acts
		// only on the exact call-log URI.
		getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contentObserver);
		getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, contentObserver);

		IntentFilter filter = new IntentFilter("mark.phonelist.MarkPhoneListActivity");
		// The receiver is created once and unregistered and nulled in onDestroy.
		if (resultReceiver == null) {
			resultReceiver = new PhoneListReceiver(this);
		}
		Broadcaster bus = ServiceLocator.getInstance().getService(Broadcaster.class);

		bus.register(resultReceiver, filter);

		String title = getIntent().getStringExtra(titleExtraKey);

		// With no title the marked tab is shown first, and onResume loads it; with a title only
		// the call log is shown and loaded at once.
		if (TextUtils.isEmpty(title)) {
			doubleTitleLayout.setVisibility(View.VISIBLE);
			singleTitleLayout.setVisibility(View.GONE);
			updateEmptyTip();
			leftModeSelected = true;
		} else {
			leftModeSelected = false;
			doubleTitleLayout.setVisibility(View.GONE);
			singleTitleLayout.setVisibility(View.VISIBLE);
			singleTitleLayout.setTitleText(title);
			loadCallLogs();
		}
	}

	boolean markLoadable = true;
	boolean missLoadable = true;
	private SlgTitleLayout singleTitleLayout;
	private View doubleTitleLayout;
	private View missListView;
	View markListView;

	private boolean leftModeSelected = true;

	private void loadCallLogs() {
		int visibility = singleTitleLayout.getVisibility();

		// missLoadable gates the load and clearing markLoadable here also blocks mark reloads
		// until a reset. For example, after the call log loads once, a tap on the left tab reloads
		// nothing until the call log changes.
		if (missLoadable) {
			missLoadable = false;
			markLoadable = false;
			// This cursor only decides whether to show the spinner: with no rows none is shown;
			// the task queries again on its own.
			Cursor cursor = queryCallLogs();
			try {
				if (cursor != null && cursor.getCount() > 0) {
					DebugLog.log("MarkPhoneListActivity.showWaitDialog()");
					if (leftModeSelected) {
						markPhoneEmptyTip.showLoadingNoMessage();
					} else {
						missPhoneEmptyTip.showLoadingNoMessage();
					}
				}
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}

			// The task runs even for an empty call log, so the adapter always gets a result.
			taskExecutor.execute(new CallLogsLoadTask(this));
		}
		// The tab switch and refresh run even when the load is gated; the refresh makes
		// missObserver recheck the empty tip.
		rightTitleChoose.setVisibility(View.VISIBLE);
		leftTitleChoose.setVisibility(View.GONE);
		missListView.setVisibility(View.VISIBLE);
		markListView.setVisibility(View.GONE);
		missAdapter.notifyDataSetChanged();
	}

	/**
	 * Starts a load without checking or changing the flags.
	 */
	void reloadCallLogs() {
		taskExecutor.execute(new CallLogsLoadTask(this));
	}

	final void loadMarkedNumbers() {
		if (markLoadable) {
			markLoadable = false;
			// With an empty store no task runs; clearing and notifying makes markObserver show the
			// empty tip straight away.
			if (markStore.count() > 0) {
				DebugLog.log("MarkPhoneListActivity.showWaitDialog()");
				if (leftModeSelected) {
					markPhoneEmptyTip.showLoadingNoMessage();
				} else {
					missPhoneEmptyTip.showLoadingNoMessage();
				}
				taskExecutor.execute(new MarkedNumbersLoadTask(this));
			} else {
				markAdapter.clear();
				markAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Switches to the marked tab and sets its tip from the adapter's current row count.
	 */
	private void updateEmptyTip() {
		if (markAdapter.getCount() > 0) {
			markPhoneEmptyTip.setVisibility(View.GONE);
			markCallList.setVisibility(View.VISIBLE);
		} else {
			markPhoneEmptyTip.showEmpty();
		}
		rightTitleChoose.setVisibility(View.GONE);
		leftTitleChoose.setVisibility(View.VISIBLE);
		markListView.setVisibility(View.VISIBLE);
		missListView.setVisibility(View.GONE);
	}

	final Cursor queryCallLogs() {
		// Keeps rows whose TYPE equals the incoming, missed or voicemail constant; rows are
		// returned newest first by DATE and the caller must close the cursor.
		String queryCondition = String.format("%s = %d OR %s = %d OR %s=%d "
				, CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE // 
				, CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE // 								
				, CallLog.Calls.TYPE, CallLog.Calls.VOICEMAIL_TYPE
				);

		ContentResolver resolver = getContentResolver();
		Cursor cursor = resolver.query(CallLog.Calls.CONTENT_URI, null, queryCondition, null, CallLog.Calls.DATE
				+ " DESC");
		return cursor;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, but reloads only while markLoadable is true, as on first start or
		// after a reset.
		loadMarkedNumbers();
	}

	@Override
	protected void onDestroy() {
		// The one content observer is removed for both URIs it was registered on.
		getContentResolver().unregisterContentObserver(contentObserver);
		if (resultReceiver != null) {
			Broadcaster bus = ServiceLocator.getInstance().getService(Broadcaster.class);
			bus.unregister(resultReceiver);
			resultReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * Hides the tip of the tab selected when a task completes, which can differ from the tab that
	 * showed the spinner if the user switched in between.
	 */
	protected final void closeWaitDialog() {
		DebugLog.log("MarkPhoneListActivity.closeDialog()");
		if (leftModeSelected) {
			markPhoneEmptyTip.hideAll();
		} else {
			missPhoneEmptyTip.hideAll();
		}

	}

	/**
	 * The copy lets the marked list hold its own item, so setting its time does not change the
	 * call-log row; null gives null.
	 */
	private static DownloadRecord copyOf(DownloadRecord item) {
		if (item == null) {
			return null;
		}
		DownloadRecord copy = new DownloadRecord();
		copy.url = item.url;
		copy.path = item.path;
		copy.startTime = item.startTime;
		copy.size = item.size;
		copy.tag = item.tag;
		return copy;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results for request code 0 with RESULT_OK are handled.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			int markSource = data.getIntExtra("mark_source", 0);
			int markState = data.getIntExtra("mark_state", 0);
			String markTag = data.getStringExtra("tag");
			int itemIndex = data.getIntExtra("mark_index", 0);
			boolean isMiss = data.getBooleanExtra("mark_add", false);
			markAdapter.notifyDataSetChanged();
			// Only a mark made from the call list (source 0) with a nonzero state updates the
			// lists; marks from the marked list get only the refresh above.
			if (markState != 0 && markSource == 0) {
				if (missAdapter != null && missAdapter.getCount() > 0) {
					missAdapter.updateTag(itemIndex, markTag);
					missAdapter.notifyDataSetChanged();

					markAdapter.notifyDataSetChanged();
					// When the result carries mark_add true the number was not yet marked, so a
					// copy stamped with the current time is appended to the marked list.
					if (isMiss) {
						DownloadRecord item = (DownloadRecord) missAdapter.getItem(itemIndex);
						if (item != null) {
							DownloadRecord copy = copyOf(item);
							copy.size = System.currentTimeMillis();
							markAdapter.addItem(copy);
						}
					}
					// State 1 resets markLoadable so the marked list is read again from the store.
					if (markState == 1) {
						markLoadable = true;
						loadMarkedNumbers();
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_btn:
			loadMarkedNumbers();
			updateEmptyTip();
			leftModeSelected = true;
			markAdapter.notifyDataSetChanged();
			break;
		case R.id.right_title_btn:
			// leftModeSelected is set before loading so the spinner appears on the call-list tip.
			leftModeSelected = false;
			loadCallLogs();
			break;
		}
	}

	private PhoneListReceiver resultReceiver = null;;

	/**
	 * The Handler is made on the main thread during field setup, so onChange runs there and may
	 * touch views.
	 */
	private ContentObserver contentObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange, Uri uri) {
			if (uri.toString().equals("content://call_log/calls")) {
				// Both flags are reset because each load is skipped while its flag is false; the
				// call log is reloaded only when the single-title view is showing.
				markLoadable = true;
				missLoadable = true;

				loadMarkedNumbers();
				if (singleTitleLayout.getVisibility() == View.VISIBLE) {
					loadCallLogs();
				}
			}
		};
	};

	/** A mark was made or taken back elsewhere: the marked list is loaded again. */
	static class PhoneListReceiver extends BroadcastReceiver {
		private final MarkPhoneListActivity activity;

		PhoneListReceiver(MarkPhoneListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The flag must be set first, or loadMarkedNumbers does nothing.
			activity.markLoadable = true;
			activity.loadMarkedNumbers();
		}
	}

	/**
	 * Reads the incoming calls of the call log, latest first: one row per number (at most 100),
	 * leaving out numbers that have a contact name, each with the tag it is marked with.
	 */
	static class CallLogsLoadTask extends BackgroundTask<ArrayList<DownloadRecord>> {
		private final MarkPhoneListActivity activity;

		CallLogsLoadTask(MarkPhoneListActivity activity) {
			this.activity = activity;
		}

		@Override
		protected ArrayList<DownloadRecord> doWork() throws Exception {
			ArrayList<DownloadRecord> items = new ArrayList<DownloadRecord>();
			ArrayList<String> numbers = new ArrayList<String>();
			Cursor cursor = activity.queryCallLogs();
			try {
				// The loop ends at 100 items or the last row; rows with an empty number are
				// skipped without counting.
				while (cursor != null && cursor.moveToNext() && items.size() < 100) {
					String number = cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.NUMBER));
					if (TextUtils.isEmpty(number)) {
						continue;
					}
					PhoneNumberInfo info = activity.phoneInfoManager.lookupByNumber(number);
					// Duplicates are detected on the looked-up number, so two spellings of one
					// number give one row; numbers with a contact name are left out.
					if (numbers.contains(info.getNumber()) || activity.numberNormalizer.hasDisplayName(info)) {
						continue;
					}
					numbers.add(info.getNumber());
					DownloadRecord item = new DownloadRecord();
					item.url = info.getNumber();
					// startTime holds the call duration and size the call date, the values
					// openMarkActivity sends on.
					item.startTime = cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls.DURATION));
					item.size = cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls.DATE));
					CallLogGroup mark = activity.markStore.findGroup(info);
					if (mark != null) {
						item.tag = mark.getTag();
					}
					items.add(item);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return items;
		}

		@Override
		protected void onCompletion(ArrayList<DownloadRecord> result, Throwable error, boolean cancelled) {
			// On error or cancel the result is null and an empty list is set, so the empty tip
			// shows and the error is not reported.
			activity.missAdapter.setItems(result != null ? result : new ArrayList<DownloadRecord>());
			activity.closeWaitDialog();
			activity.missAdapter.notifyDataSetChanged();
		}
	}

	/** Reads the numbers the user has marked from the mark store. */
	static class MarkedNumbersLoadTask extends BackgroundTask<ArrayList<DownloadRecord>> {
		private final MarkPhoneListActivity activity;

		MarkedNumbersLoadTask(MarkPhoneListActivity activity) {
			this.activity = activity;
		}

		@Override
		protected ArrayList<DownloadRecord> doWork() throws Exception {
			// The store read and conversion run off the main thread; an unparsable mark time fails
			// the task and leaves the list empty.
			return toCallLogItems(activity.markStore.getGroups());
		}

		@Override
		protected void onCompletion(ArrayList<DownloadRecord> result, Throwable error, boolean cancelled) {
			activity.markAdapter.setItems(result != null ? result : new ArrayList<DownloadRecord>());
			activity.closeWaitDialog();
			activity.markAdapter.notifyDataSetChanged();
		}
	}
}
