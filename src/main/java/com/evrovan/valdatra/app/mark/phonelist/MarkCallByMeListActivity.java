/*
 * Shows two swipeable tabs of phone-number marks: page 0 lists marks fetched from a server in
 * pages, and page 1 lists the marks stored locally through CallLogManager. Server pages load in
 * MarkPageLoadTask on the TaskExecutor, and the local list loads in an anonymous BackgroundTask;
 * each then updates its adapter and its LoadingEmptyTipView. The listDirty flag, set by two
 * broadcast receivers, decides when the local list is reloaded on resume. A long press opens an
 * operator dialog whose choice launches MiniMarkActivity, and the edited tag comes back through
 * onActivityResult. A confirm, login and force-sync chain triggers a backup, and its result
 * broadcast refreshes both lists.
 */
package com.evrovan.valdatra.app.mark.phonelist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.mark.MarkManager;
import com.evrovan.valdatra.app.mark.mini2.MiniMarkActivity;
import com.evrovan.valdatra.app.startup.RequestRegistry;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.ui.widget.ConfirmDialogCommon;
import com.evrovan.valdatra.app.ui.widget.LoadingEmptyTipView;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.core.http.HttpClient2;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.BackgroundTask;
import com.evrovan.valdatra.core.task.TaskExecutor;
import com.evrovan.valdatra.framework.cronus.service.IDataSyncManager;
import com.evrovan.valdatra.framework.network.NetworkMonitor;
import com.evrovan.valdatra.framework.network.RequestBuilder;
import com.evrovan.valdatra.framework.mark.CallLogGroup;
import com.evrovan.valdatra.framework.mark.CallLogManager;
import com.evrovan.valdatra.framework.passport.PassportManager;
import com.evrovan.valdatra.framework.passport.PassportService2;

import java.util.ArrayList;
import java.util.List;

public class MarkCallByMeListActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener, OnItemLongClickListener {

	public static String ACTIVITY_NAME = "MarkPhoneListActivity";
	public static String TITLE_NAME = "MarkPhoneListActivity_title";
	public static final String[] OPERATOR_NAMES = { "修改标记" };

	private CallLogManager cloudMarkStore;
	private TaskExecutor taskExecutor;
	private PhoneListAdapter serverMarkAdapter;
	private MissCallGroup currentMarkPage;
	private MyMarkAdapter markListAdapter;
	private ListView validMarkList;
	private ListView byMeList;
	private HttpClient2 httpClient;
	private MarkPageLoadTask markPageTask;
	private RequestRegistry appConfig;

	private ValdatraActionBar actionBar;

	private TextView tagCountView;
	private TextView tab1Text;
	private TextView tab2Text;
	private View tab1Icon;
	private View tab2Icon;
	private View tab1SepLine;
	private View tab2SepLine;
	private View tab1Layout;
	private View tab2Layout;
	private int currentTab;
	private View byMeListContainer;
	private LoadingEmptyTipView byMeEmptyTip = null;
	private LoadingEmptyTipView validEmptyTip = null;
	private LoadingEmptyTipView netErrorTip = null;
	private View refreshButton;
	private final int REQUEST_BACKUP_LOGIN = 123456;
	private long requestTime;

	View tabPage1;
	View tabPage2;

	private ViewPager viewPager;

	private NetworkMonitor userManager;

	private boolean renamePending = false;
	/**
	 * Registered by registerBackupReceiver just before each forced sync, and it unregisters itself
	 * after one matching broadcast so the next sync can register it again. Whether the backup
	 * worked or failed, it marks the local list dirty and reloads both lists.
	 */
	private BroadcastReceiver backupReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"backup_info_refresh_broadcast_marklist")) {
				if (intent
						.getBooleanExtra(
								"backup_result_info_broadcast_marklist",
								false)) {
					PingbackService.getInst().increamentPingBackCount(
							"passport_mark_synchronize");
					Toast.makeText(MarkCallByMeListActivity.this, "备份成功", Toast.LENGTH_SHORT)
							.show();
				} else {
					PingbackService.getInst().increamentPingBackCount(
							"passport_mark_failure");
					Toast.makeText(MarkCallByMeListActivity.this, "备份失败", Toast.LENGTH_SHORT)
							.show();
				}
				unregisterReceiver(backupReceiver);

				listDirty = true;
				refreshLocalMarks();
				reloadServerMarks();
			}
		}
	};

	/**
	 * Wraps local groups in a page with timestamp -1 and no extra data, one MarkItem per group.
	 * Each group's time string is parsed as a long, so "1500" becomes 1500L, and a non-numeric
	 * time throws NumberFormatException out of this method.
	 */
	private MissCallGroup buildMarkPage(ArrayList<CallLogGroup> groups) {
		MissCallGroup group = new MissCallGroup(-1, null);
		List<MarkItem> items = new ArrayList<MarkItem>();

		for (CallLogGroup record : groups) {
			items.add(new MarkItem(record.getNumber(), record.getTag(), Long.parseLong(record.getTime())));
		}

		group.setRecords(items);
		return group;
	}

	private PassportService2 getPassportService() {
		return ServiceLocator.getInstance().getService(PassportService2.class);
	}

	private PassportService2 getPassport() {
		return ServiceLocator.getInstance().getService(PassportService2.class);
	}

	/**
	 * Fetches one page of server marks off the main thread and merges it into currentMarkPage on
	 * completion.
	 */
	class MarkPageLoadTask extends BackgroundTask {

		/**
		 * Copy of the activity's requestTime at submit time; a result is applied only while the
		 * two values are still equal.
		 */
		private long requestTime;
		/**
		 * The timestamp of the page already shown, or -1 for a first load; it picks between
		 * replacing the list and appending a page.
		 */
		private long token = -1;

		public MarkPageLoadTask(long requestTime, long token) {
			this.requestTime = requestTime;
			this.token = token;
		}

		/**
		 * Builds the request from the userMarkDetail URL, adding the page token only when it is
		 * not -1 and the user id only when logged in.
		 */
		protected String requestMarkPage() throws Exception {
			RequestBuilder rb = new RequestBuilder(
					appConfig.getItem(appConfig.userMarkDetail).getUrl());
			if (token != -1) {
				rb.appendParam("token", "" + token);
			}

			if (getPassport().isLoggedIn()) {
				rb.appendParam("userid", getPassport().getSessionToken());
			}
			return httpClient.getTextDefault(rb.build());
		}

		protected void onMarkPageLoaded(String result, Throwable exp,
				boolean canceled) {
			// Passes the result on to the BackgroundTask base completion handling before the UI is
			// updated.
			super.onCompletion(result, exp, canceled);

			// The time check drops stale responses: if a reload at t=1000 is followed by one at
			// t=1005, the late t=1000 result fails the check because the field now holds 1005.
			if (!canceled && !TextUtils.isEmpty(result)
					&& MarkCallByMeListActivity.this.requestTime == requestTime) {

				// Follow-up page: its records are appended to the current page and its timestamp
				// becomes the next token. If no first page is held, the result is ignored.
				if (token != -1) {
					MissCallGroup group = PhoneListParser.parse(result);

					if (group != null && currentMarkPage != null) {
						currentMarkPage.setTimestamp(group.getTimestamp());
						if (group.getRecords() != null) {
							currentMarkPage.getRecords().addAll(
									group.getRecords());
							serverMarkAdapter.setList(currentMarkPage);
							serverMarkAdapter.notifyDataSetChanged();
						}
					}

				} else {
					// First page: the parsed result replaces the current page. A null parse leaves
					// the adapter as it was.
					currentMarkPage = PhoneListParser.parse(result);
					if (currentMarkPage != null) {
						serverMarkAdapter.setList(currentMarkPage);
						serverMarkAdapter.notifyDataSetChanged();
					}
				}
				if (currentMarkPage == null || currentMarkPage.getRecords() == null
						|| currentMarkPage.getRecords().size() <= 0) {
					validEmptyTip.showEmpty();
				} else {
					validEmptyTip.hideAll();
				}
			} else {
				// Cancelled, empty or stale responses also end the loading state, so a failed
				// request never leaves the loading indicator up; records already shown are kept.
				if (currentMarkPage != null && currentMarkPage.getRecords() != null
						&& currentMarkPage.getRecords().size() > 0) {
					validEmptyTip.hideAll();
				} else {
					validEmptyTip.showEmpty();
				}
			}
		}

		@Override
		protected Object doWork() throws Exception {
			return requestMarkPage();
		}

		@Override
		protected void onCompletion(Object result, Throwable exp,
				boolean canceled) {
			// doWork returns the response text, so the result can be cast to String.
			onMarkPageLoaded((String) result, exp, canceled);

		}
	}

	/**
	 * Keeps the local tab's empty tip in step with the adapter. It does nothing while that tip
	 * shows loading, and it shows the empty state only while tab 1 is current.
	 */
	public DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			if (byMeEmptyTip.isLoading()) {
				return;
			}

			if (markListAdapter.getCount() > 0) {
				byMeEmptyTip.setVisibility(View.GONE);
				byMeList.setVisibility(View.VISIBLE);
			} else {
				if (currentTab == 1) {
					byMeEmptyTip.showEmpty();
					validEmptyTip.setVisibility(View.INVISIBLE);
				}
			}
		}
	};

	/**
	 * Builds the two pager pages from inflated layouts, sets up both lists, and registers for
	 * local list change broadcasts. initViews runs after the pages are inflated because it looks
	 * up tip views inside them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mark_byme_list_layout);

		userManager = ServiceLocator.getInstance().getService(NetworkMonitor.class);
		appConfig = RequestRegistry.getInstance();

		viewPager = (ViewPager) findViewById(R.id.my_mark_view_pager);
		List<View> objects = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		tabPage1 = inflater.inflate(R.layout.my_mark_tab_page1, null);
		tabPage2 = inflater.inflate(R.layout.my_mark_tab_page2, null);
		objects.add(tabPage1);
		objects.add(tabPage2);
		viewPager.setAdapter(new ListPagerAdapter(objects));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new PageChangeListener());

		// 有效标记tab
		validMarkList = (ListView) tabPage1.findViewById(R.id.youxiao_mark_list);
		serverMarkAdapter = new PhoneListAdapter();
		// The adapter's "more" click fetches the next page, because reloadServerMarks sends the
		// current page's timestamp as the token.
		serverMarkAdapter.setMoreClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				reloadServerMarks();
			}
		});
		validMarkList.setAdapter(serverMarkAdapter);

		cloudMarkStore = ServiceLocator.getInstance().getService(
				CallLogManager.class);
		taskExecutor = ServiceLocator.getInstance().getService(TaskExecutor.class);
		httpClient = ServiceLocator.getInstance().getService(HttpClient2.class);

		initViews();

		// 我标记过的Tab
		byMeList = (ListView) tabPage2.findViewById(R.id.mark_byme_list);

		markListAdapter = new MyMarkAdapter();
		byMeList.setAdapter(markListAdapter);
		byMeList.setOnItemClickListener(this);
		byMeList.setOnItemLongClickListener(this);
		// The observer is registered after the adapter is set, so every later notifyDataSetChanged
		// updates the empty tip.
		markListAdapter.registerDataSetObserver(dataObserver);

		IntentFilter intentFilter = new IntentFilter(PHONE_LIST_CHANGE_ACTION);
		// The null check keeps an existing receiver instance. onDestroy unregisters it and clears
		// the field.
		if (phoneListReceiver == null) {
			phoneListReceiver = new PhoneListChangeReceiver();
		}
		getBroadcastService().register(phoneListReceiver, intentFilter);
	}

	/**
	 * The preference defaults to true and is set to false before the dialog starts, so the tip
	 * appears at most once per install, on the first switch to tab 1.
	 */
	private void showFirstUseTip() {
		SharedPrefs sp = SharedPrefs.getInstance();
		boolean isFirstUse = sp.getBoolean("key_first_use_my_mark", true);
		if (isFirstUse) {
			sp.putBoolean("key_first_use_my_mark", false);
			Intent intent = new Intent(this, ConfirmDialogCommon.class);
			intent.putExtra("key_message", "敏感标记名称将不能生效");
			intent.putExtra("key_confirm_ok_btn_text", "我知道了");
			intent.putExtra("key_confirm_ok_btn_color",
					getResources().getColor(R.color.confirm_dialog_button_green));
			intent.putExtra("key_control_flags", 4L);
			startActivity(intent);
		}
	}

	/**
	 * Back finishes with the same slide animation as the action bar's back button and returns true
	 * to consume the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class PageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Swipes and tab clicks both end in switchTab. A click calls switchTab first, and the
		 * pager's later callback with the same index returns early.
		 */
		@Override
		public void onPageSelected(int position) {
			switchTab(position);
			Log.i("page", "" + position);
		}

	}

	/**
	 * Index 0 is the server tab and index 1 the local tab. currentTab starts at 0, so a first call
	 * with 0 does nothing. Besides tips and lists, it recolors the tab texts and icons and shows
	 * the refresh button only on tab 0.
	 */
	private void switchTab(int index) {

		if (index == currentTab)
			return;

		currentTab = index;

		if (index == 0) {
			PingbackService.getInst().increamentPingBackCount("My_mke");

			byMeEmptyTip.setVisibility(View.INVISIBLE);
			validEmptyTip.setVisibility(View.VISIBLE);
			byMeList.setVisibility(View.INVISIBLE);
			// On tab 0 the network error tip is shown only when the server list is empty and there
			// is no connection. With a connection and no rows, the empty tip is shown.
			if (serverMarkAdapter.getCount() > 0) {
				validEmptyTip.hideAll();
				netErrorTip.setVisibility(View.INVISIBLE);
			} else if (!userManager.getNetworkStatus().isConnected()) {
				netErrorTip.setVisibility(View.VISIBLE);
			} else {
				validEmptyTip.showEmpty();
				netErrorTip.setVisibility(View.INVISIBLE);
			}
		} else {
			PingbackService.getInst().increamentPingBackCount("My_mkw");

			netErrorTip.setVisibility(View.INVISIBLE);
			validEmptyTip.setVisibility(View.INVISIBLE);
			validMarkList.setVisibility(View.INVISIBLE);
			byMeEmptyTip.setVisibility(View.VISIBLE);
			byMeList.setVisibility(View.VISIBLE);
			if (markListAdapter.getCount() > 0) {
				byMeEmptyTip.hideAll();
			} else {
				byMeEmptyTip.showEmpty();
			}
			// Entering the local tab is where the one-time first-use dialog can appear.
			showFirstUseTip();
		}

		tab1SepLine.setVisibility(index == 0 ? View.VISIBLE : View.INVISIBLE);
		tab2SepLine.setVisibility(index == 0 ? View.INVISIBLE : View.VISIBLE);

		tab1Icon.setBackgroundResource(index == 0 ? R.drawable.my_mark_tab_icon1_pressed
						: R.drawable.my_mark_tab_icon1);

		tab2Icon.setBackgroundResource(index == 0 ? R.drawable.my_mark_tab_icon2
						: R.drawable.my_mark_tab_icon2_pressed);

		tab1Text.setTextColor(Color.parseColor(index == 0 ? "#3caa00"
						: "#828282"));
		tagCountView.setTextColor(Color.parseColor(index == 0 ? "#3caa00"
				: "#828282"));
		tab2Text.setTextColor(Color.parseColor(index == 0 ? "#828282"
						: "#3caa00"));

		refreshButton.setVisibility(index == 0 ? View.VISIBLE
				: View.INVISIBLE);
	}

	/**
	 * Binds the action bar, tab headers and tip views, and wires tab and refresh clicks back to
	 * this activity's onClick. The tag count text comes from the launching intent, and a missing
	 * extra shows an empty string.
	 */
	private void initViews() {

		/* 我标记过的的view */
		byMeEmptyTip = (LoadingEmptyTipView) tabPage2
				.findViewById(R.id.mark_by_me_empty_tip);
		byMeEmptyTip.setVgContentView(byMeList);

		byMeEmptyTip.setVisibility(View.INVISIBLE);

		/* 有效标记的view */
		validEmptyTip = (LoadingEmptyTipView) tabPage1
				.findViewById(R.id.youxiao_mark_empty_tip);
		validEmptyTip.setVgContentView(validMarkList);
		netErrorTip = (LoadingEmptyTipView) tabPage1
				.findViewById(R.id.youxiao_mark_net_not_availible);

		byMeListContainer = findViewById(R.id.mark_byme_list_view);

		actionBar = (ValdatraActionBar) findViewById(R.id.mark_byme_action_bar);
		actionBar.bindActivity((FrameLayout) findViewById(R.id.mark_byme_list_view),
				this);
		actionBar.setBackAction(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
		});

		tab1Text = (TextView) findViewById(R.id.mark_tab1);
		tab1Icon = findViewById(R.id.mark_tab1_icon);
		tab2Text = (TextView) findViewById(R.id.mark_tab2);
		tab2Icon = findViewById(R.id.mark_tab2_icon);

		tab1SepLine = findViewById(R.id.mark_tab1_sep_line);
		tab2SepLine = findViewById(R.id.mark_tab2_sep_line);
		tab1Layout = findViewById(R.id.mark_tab1_layout);
		tab2Layout = findViewById(R.id.mark_tab2_layout);

		tab1Layout.setOnClickListener(this);
		tab2Layout.setOnClickListener(this);

		refreshButton = findViewById(R.id.mark_refresh_btn);
		refreshButton.setOnClickListener(this);

		String tagCountStr = getIntent().getStringExtra("key_tag_count");
		tagCountView = (TextView) findViewById(R.id.mark_tab1_tag_count);
		tagCountView.setText(tagCountStr == null ? "" : tagCountStr);
	}

	private static final String PHONE_LIST_CHANGE_ACTION = "mark.phonelist.MarkPhoneListActivity";

	/**
	 * Marks the local list dirty on a list change. It reloads at once only while the list
	 * container is visible; otherwise the flag stays set and the next onResume reloads.
	 */
	class PhoneListChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (PHONE_LIST_CHANGE_ACTION.equals(intent.getAction())) {
				MarkCallByMeListActivity.this.listDirty = true;
				if (byMeListContainer.getVisibility() == View.VISIBLE) {
					refreshLocalMarks();
					// These run right after refreshLocalMarks submits its task, so they reflect
					// the adapter's current rows. When the store was empty, it has already been
					// cleared at this point.
					updateEmptyState();
					markListAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Reloads the local list only when listDirty is set, so returning from a dialog does not
	 * refetch unchanged data.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshLocalMarks();
	}

	private PhoneListChangeReceiver phoneListReceiver = null;
	/**
	 * Starts true so the first onResume loads the local list.
	 */
	private boolean listDirty = true;

	@Override
	protected void onDestroy() {
		if (phoneListReceiver != null) {
			getBroadcastService().unregister(phoneListReceiver);
			phoneListReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * Clears listDirty before loading, so repeated calls do nothing until a receiver sets it
	 * again. It also clears renamePending. An empty store is handled synchronously by clearing the
	 * adapter; otherwise groups are read on the TaskExecutor and applied in onGroupsLoaded.
	 */
	private void refreshLocalMarks() {
		if (listDirty) {
			listDirty = false;
			renamePending = false;
			if (cloudMarkStore.count() > 0) {

				taskExecutor.submit(new BackgroundTask() {

					@Override
					protected Object doWork() throws Exception {
						return fetchGroups();
					}

					@Override
					protected void onCompletion(Object result, Throwable exp,
							boolean canceled) {
						onGroupsLoaded((ArrayList<CallLogGroup>) result, exp,
								canceled);
					}
				});
			} else {
				markListAdapter.clearItems();
				markListAdapter.notifyDataSetChanged();
			}
		}
	}

	protected ArrayList<CallLogGroup> fetchGroups() throws Exception {
		return cloudMarkStore.getGroups();
	}

	/**
	 * The adapter is cleared even when the result is null, for example after a failed read, so a
	 * failed load shows an empty list instead of old rows. Loaded items are sorted before the
	 * notify.
	 */
	protected void onGroupsLoaded(ArrayList<CallLogGroup> result, Throwable exp,
			boolean canceled) {
		markListAdapter.clearItems();
		if (result != null) {
			markListAdapter.setData(buildMarkPage(result));
			markListAdapter.sortItems();
		}

		markListAdapter.notifyDataSetChanged();
		onDataLoaded();
	}

	/**
	 * Empty hook called after every local load; subclasses may override it.
	 */
	protected void onDataLoaded() {
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * A plain tap only shows the marked-phone tip, once, controlled by MarkManager's first-tip
	 * flag. It does not open the item.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (MarkManager.getInstance().isFirstMarkedPhoneTip()) {
			MarkManager.getInstance().setFirstMarkedPhoneTip(false);

			Intent intent = new Intent(this, ConfirmDialogCommon.class);
			intent.putExtra("key_message",
					getString(R.string.mark_marked_phone_by_me_tip));
			intent.putExtra("key_confirm_ok_btn_text",
					getString(R.string.mark_marked_phone_by_me_btn));
			intent.putExtra("key_confirm_ok_btn_color",
					getResources().getColor(R.color.confirm_dialog_button_green));
			intent.putExtra("key_control_flags", 4L);
			startActivity(intent);
		}
	}

	/**
	 * Remembers the pressed row in selectedPosition and opens an operator dialog listing
	 * OPERATOR_NAMES, with request code 101. It always returns true so the plain click does not
	 * also fire.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		MarkItem item = (MarkItem) markListAdapter.getItem(position);
		if (item != null) {
			selectedPosition = position;
			String title = String.format("%s(%s)", item.getNumber(),
					item.getTag());
			Intent intent = new Intent(this, ConfirmDialogCommon.class);
			intent.putExtra("key_title", title);
			intent.putExtra("key_operator_list_name_array",
					OPERATOR_NAMES);
			startActivityForResult(intent, 101);
			PingbackService.getInst().increamentPingBackCount("My_fmk");

		}
		return true;
	}

	private int selectedPosition;

	/**
	 * Sends the number, current tag and list position to MiniMarkActivity with request code 0. The
	 * position comes back as mark_index so the right row can be updated.
	 */
	private void openMarkEditor(int position) {
		MarkItem item = (MarkItem) markListAdapter.getItem(position);
		if (item != null) {
			Intent intent = new Intent(this, MiniMarkActivity.class);
			intent.putExtra("mark_source", 0);
			intent.putExtra("mark_source_ex", 2);
			intent.putExtra("data_number", item.getNumber());
			intent.putExtra("mark_index", position);
			intent.putExtra("mark_tag", item.getTag());
			getFlurry().recordSourceEvent(
					"用户标记_用户标记开始", "通话记录列表");
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * Request 0 updates a row's tag only when a rename was started from the operator dialog and
	 * the returned state is non-zero. A missing mark_index defaults to row 0. Request 101 compares
	 * the chosen operator name case-insensitively with OPERATOR_NAMES[0] before opening the
	 * editor.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// 从MiniMarkActivity返回(标记)
			if (requestCode == 0 && data != null) {
				int state = data.getIntExtra("mark_state", 0);

				if (state != 0 && renamePending) {
					String tag = data.getStringExtra("mark_tag");

					int position = data.getIntExtra(
							"mark_index", 0);
					markListAdapter.updateItemRemark(position, tag);
					markListAdapter.notifyDataSetChanged();
				}
			} else if (requestCode == 101) {
				String operatorName = data.getStringExtra("key_operator_result_name");
				if (OPERATOR_NAMES[0].equalsIgnoreCase(operatorName)) {
					openMarkEditor(selectedPosition);
					// The position is reset after use, and renamePending is set so the coming
					// result from request 0 is applied to the list.
					selectedPosition = -1;
					renamePending = true;
				}
			} else if (requestCode == REQUEST_BACKUP_LOGIN) {
				boolean loginbackup = data.getBooleanExtra("key_confirm_result", false);
				if (loginbackup) {
					loginAndBackup();
				} else {
					reloadServerMarks();
				}
			}
		} else {
			// Cancelling the backup confirmation still reloads the server list, just as a negative
			// answer does.
			if (requestCode == REQUEST_BACKUP_LOGIN) {
				reloadServerMarks();
			}
		}
	}

	/**
	 * A successful login goes on to the forced backup sync. An error logs the reason and reloads
	 * the server list. An unsuccessful completion only adds a pingback count.
	 */
	private void loginAndBackup() {
		getPassportService().login(this, new PassportManager.LoginListener() {

			@Override
			public void onLoginSuccess(String userId) {
				startBackupSync();
			}

			@Override
			public void onError(String reason) {
				Log.e("valdatra", "onLoginAndBackup:" + reason);
				reloadServerMarks();
			}

			@Override
			public void onComplete(boolean success) {
				if (!success) {
					PingbackService.getInst().increamentPingBackCount(
							"passport_mark_login");
				}

			}
		});
	}

	/**
	 * The receiver is registered before the sync starts so its result broadcast cannot arrive
	 * unheard. The action and extra key passed here are the ones backupReceiver checks.
	 */
	protected void startBackupSync() {
		registerBackupReceiver();
		ServiceLocator.getInstance().getService(IDataSyncManager.class)
				.startForceDataSyncWork("backup_info_refresh_broadcast_marklist",
						"backup_result_info_broadcast_marklist");
	}

	private void registerBackupReceiver() {
		IntentFilter backupCallLogFilter = new IntentFilter();
		backupCallLogFilter
				.addAction("backup_info_refresh_broadcast_marklist");
		registerReceiver(backupReceiver, backupCallLogFilter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mark_tab1_layout:
			switchTab(0);
			viewPager.setCurrentItem(0, true);
			break;
		case R.id.mark_tab2_layout:
			switchTab(1);
			viewPager.setCurrentItem(1, true);
			break;
		// Refresh drops the current page first, so reloadServerMarks sends no token and the next
		// response replaces the list instead of appending.
		case R.id.mark_refresh_btn:
			PingbackService.getInst().increamentPingBackCount("My_mkre");
			currentMarkPage = null;
			serverMarkAdapter.clearList();
			serverMarkAdapter.notifyDataSetChanged();
			reloadServerMarks();
			break;
		default:
			break;
		}
	}

	/**
	 * Stamps a new requestTime and asks any running page task to cancel. Even if that task still
	 * completes, its old time fails the check in onMarkPageLoaded. Without a connection, no
	 * request is made and only the network error tip is shown.
	 */
	private void reloadServerMarks() {
		requestTime = System.currentTimeMillis();

		if (markPageTask != null) {
			markPageTask.cancel(false);
		}

		if (!userManager.getNetworkStatus().isConnected()) {
			netErrorTip.setVisibility(View.VISIBLE);
			netErrorTip.showEmpty();
		} else {
			netErrorTip.setVisibility(View.INVISIBLE);
			validEmptyTip.showLoadingNoMessage();
			// The token is the current page's timestamp, or -1 when no page is held, which makes
			// the task fetch a first page.
			markPageTask = new MarkPageLoadTask(requestTime,
					currentMarkPage == null ? -1 : currentMarkPage.getTimestamp());
			taskExecutor.submit(markPageTask);
		}
	}

	/**
	 * Shows the local list when the adapter has rows and the empty tip otherwise, then makes the
	 * list container visible in either case.
	 */
	private void updateEmptyState() {
		if (markListAdapter.getCount() > 0) {
			byMeEmptyTip.setVisibility(View.GONE);
			byMeList.setVisibility(View.VISIBLE);
		} else {
			byMeEmptyTip.showEmpty();
		}
		byMeListContainer.setVisibility(View.VISIBLE);
	}
}
