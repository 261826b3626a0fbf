/*
 * Shows the list of blocked SMS records and its action bar menu. Each onResume starts a background
 * SmsLoadTask under a new time-based token, and only the task whose token still matches loadToken
 * may fill the adapter. An observer on the adapter shows the clear menu item only while the list
 * has rows. The clear item asks for confirmation (request 200), then broadcasts and clears the
 * store and the list. The report item first asks the user to make this app the default SMS app
 * when the device supports that (201, then the system request 202). Opening the screen resets the
 * new-SMS count, and stopping it clears the new flags.
 */
package com.evrovan.valdatra.app.blocked.sms;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.blocked.BlockedCallServices;
import com.evrovan.valdatra.app.settingnewstyle.SettingSpamSMSActivity;
import com.evrovan.valdatra.app.startup.RequestRegistry;
import com.evrovan.valdatra.app.ui.widget.ConfirmDialogCommon;
import com.evrovan.valdatra.app.ui.widget.LoadingEmptyTipView;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.BackgroundTask;
import com.evrovan.valdatra.framework.blocked.BlockedCallRecord;
import com.evrovan.valdatra.framework.blocked.BlockedItemBase;
import com.evrovan.valdatra.message.DefaultSmsHelper;

import java.util.ArrayList;

public class BlockSmsActivityNewStyle extends Activity implements AdapterView.OnItemClickListener {

	private String phoneNumber = null;

	private ListView listView;
	/**
	 * Written on the UI thread in reloadMessages and read by the load task; volatile makes the
	 * newest token visible there.
	 */
	private volatile long loadToken;
	private LoadingEmptyTipView emptyView;
	private BlockedCallListAdapter smsAdapter;
	private ValdatraActionBar actionBar;
	/**
	 * At most one load is tracked; starting a new one cancels the old one.
	 */
	private SmsLoadTask loadTask;
	private View deleteButton;
	private RequestRegistry appState;
	private boolean showSpamEntry;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.block_sms_layout_new_style);

		showSpamEntry = getIntent().getBooleanExtra("key_show_sms_entry",
				false);
		appState = RequestRegistry.getInstance();

		listView = (ListView) findViewById(R.id.block_sms_listview);
		smsAdapter = new BlockedCallListAdapter(null);
		listView.setAdapter(smsAdapter);
		listView.setOnItemClickListener(this);
		smsAdapter.notifyDataSetChanged();
		// The check is posted to the list so it runs on the UI thread after the change.
		// deleteButton is assigned in setupActionBar, so no change may be notified before that
		// runs.
		smsAdapter.registerDataSetObserver(new DataSetObserver() {

			@Override
			public void onChanged() {
				super.onChanged();
				listView.post(new Runnable() {

					@Override
					public void run() {
						setDeleteVisible(smsAdapter.getCount() > 0);
					}
				});
			}
		});

		emptyView = (LoadingEmptyTipView) findViewById(R.id.block_sms_blank_view);
		emptyView.setVisibility(View.GONE);
		emptyView.setVgContentView(listView);

		// Starts in the empty state until the first load result arrives.
		updateEmptyState(true);
		setupActionBar();
		BlockedCallServices.getCallInfo().resetNewSmsCount();
		BlockedCallServices.refreshNotifications();
	}

	private void updateEmptyState(boolean isEmpty) {
		if (isEmpty) {
			emptyView.showEmpty();
		} else {
			emptyView.hideAll();
		}
	}

	private class SmsLoadTask extends BackgroundTask {

		private long requestId;

		public SmsLoadTask(long requestId) {
			this.requestId = requestId;
		}

		@Override
		protected Object doWork() throws Exception {
			return loadMessages();
		}

		protected ArrayList<BlockedCallRecord> loadMessages() throws Exception {
			ArrayList<BlockedCallRecord> result = new ArrayList<BlockedCallRecord>();
			// When the count is zero, the store is not listed and an empty list is returned.
			if (BlockedCallServices.getCallInfo().countSmsWhere(phoneNumber) > 0) {
				result = BlockedCallServices.getCallInfo().listSms(
						phoneNumber);
				Log.i("SMSDetailActivity", "result.size():" + result.size());
			}
			return result;
		}

		@Override
		protected void onCompletion(Object result, Throwable err, boolean toCancel) {
			applyResult((ArrayList<BlockedCallRecord>) result, err, toCancel);
		}

		protected void applyResult(ArrayList<BlockedCallRecord> result, Throwable err,
				boolean canceled) {
			// A cancelled task or a null result leaves the list untouched; err is not read.
			if (canceled) {
				return;
			}
			// Only the most recently started load may update the list
			if (result != null && this.requestId == loadToken) {
				updateEmptyState(result.size() <= 0);

				// The adapter takes BlockedItemBase items, so the records are copied into a list
				// of that type.
				ArrayList<BlockedItemBase> data = new ArrayList<BlockedItemBase>();
				for (BlockedCallRecord item : result) {
					data.add(item);
				}
				smsAdapter.setItems(data);
				smsAdapter.notifyDataSetChanged();

			}
		}
	}

	private void reloadMessages(long requestId) {
		// The token is updated before the new task is submitted, so the results of any older task
		// are thrown away. E.g. after resumes at T1 and T2, a late T1 result sees loadToken == T2
		// and is dropped.
		loadToken = requestId;
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		loadTask = new SmsLoadTask(requestId);
		cancelNotification();
		TaskExecutor.getInstance().submit(loadTask);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open menu, otherwise finishes with the slide animation; the key is
		// consumed either way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (actionBar.closeMenuIfShowing()) {
			} else {
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	private void setDeleteVisible(boolean isVisible) {
		deleteButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	private void setupActionBar() {
		actionBar = (ValdatraActionBar) findViewById(R.id.block_sms_action_bar);
		actionBar.bindActivity((FrameLayout) findViewById(R.id.block_sms_main_view), this);
		actionBar.setTitle("拦截短信");
		if (showSpamEntry) {
			actionBar.addMenuItem("垃圾短信",
					R.drawable.set_title_icon_more, new View.OnClickListener() {

						@Override
						public void onClick(View v) {

						}
					}, false);
		}

		actionBar.addMenuItem("举报短信", R.drawable.more_icon_report,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						PingbackService.getInst().increamentPingBackCount("");
						// Reporting needs this app to be the default SMS app on devices that
						// support one; otherwise it asks first.
						if (ServiceLocator.getInstance().getDeviceInfo().supportsDefaultSmsApp()
								&& !DefaultSmsHelper.isDefaultSmsApp()) {
							showSetDefaultSmsDialog();
						} else {
							startActivity(new Intent(
									BlockSmsActivityNewStyle.this,
									ReportSMSActivity.class));
						}
					}
				}, false);
		// The returned view is kept so the adapter observer can hide or show it.
		deleteButton = actionBar.addMenuItem("清空", R.drawable.more_icon_delete,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						PingbackService.getInst().increamentPingBackCount("");
						Intent intent = new Intent(BlockSmsActivityNewStyle.this,
								ConfirmDialogCommon.class);
						intent.putExtra("key_message", getString(R.string.clear_list));
						startActivityForResult(intent, 200);
					}
				}, false);
		actionBar.addMenuItem("设置", R.drawable.more_icon_set,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(BlockSmsActivityNewStyle.this,
								SettingSpamSMSActivity.class);
						startActivity(intent);
					}
				}, true);
		actionBar.setBackAction(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
		});
	}

	protected void showSetDefaultSmsDialog() {
		Intent intent = new Intent(this, ConfirmDialogCommon.class);
		intent.putExtra("key_message",
				"\u628a\u53f7\u7801\u901a\u77ed\u4fe1\u8bbe\u4e3a\u9ed8\u8ba4\u5e94\u7528\uff0c\u5f00\u542f\u5783\u573e\u77ed\u4fe1\u5f3a\u529b\u62e6\u622a\uff01");
		intent.putExtra("key_message_gravity_flag",
				Gravity.LEFT | Gravity.CENTER_VERTICAL);
		startActivityForResult(intent, 201);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request codes: 200 confirms clearing, 201 confirms asking to become the default SMS app,
		// 202 returns from the system default-app request. Code 100 from the detail screen falls
		// to default.
		switch (requestCode) {
		case 200:
			if (resultCode == Activity.RESULT_OK) {
				boolean result = data != null
						&& data.getBooleanExtra("key_confirm_result", false);
				if (result)
					clearSpamMessages();
			}
			break;
		case 201:
			if (resultCode == RESULT_OK) {
				boolean result = data != null
						&& data.getBooleanExtra("key_confirm_result", false);
				if (result) {
					Intent intent = DefaultSmsHelper.createDefaultIntent(DefaultSmsHelper.ownPackage);
					startActivityForResult(intent, 202);
				}
			}
			break;
		case 202:
			// The default app is checked again because RESULT_OK alone does not show the change
			// took effect.
			if (resultCode == RESULT_OK && DefaultSmsHelper.isDefaultSmsApp()) {
				startActivity(new Intent(BlockSmsActivityNewStyle.this,
						ReportSMSActivity.class));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The current time is the token, so two resumes in the same millisecond share one.
		long requestId = System.currentTimeMillis();
		reloadMessages(requestId);
	}

	@Override
	protected void onStop() {
		super.onStop();
		BlockedCallServices.getCallInfo().clearNewFlags();
	}

	private void clearSpamMessages() {
		// The broadcast goes out first, then the store is cleared with a null filter and the list
		// emptied; the emptied adapter hides the clear item through the observer.
		Intent intent = new Intent();
		intent.setAction("com.evrovan.valdatra.freamwork.blocked.SPAM_MESSAGE_RECEIVER_INTENT");
		ServiceLocator.getInstance().getContext().sendBroadcast(intent);

		BlockedCallServices.getCallInfo().clearSms(null);
		smsAdapter.clearItems();
		smsAdapter.notifyDataSetChanged();
	}

	/**
	 * The drawable resource id is used as the notification id; only a notification posted under
	 * that id is cancelled.
	 */
	private void cancelNotification() {
		((NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE))
				.cancel(R.drawable.btn_smsblock_checked);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Invalid positions and items that are not BlockedCallRecord are ignored.
		if (smsAdapter.isValidPosition(pos)) {
			Object obj = smsAdapter.getItem(pos);
			if (obj instanceof BlockedCallRecord) {
				BlockedCallRecord item = (BlockedCallRecord) obj;
				// The pingback counts only unread records; the record is marked read before its
				// detail screen opens.
				if (item.newFlag == 1) {
					PingbackService.getInst().increamentPingBackCount("");
				}
				BlockedCallServices.getCallInfo().markRead(item);
				Intent intent = new Intent(
						BlockSmsActivityNewStyle.this,
						SMSDetailActivity.class);
				intent.putExtra("data", item);
				startActivityForResult(intent, 100);
			}
		}
	}
}
