/*
 * Lets the user blacklist a calling region, starting from the regions seen most often in recent
 * traffic. RecentCallsLoader reads incoming, missed and voicemail call-log rows, SMS inbox
 * addresses and MMS inbox addresses, maps each number to a city code, and keeps the three most
 * frequent codes. showRecentRegions then adds one clickable row for each code whose region name
 * resolves. A tapped row stores "code:name" in pendingNumber and opens a confirm dialog, and a
 * confirmed result saves a BlacklistEntry. With no recent regions, or from the other-region
 * button, the province list opens instead; a broadcast from the sub-city screen also closes this
 * screen.
 */
package com.evrovan.valdatra.app.blacklist.regionlist;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.blacklist.BlacklistAdapter;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.ui.widget.ConfirmDialogCommon;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.ui.widget.SlgClickableCell;
import com.evrovan.valdatra.app.ui.widget.SlgImgTitleButton;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.BackgroundTask;
import com.evrovan.valdatra.framework.mms.MmsReader;
import com.evrovan.valdatra.framework.phonefilter.BlacklistEntry;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterApi;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;
import com.evrovan.valdatra.framework.telephony.region.RegionQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BlackListRegionActivity extends BaseActivity implements View.OnClickListener {

	private SlgImgTitleButton otherRegionButton;

	private LayoutInflater inflater;

	private View recentRegionView;

	private ValdatraActionBar actionBar;

	private View cityGroupView;

	/**
	 * Holds the "code:name" tag of the row awaiting confirmation between confirmAddRegion and
	 * onActivityResult. It is saved with the instance state because the dialog runs as a separate
	 * activity and this one may be recreated meanwhile.
	 */
	private String pendingNumber = null;

	private RegionFinishReceiver closeReceiver = new RegionFinishReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.blacklist_region_layout);
		inflater = LayoutInflater.from(this);

		otherRegionButton = (SlgImgTitleButton) findViewById(R.id.btn_other_region);
		otherRegionButton.setOnClickListener(this);
		otherRegionButton.setTitleSize(18);
		otherRegionButton.hideTopLines();
		otherRegionButton.setBackgroundResource(R.drawable.call_record_detail_operator_bar_bg);
		otherRegionButton.setImg(R.drawable.slg_region_icon_bg);
		recentRegionView = findViewById(R.id.region_recent);
		cityGroupView = findViewById(R.id.cityGroup);
		recentRegionView.setVisibility(View.VISIBLE);
		cityGroupView.setVisibility(View.INVISIBLE);

		actionBar = (ValdatraActionBar) findViewById(R.id.title_actionbar);
		actionBar.bindActivity(((FrameLayout) findViewById(R.id.actionbar_mainframe)), this);

		// Loading is submitted to TaskExecutor rather than run inline here; the recent rows appear
		// only when the task completes.
		TaskExecutor.getInstance().submit(new RecentCallsLoader());
		registerReceiver(closeReceiver, new IntentFilter(
				BlacklistRegionSubCityActivity.SUB_CITY_ADD_FINISHED_ACTION));

		// Restores the pending tag, so a confirmation that returns after recreation can still be
		// applied.
		pendingNumber = savedInstanceState != null ? savedInstanceState.getString("pending_number") : null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("pending_number", pendingNumber);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(closeReceiver);
		super.onDestroy();
	}

	private class RecentCallsLoader extends BackgroundTask {

		/**
		 * Caps the call-log and SMS loops. Both check the cap after a row is counted, so each
		 * reads at most 201 rows: the index reaches 201 before the test fails.
		 */
		public int maxRows = 200;

		@Override
		protected Object doWork() throws Exception {
			return loadRecentNumbers();
		}

		@Override
		protected void onCompletion(Object result, Throwable exception, boolean canceled) {
			// The unchecked cast relies on doWork returning loadRecentNumbers' list. A null result
			// is treated as empty by showRecentRegions.
			showLoadResult((ArrayList<String>) result, exception, canceled);
		}

		protected ArrayList<String> loadRecentNumbers() throws Exception {
			ArrayList<String> recentNumbers = new ArrayList<String>();
			// Types 1, 3 and 4 are CallLog.Calls.INCOMING_TYPE, MISSED_TYPE and VOICEMAIL_TYPE, so
			// outgoing calls are left out.
			Cursor cursor = queryCallLog("type = 1 or type = 3 or type = 4");
			try {
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						int index = 0;
						do {
							String number = cursor.getString(cursor
									.getColumnIndexOrThrow(CallLog.Calls.NUMBER));
							// Each row adds one city-code entry and duplicates are kept, so the
							// list later works as a tally.
							addRegionFromNumber(number, recentNumbers);
							++index;
						} while (index <= maxRows && cursor.moveToNext());
					}
				}

			} finally {
				// Closing in finally releases the cursor even when a lookup throws.
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}

			ContentResolver contentResolver = getContentResolver();
			if (contentResolver != null) {
				cursor = null;
				try {
					String[] projection = new String[] { "_id", "address" };
					// Newest messages come first, so the cap keeps the most recent addresses.
					// Column index 1 is "address" from the projection.
					cursor = contentResolver.query(Uri.parse("content://sms/inbox"), projection,
							null, null, "date desc");
					if (cursor != null) {
						int count = 0;
						while (cursor.moveToNext()) {
							String number = cursor.getString(1);
							addRegionFromNumber(number, recentNumbers);
							++count;
							if (count > maxRows) {
								break;
							}
						}
					}
				} finally {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				}
			}

			// MMS addresses are not limited by maxRows; every returned address is looked up.
			ArrayList<String> mmsNumbers = MmsReader.getInstance().getInboxAddresses();
			for (int i = 0; i < mmsNumbers.size(); i++) {
				addRegionFromNumber(mmsNumbers.get(i), recentNumbers);
			}

			// Despite the variable name, these are city codes. Empty slots, left when there are
			// fewer than three distinct codes, are dropped by toNonNullList.
			String[] province = pickTopNumbers(recentNumbers);
			return toNonNullList(province);
		}

		protected void showLoadResult(ArrayList<String> provinces, Throwable err, boolean canceled) {
			// err and canceled are not inspected; whatever list arrived is shown.
			showRecentRegions(provinces);
		}

		/**
		 * Counts each non-empty code, then makes one pass over the counts, keeping a descending
		 * top three in the parallel arrays topNumbers and maxCount and shifting lower slots down
		 * on each insert. For example, with counts met in the order A=5, B=2, C=7, D=3, the slots
		 * go [A], [A,B], [C,A,B], then [C,A,D]. Comparisons are strict, so on a tie the code met
		 * first in HashMap iteration order keeps the higher slot. A null or empty list returns
		 * null.
		 */
		private String[] pickTopNumbers(ArrayList<String> numbers) {
			String[] topNumbers = null;
			if (numbers != null && numbers.size() != 0) {
				Map<String, Integer> counter = new HashMap<String, Integer>();
				for (int i = 0; i < numbers.size(); i++) {
					String number = numbers.get(i);
					if (!TextUtils.isEmpty(number)) {
						Integer count = counter.get(number);
						if (count == null) {
							counter.put(number, 1);
						} else {
							counter.put(number, count + 1);
						}
					}
				}
				topNumbers = new String[3];
				int[] maxCount = new int[3];
				for (Map.Entry<String, Integer> entry : counter.entrySet()) {
					String number = entry.getKey();
					if (!TextUtils.isEmpty(number)) {
						Integer count = entry.getValue();
						if (count > maxCount[0]) {
							maxCount[2] = maxCount[1];
							maxCount[1] = maxCount[0];
							maxCount[0] = count;
							topNumbers[2] = topNumbers[1];
							topNumbers[1] = topNumbers[0];
							topNumbers[0] = number;
						} else if (count > maxCount[1]) {
							maxCount[2] = maxCount[1];
							maxCount[1] = count;
							topNumbers[2] = topNumbers[1];
							topNumbers[1] = number;
						} else if (count > maxCount[2]) {
							maxCount[2] = count;
							topNumbers[2] = number;
						}
					}
				}
			}
			return topNumbers;
		}

	}

	/**
	 * A code is added only when the lookup yields both a city code and a city name; empty numbers
	 * are never looked up.
	 */
	private void addRegionFromNumber(String number, ArrayList<String> recent) {
		if (!TextUtils.isEmpty(number)) {
			PhoneNumberInfo info = getPhoneService().lookupByNumber(number);
			if (!TextUtils.isEmpty(info.getCityCode()) && !TextUtils.isEmpty(info.getCity())) {
				recent.add(info.getCityCode());
			}
		}
	}

	/**
	 * Only the NUMBER column is fetched, in the provider's default order. Any exception is printed
	 * and yields null, which the loader treats as no rows.
	 */
	protected Cursor queryCallLog(String selection) {
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls.NUMBER },
					selection, null, CallLog.Calls.DEFAULT_SORT_ORDER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * Keeps the original order, so the most frequent code stays first; a null array gives an empty
	 * list.
	 */
	protected ArrayList<String> toNonNullList(String[] numbers) {
		ArrayList<String> nonNullList = new ArrayList<String>();
		if (numbers != null) {
			for (int i = 0; i < numbers.length; i++) {
				if (numbers[i] != null) {
					nonNullList.add(numbers[i]);
				}
			}
		}
		return nonNullList;
	}

	private void showRecentRegions(ArrayList<String> names) {

		TextView tv = (TextView) findViewById(R.id.tv_computing);
		// With nothing to show, a notice replaces the computing text and the province list opens
		// at once through onClick.
		if (names == null || names.size() == 0) {
			tv.setText("暂无来电/短信记录");
			onClick(otherRegionButton);
			return;
		}

		if (tv.getVisibility() == View.VISIBLE) {
			tv.setVisibility(View.GONE);
		}

		// Each code is resolved to a region name, and a code without a name produces no row.
		for (int i = 0; i < names.size(); i++) {
			RegionQuery regionService = getRegionService();
			String regionName = regionService.getRegionName(names.get(i));
			if (!TextUtils.isEmpty(regionName)) {
				LinearLayout layout = (LinearLayout) findViewById(R.id.region_city_recent);
				LinearLayout view = (LinearLayout) inflater.inflate(
						R.layout.black_max_region_item, null);
				SlgClickableCell cell = (SlgClickableCell) view.findViewById(R.id.region_name);
				cell.setCellText(regionName);
				// Packs the code and the name as "code:name". onActivityResult later splits this
				// on ':', using index 0 as the entry's first argument and index 1 as its region.
				cell.setTag(String.format("%s:%s", names.get(i), regionName));
				cell.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String tag = (String) v.getTag();
						confirmAddRegion(tag);
					}
				});
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				try {
					layout.addView(view, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		// Back finishes the screen directly and returns true, so the default key handling does not
		// run.
		case KeyEvent.KEYCODE_BACK:
			finishOnBack();
			handled = true;
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	/**
	 * handle events produced by the components
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_other_region:
			Intent intent = new Intent(this, BlackListOtherRegionActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Saves the entry with the "region" type string and then closes this screen.
	 */
	private void addBlacklistEntry(String number, String region) {
		BlacklistEntry entry = new BlacklistEntry(number, region, "", "region");
		getBlacklistService().save(entry);
		finish();
	}

	private void finishOnBack() {
		finish();
	}

	/**
	 * The tag is stored before the dialog starts so that onActivityResult can find it; request
	 * code 1236 ties the result back here.
	 */
	private void confirmAddRegion(String tag) {
		Intent intent = new Intent(BlackListRegionActivity.this, ConfirmDialogCommon.class);
		intent.putExtra("key_message", getResources().getString(
				R.string.add_blacklist_content));
		pendingNumber = tag;
		startActivityForResult(intent, 1236);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed result from the 1236 dialog saves anything; cancelling leaves
		// pendingNumber as it was.
		if ((requestCode == 1236) && (resultCode == RESULT_OK)) {
			if (data.getBooleanExtra("key_confirm_result", false)) {
				BlacklistAdapter.newItemCount = 0;
				String[] split = pendingNumber.split(":");
				addBlacklistEntry(split[0], split[1]);
				Intent updateIntent = new Intent();
				// finish() inside addBlacklistEntry does not end this method, so this update
				// broadcast is still sent afterwards.
				updateIntent.setAction("BLACKLIST_DETAIL_UPDATE_ACTION");
				sendBroadcast(updateIntent);
			}
		}
	}

	private PhoneFilterApi getBlacklistService() {
		ServiceLocator instance = ServiceLocator.getInstance();
		return instance.getService(PhoneFilterApi.class);
	}

	private RegionQuery getRegionService() {
		ServiceLocator instance = ServiceLocator.getInstance();
		return instance.getService(RegionQuery.class);
	}

	private NumberLookup getPhoneService() {
		ServiceLocator instance = ServiceLocator.getInstance();
		return instance.getService(NumberLookup.class);
	}

	private void finishOnBroadcast() {
		finish();
	}

	/**
	 * Listens for SUB_CITY_ADD_FINISHED_ACTION, so a save made on the sub-city screen also closes
	 * this screen.
	 */
	private class RegionFinishReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			finishOnBroadcast();
		}

	}

}
