/*
 * Lists inbox SMS and MMS so the user can tick senders to add to the blacklist. onCreate wires up
 * a SmsListAdapter and starts SmsLoadTask, which reads both inboxes in the background, drops
 * filtered and repeated blacklisted numbers, sorts the rows by date and hands them to the adapter.
 * onOk runs addToBlacklist under a loading dialog whose cancel sets a flag that stops further
 * additions; the method then broadcasts an update and closes. While the activity is started, a
 * receiver reloads the list on SMS_RECEIVER_ACTION, which sendDelayedRefresh sends after a
 * one-second delay.
 */
package com.evrovan.valdatra.app.blacklist.callsmslist;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.blacklist.BlacklistAdapter;
import com.evrovan.valdatra.app.phone.PhoneCallHelper2;
import com.evrovan.valdatra.app.ui.dialog.LoadingDialog;
import com.evrovan.valdatra.app.util.BlockList;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.core.task.BackgroundTask;
import com.evrovan.valdatra.framework.incoming.CallItem;
import com.evrovan.valdatra.framework.incoming.CallItemDetail;
import com.evrovan.valdatra.framework.incoming.CallItemExtra;
import com.evrovan.valdatra.framework.mms.MmsReader;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 从短信记录添加黑名单
 */
public class SmsListActivity extends CallSmsListBaseActivity {
	/**
	 * Action shared by SmsReceiver2 and sendDelayedRefresh; changing it on one side only would
	 * stop the reload.
	 */
	public static String SMS_RECEIVER_ACTION = "blacklist.callsmslist.SmsListActivity.SmsReceiver";
	
	final String smsUri = "content://sms/";
	final String inboxUri = "content://sms/inbox";
	final String sentUri = "content://sms/sent";
	final String draftUri = "content://sms/draft";
	final String mmsInboxUri = "content://mms/inbox";
	
	/**
	 * Set by the loading dialog's cancel listener and checked before each addition; onOk clears it
	 * at the start of each run.
	 */
	private boolean cancelled = false;
	
	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
			cancelled = true;
		}
	};
	
	private SmsReceiver2 smsReceiver = null;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		emptyTip.setDetail("短信记录为空");
		// The observer is registered before any data is set, so it also sees the first load's
		// notifyDataSetChanged.
		adapter = new SmsListAdapter();
		adapter.registerDataSetObserver(dataObserver);
		listView.setAdapter(adapter);
		listView.setDividerHeight(1);
				
		// Loading runs on TaskExecutor, so the list starts empty and fills when the task
		// completes.
		loadSms();
	}
	
	

	@Override
	void setItemChecked(View convertView, boolean checked) {
		ImageView check = (ImageView)convertView.findViewById(R.id.img_check);
		check.setBackgroundResource(checked ? R.drawable.blacklist_icon_select : R.drawable.blacklist_icon_unselect);
	}

	

	@Override
	protected void onStart() {
		// The receiver is registered here and removed in onStop, so refresh broadcasts only reload
		// a started activity.
		registerSmsReceiver();
		super.onStart();
	}



	@Override
	protected void onStop() {
		unregisterSmsReceiver();
		super.onStop();
	}



	private void loadSms(){
		TaskExecutor.getInstance().submit(new SmsLoadTask());	
	}
	
	/**
	 * Rows come back newest first, so the seen-number check keeps the latest message from a
	 * blacklisted number.
	 */
	private Cursor querySmsInbox(String sortOrder){
		ContentResolver cr = getContentResolver();
		String[] smsProjection = new String[] { 
				"_id", 
				"address", 
				"person", 
				"body", 
				"date", 
				"type", 
				"read"
		};
		Uri smsInboxUri = Uri.parse(inboxUri);
		String defaultSmsSort = "date desc";
		return cr.query(smsInboxUri, smsProjection, null, null, defaultSmsSort);
	}
	
	
	class SmsLoadTask extends BackgroundTask{
		/**
		 * Numbers already taken in this load; a blacklisted number found here is skipped, so it
		 * appears only once.
		 */
		private HashMap<String, Integer> seenNumbers = new HashMap<String, Integer>();

		
		@Override
		protected Object doWork() throws Exception {
			return collectSmsItems();
		}

		@Override
		protected void onCompletion(Object result, Throwable exception,
				boolean cancelled) {
			showResult((ArrayList<CallItemDetail>)result, exception, cancelled);
			
		}
		
		/**
		 * SMS rows are read first and MMS second, and the merged list is then sorted by date so
		 * both kinds interleave.
		 */
		protected ArrayList<CallItemDetail> collectSmsItems() throws Exception{
			Cursor c = querySmsInbox(null);
			ArrayList<CallItemDetail> items = new ArrayList<CallItemDetail>();
			int validCount = 0;//有效的短信总数
			if(c != null) {
				try {
					int num = 0;
					// Checked before each row, so a cancelled task stops reading early.
					while (!isCancelled() && c.moveToNext()) {
						try{
							CallItemDetail item = createSmsItem(c);
							if (item != null) {
								seenNumbers.put(item.number, 1);
								items.add(item);
								validCount++;
							} else {
								continue;
							}
						}catch (Exception ex){
							ex.printStackTrace();
							continue;
						}
						
						// num counts only accepted rows, because rejected ones continue before
						// reaching this. The 101st accepted row makes num 101 and ends the loop
						// after that row is added, so at most 101 SMS rows are kept.
						if(++num > 100){
							break;
						}
					}
				} finally {
					// The cursor is closed even when reading throws or the loop breaks.
					if (c != null && !c.isClosed()){
						c.close();
					}
				}
			}
			
			//加入彩信
			ArrayList<CallItemExtra> mmsItems = MmsReader.getInstance().getInboxMessages();
			if(mmsItems != null && mmsItems.size() > 0){
				for (CallItemDetail mmsItem : mmsItems){
					try{
						boolean isOutgoingItem = false;
						PhoneNumberInfo phoneNumInfo = PhoneCallHelper2.getTelephonyService().lookupByNumber(mmsItem.number);
						// An MMS sender that resolves to no number is dropped, as with SMS.
						if(!TextUtils.isEmpty(phoneNumInfo.getNumber())){
							if (matchesFilter(phoneNumInfo)) {
								continue;
							}
							if (BlockList.isContactBlacklisted(phoneNumInfo)) {
								mmsItem.name = getDisplayName(phoneNumInfo.getNumber());
								isOutgoingItem = true;
							}
							// A blacklisted MMS sender already taken from the SMS rows or from an
							// earlier MMS is skipped.
							if (isOutgoingItem && (seenNumbers.get(phoneNumInfo.getNumber()) != null)) {
								continue;
							}
							items.add(mmsItem);
							validCount++;
						} else {
							continue;
						}
						
						//记录短信相关的
						if (isOutgoingItem && seenNumbers.get(phoneNumInfo.getNumber()) == null) {
							seenNumbers.put(phoneNumInfo.getNumber(),1);
						}
					}catch (Exception ex) {
						ex.printStackTrace();
						continue;
					}
					// validCount already includes the accepted SMS rows and grows again here. With
					// 101 SMS rows, one accepted MMS raises it to 102, so this test ends the loop
					// after that first MMS.
					if(validCount++ > 100){
						break;
					}
				}
			}
			
			// Sorting happens after both sources are merged, so rows run newest first across SMS
			// and MMS.
			Collections.sort(items, new DateDescComparator());
			
			return items;
		}
		
		
		protected void showResult(ArrayList<CallItemDetail> result, Throwable exception, boolean cancelled){
			// A cancelled task, a null result or an empty list hides the confirm button instead of
			// filling the adapter.
			if (!isCancelled() && result != null && result.size() > 0) {
				ArrayList<CallItem> callItems = new ArrayList<CallItem>();
				for (CallItemDetail i : result) {
					// Copies the rows into an ArrayList<CallItem> because setItems takes that
					// element type.
					callItems.add(i);
				}
				adapter.setItems(callItems);
				adapter.notifyDataSetChanged();
				hideEmptyTip();
				confirmButton.setVisibility(View.VISIBLE);
			}else{
				emptyTip.hideAll();
				confirmButton.setVisibility(View.GONE);
			}
		}

		
		private CallItemDetail createSmsItem(Cursor cur){
			// The address column is resolved through the telephony service. A row whose resolved
			// number is empty or matches the filter yields null, and the caller skips it.
			PhoneNumberInfo phoneNumInfo = PhoneCallHelper2.getTelephonyService().lookupByNumber(cur.getString(cur.getColumnIndexOrThrow("address")));
			if(!TextUtils.isEmpty(phoneNumInfo.getNumber())){
				if (matchesFilter(phoneNumInfo)) {
					return null;
				}
			}else{
				return null;
			}
			
			CallItemDetail item = new CallItemDetail();
			// isOutgoing here holds whether the contact is blacklisted, which drives the repeat
			// check and the adapter's display-text lookup.
			item.isOutgoing = BlockList.isContactBlacklisted(phoneNumInfo);
			
			// skip numbers already collected
			if (item.isOutgoing && seenNumbers.get(phoneNumInfo.getNumber()) != null) {
				return null;
			}
			item.name = BlockList.lookupName(phoneNumInfo);
			item.number = phoneNumInfo.getNumber();
			// The _id is kept as tag so that messages listed in selectedKeys come back ticked
			// after a reload.
			item.tag = cur.getString(cur.getColumnIndex("_id"));
			// The type and read columns are stored in serviceCenter and durationSeconds;
			// SmsListAdapter shows its tip icon when durationSeconds is 0.
			item.serviceCenter = cur.getString(cur.getColumnIndexOrThrow("type"));
			item.sourceText =cur.getString(cur.getColumnIndexOrThrow("body"));
			item.timestamp = cur.getLong(cur.getColumnIndexOrThrow("date"));
			item.durationSeconds = cur.getInt(cur.getColumnIndexOrThrow("read"));
			if(selectedKeys.contains(item.tag)){
				item.isIntercepted = true;
			} else{
				item.isIntercepted = false;
			}
			return item;
		}
	}

	@Override
	public void onOk(Object retVal) {

		// Cleared so that a cancel from an earlier dialog does not stop this run.
		cancelled = false;
		BlacklistAdapter.newItemCount = 0;
		// retVal must be the list of chosen CallItemDetail rows.
		final ArrayList<CallItemDetail> added = (ArrayList<CallItemDetail>)retVal;
		LoadingDialog dlg = new LoadingDialog(this, "正在添加黑名单......");
		dlg.show(new Runnable() {

			@Override
			public void run() {
				addToBlacklist(added);
			}
		},
		cancelListener);
	}
	
	/**
	 * Each item is added only while cancelled is false. After a cancel the loop skips the
	 * remaining items, but the update broadcast and finish still run.
	 */
	private void addToBlacklist(ArrayList<CallItemDetail> items) {

		for (CallItemDetail cd : items) {
			if (!cancelled) {
				addBlockRecord(cd);
			}
		}
		Intent intent = new Intent();
		intent.setAction("BLACKLIST_DETAIL_UPDATE_ACTION");
		sendBroadcast(intent);
		finish();

	}

	private void registerSmsReceiver(){
		IntentFilter filter = new IntentFilter(SMS_RECEIVER_ACTION);
		// The receiver instance is reused across start and stop cycles, so unregister gets the
		// same object that was registered.
		if(smsReceiver == null){
			this.smsReceiver = new SmsReceiver2();
		}
		registerReceiver(smsReceiver, filter);
	}
	
	private void unregisterSmsReceiver(){
		if(smsReceiver != null){
			unregisterReceiver(smsReceiver);
		}
	}
	
	class SmsReceiver2 extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each matching broadcast submits a new SmsLoadTask, which rebuilds the list from
			// scratch with its own seenNumbers.
			if (intent.getAction().equals(SMS_RECEIVER_ACTION)){
				loadSms();
			}
		}
	}
	
	public static void sendDelayedRefresh(final Context context){
		// Runs on a new thread so the one-second wait does not block the caller. The broadcast
		// only reloads a list whose activity is between onStart and onStop.
		new Thread(){

			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// An interrupt cuts the wait short, but the broadcast is still sent.
					e.printStackTrace();
				}
				Intent intent = new Intent();
				intent.setAction(SMS_RECEIVER_ACTION);
				context.sendBroadcast(intent);
			}	
		}.start();
	}
}
