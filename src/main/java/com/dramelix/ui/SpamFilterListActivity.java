/*
 * Manages the blacklist of numbers whose messages are intercepted: it lists stored filter entries,
 * adds numbers typed in a dialog or delivered by a contact flow, and removes them from a
 * long-press menu. Adding a number stores the entry, then a worker thread deletes that number's
 * conversation and posts to refreshHandler to reload. Removing a number may lead to a dialog
 * offering to move all its intercepted messages back to the inbox. That work runs on a thread
 * reporting each step to progressHandler, which updates a progress dialog and finally reloads.
 * entries holds the last loaded list, which item positions, duplicate checks and menus all index
 * into.
 */
package com.dramelix.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony.TextBasedSmsColumns;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.dramelix.bean.BlacklistEntry;
import com.dramelix.bean.InterceptRecord;
import com.dramelix.bean.TelNode;
import com.dramelix.telephony.SmsUtils;
import com.dramelix.os.SmsDatabaseHelper;
import com.dramelix.util.ViewUtils;
import com.dramelix.util.MsgDb;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SpamFilterListActivity extends Activity {

	/**
	 * Set by showLongMenu; while it is showing, item taps do nothing.
	 */
	private PopupWindow longMenu;
	private PopupWindow addMenu;
	private ListView listView;
	private TextView tipText;
	/**
	 * Created once in onCreate and given new data on each refreshList.
	 */
	public SpamFilterAdapter blacklistAdapter;

	/**
	 * Last result of getSpamFilters; may be null, in which case duplicate checks are skipped.
	 */
	private ArrayList<BlacklistEntry> entries;

	/**
	 * Showing only while recoverAll's worker runs; the back button refuses to finish the activity
	 * meanwhile.
	 */
	private Dialog progressDialog;
	private ProgressBar progressBar;
	private TextView progressText;
	/**
	 * Record count of the running recovery, used as the progress bar maximum and as the divisor
	 * for the percentage.
	 */
	private int total;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_spam_filterlist);
		// 返按钮
		View btn_back = findViewById(R.id.spam_filterlist_btn_back);

		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (progressDialog != null && progressDialog.isShowing())
					return;
				finish();
			}
		});
		// 添加 按钮
		View btnAdd = findViewById(R.id.spam_filterlist_btn_add);
		btnAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showAddMenu();
			}
		});
		listView = (ListView) findViewById(R.id.spam_filter_list);
		//无 联系人  显示文本
		tipText = (TextView) findViewById(R.id.spam_filterlist_tip_text);
		//初始化 adapter
		blacklistAdapter = new SpamFilterAdapter();

		// refreshList needs listView, tipText and the adapter, so it runs only after all three are
		// set.
		refreshList();

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (longMenu != null && longMenu.isShowing()) {
					return;
				} else {
					// Opens the chat view only when the number has at least one stored spam
					// record; otherwise a toast reports that none exist.
					ArrayList<InterceptRecord> mh = SmsDatabaseHelper
							.getDefaultInstance().getSpamMessages(
									entries.get(position).number);
					if (mh != null && mh.size() > 0) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// SpamChatListActivity reads the address under this same key.
						bundle.putString("com.dramelix.ui.spam.data.dddress",
								entries.get(position).number);
						intent.setClass(SpamFilterListActivity.this,
								SpamChatListActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);

					} else {
						Toast.makeText(SpamFilterListActivity.this, "没有拦截记录", Toast.LENGTH_SHORT)
								.show();
					}
				}

			}

		});

		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				showLongMenu(position);
				return false;
			}

		});

		// Created on the UI thread so workers can post what = 1 to reload the list there; other
		// values are ignored.
		refreshHandler = new Handler() {

			public void handleMessage(android.os.Message msg) {

				switch (msg.what) {
				case 1:
					refreshList();
					break;

				default:
					break;
				}
			}

		};
		progressHandler = new Handler() {

			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {

				case 0:

					// arg1 is the zero-based index of the record just saved, so with total 4 the
					// text reads 0%, 25%, 50%, 75%. An empty list sends no what = 0 message, so
					// total is never zero here.
					int progress = msg.arg1 * 100 / total;// 计算进度
					progressText.setText(progress + "%");
					progressBar.setProgress(msg.arg1);
					break;

				// what = 1 is the last message, sent after the bulk delete; it closes the dialog
				// and reloads the list.
				case 1:
					progressDialog.dismiss();
					refreshList();
					break;

				}
				super.handleMessage(msg);
			}

		};

	}

	@Override
	public void onResume() {
		// Reloads on every return, so entries added while away appear.
		refreshList();
		super.onResume();
	}

	/**
	 * Builds a full-screen popup whose panel is 67% of the screen wide, 723 pixels on a 1080
	 * screen. It offers three sources: contact picker, typed entry, and a third that is hidden
	 * along with its divider.
	 */
	void showAddMenu() {

		int statusBarHeight = ViewUtils.getStatusBarHeight(this);
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		addMenu = new PopupWindow(this);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layout = inflater
				.inflate(R.layout.spam_filterlist_add_menu, null);
		layout.findViewById(R.id.spam_fliterlist_add_menu_main)
				.getLayoutParams().width = (int) (metrics.widthPixels * 0.67f);
		
		Button cancel = (Button) layout
				.findViewById(R.id.spam_fliterlist_add_cancel);

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addMenu.dismiss();

			}
		});

		Button from_contact = (Button) layout
				.findViewById(R.id.spam_fliterlist_add_1);
		from_contact.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SpamFilterListActivity.this,
						CreateActivity.class);
				Bundle bundle = new Bundle();
				// onNewIntent reads a TelNode under this same add key.
				bundle.putString("com.dramelix.ui.spmaFilterListActivity.add",
						"0");
				bundle.putString("com.dramelix.ui.CreMsgSelPerActivity.AdapterState",
						"2");
				intent.putExtras(bundle);
				startActivity(intent);
				addMenu.dismiss();

			}
		});

		Button from_msg = (Button) layout
				.findViewById(R.id.spam_fliterlist_add_2);
		from_msg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showAddNumberDialog();
				// The dialog's confirm handler dismisses addMenu again after a successful add.
				addMenu.dismiss();
			}
		});

		Button from_stranger = (Button) layout
				.findViewById(R.id.spam_fliterlist_add_3);
		from_stranger.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SpamFilterListActivity.this,
						MainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("com.dramelix.ui.spmaFilterListActivity.add",
						"0");
				intent.putExtras(bundle);
				startActivity(intent);
				addMenu.dismiss();
			}
		});
		//隐藏 第三项
		from_stranger.setVisibility(View.GONE);
		layout.findViewById(R.id.popmenu_view03).setVisibility(View.GONE);
		addMenu.setContentView(layout);
		addMenu.setWidth(metrics.widthPixels);
		addMenu.setHeight(metrics.heightPixels - statusBarHeight);
		addMenu.setFocusable(true);
		addMenu.setTouchable(true);
		addMenu.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#000000"));
		dw.setAlpha(51);
		addMenu.setBackgroundDrawable(dw);

		addMenu.setAnimationStyle(R.style.chatlist_popmenu_animation);
		addMenu.showAtLocation(listView, Gravity.NO_GRAVITY, 0, statusBarHeight);

		layout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				addMenu.dismiss();
			}
		});
	}

	/**
	 * Deletes only the filter entry and reloads; the number's intercepted messages stay in the
	 * spam store, which showRecoverDialog then checks.
	 */
	public void removeNumber(String number) {
		SmsDatabaseHelper.getDefaultInstance().deleteSpamFilter(number);
		refreshList();
	}

	/**
	 * getSpamFilters is called with 0, the same type addNumber stores. A null result hides the
	 * list and shows the tip; any non-null list, even an empty one, is bound and shown.
	 */
	private void refreshList() {
		entries = SmsDatabaseHelper.getDefaultInstance().getSpamFilters(0);
		if (entries != null) {
			blacklistAdapter.setData(SpamFilterListActivity.this, entries);
			listView.setAdapter(blacklistAdapter);
			listView.setVisibility(View.VISIBLE);
			tipText.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			tipText.setVisibility(View.VISIBLE);
		}
		blacklistAdapter.notifyDataSetChanged();
	}

	// 关于 号码输入的 dialog
	private void showAddNumberDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(R.layout.spam_filter_add, null);
		Dialog dialog = new Dialog(SpamFilterListActivity.this,
				R.style.collection_remark_add_bg);
		dialog.setContentView(layout);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		dialog.setCanceledOnTouchOutside(false);

		final EditText content = (EditText) layout
				.findViewById(R.id.spam_filter_add_content);
		final TextView cancel = (TextView) layout
				.findViewById(R.id.spam_filter_add_cancel);
		final TextView confirm = (TextView) layout
				.findViewById(R.id.spam_filter_add_confirm);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only text that is non-empty after trimming is accepted; whitespace-only input
				// leaves the dialog open.
				if (content.getText().toString().trim().length() > 0) {
					addNumber(content.getText().toString().trim());
					addMenu.dismiss();
					dialog.dismiss();
				}
			}
		});
		dialog.show();
		//跳出 软键盘
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if (dialog != null && dialog.isShowing()) {
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		};
		Timer timer = new Timer(true);
		// The keyboard is toggled 500 ms after the dialog appears, on a daemon Timer thread, and
		// only if the dialog is still showing then.
		timer.schedule(task, 500);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		TelNode node = (TelNode) intent
				.getParcelableExtra("com.dramelix.ui.spmaFilterListActivity.add");
		if (node != null) {
			if (entries != null && entries.size() > 0) {
				for (BlacklistEntry e : entries) {
					if ((node.number != null && e.number.equals(node.number))
							|| (node.number != null && e.number.equals(node.number))) {
						Toast.makeText(SpamFilterListActivity.this,
								"黑名单中已有此联系人", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				addNumber(node.number);
			} else {
				addNumber(node.number);
			}
		}
	}

	/**
	 * Duplicates are compared as strings, with String.valueOf turning null into "null". A number
	 * and its +86-prefixed form count as equal: stored 12345 blocks input +8612345 and the
	 * reverse.
	 */
	private void addNumber(String number) {
		// 查看是否已经存在
		if (entries != null && entries.size() > 0) {
			for (BlacklistEntry e : entries) {
				String s1 = String.valueOf(e.number);
				String s2 = String.valueOf(number);
				if (s1.equals(s2) || ("+86" + s1).equals(s2)
						|| s1.equals("+86" + s2)) {
					Toast.makeText(SpamFilterListActivity.this, "黑名单中已有此联系人",
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}
		// 插入这条记录
		BlacklistEntry entry = new BlacklistEntry();
		// New entries get type 0, the value refreshList queries with, and the current time in
		// milliseconds.
		entry.type = 0;
		entry.number = number;
		entry.time = System.currentTimeMillis();
		// The reload and conversation deletion happen only when the insert reports success. The
		// deletion runs off the UI thread and posts what = 1, so the second refreshList runs on
		// the main thread.
		if (SmsDatabaseHelper.getDefaultInstance().addSpamFilter(entry)) {
			refreshList();
			new Thread(new Runnable() {

				@Override
				public void run() {
					// 删除这个号码
					MsgDb.deleteConversation(number);
					Message msg = new Message();
					msg.what = 1;
					refreshHandler.sendMessage(msg);

				}
			}).start();
		}
	}

	private Handler refreshHandler;
	private Handler progressHandler;

	private void showLongMenu(final int position) {

		int statusBarHeight = ViewUtils.getStatusBarHeight(this);
		// The entry is fixed when the menu opens, so later reloads don't change which number the
		// buttons act on.
		final BlacklistEntry entry = entries.get(position);
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		longMenu = new PopupWindow(this);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.spam_filterlist_long_menu,
				null);
		layout.findViewById(R.id.spam_filterlist_long_menu_main)
				.getLayoutParams().width = (int) (metrics.widthPixels * 0.67f);
		Button delete = (Button) layout
				.findViewById(R.id.spam_filterlist_long_menu_delete);

		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				removeNumber(entry.number);
				// The filter is removed first; showRecoverDialog then queries the spam store and
				// returns without a dialog if the number has no records.
				showRecoverDialog(entry.number);
				longMenu.dismiss();
			}
		});
		
		Button call = (Button) layout
				.findViewById(R.id.spam_filterlist_long_menu_call);
		call.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SmsUtils.callNumber(entry.number);
				longMenu.dismiss();
			}
		});
		Button cancel = (Button) layout
				.findViewById(R.id.spam_filterlist_long_menu_cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				longMenu.dismiss();

			}
		});
		longMenu.setContentView(layout);
		longMenu.setWidth(metrics.widthPixels);
		longMenu.setHeight(metrics.heightPixels - statusBarHeight);
		longMenu.setFocusable(true);
		longMenu.setTouchable(true);
		longMenu.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#000000"));
		dw.setAlpha(51);
		longMenu.setBackgroundDrawable(dw);
		longMenu.setAnimationStyle(R.style.chatlist_popmenu_animation);
		longMenu.showAtLocation(listView, Gravity.NO_GRAVITY, 0, statusBarHeight);

		layout.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				longMenu.dismiss();
			}
		});
	}

	private void showRecoverDialog(final String number) {
		final ArrayList<InterceptRecord> records = SmsDatabaseHelper.getDefaultInstance().getSpamMessages(number);
		if(records==null || records.size()==0)
			return;
		
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.delete_pop, null);
		layout.findViewById(R.id.popmenu_maincontent).getLayoutParams().width = (int) (metrics.widthPixels * 0.72f);

		Dialog dialog = new Dialog(SpamFilterListActivity.this,
				R.style.collection_remark_add_bg);
		dialog.setContentView(layout);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		dialog.setCanceledOnTouchOutside(false);

		final TextView tvTitle = (TextView) layout.findViewById(R.id.delete_remark_title);
		tvTitle.setText("是否恢复此号码被拦截的短信");
		
		final TextView cancel = (TextView) layout
				.findViewById(R.id.delete_remark_cancel);
		final TextView confirm = (TextView) layout
				.findViewById(R.id.delete_remark_confirm);
		cancel.setText("取消");
		confirm.setText("立即恢复");
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// recoverAll queries the records again instead of using this list.
				recoverAll(number);
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		dialog.show();
	}

	/**
	 * Builds the progress dialog and sets total on the UI thread before starting the worker, so
	 * total is in place before any what = 0 message arrives.
	 */
	private void recoverAll(final String number) {

		final ArrayList<InterceptRecord> records = SmsDatabaseHelper.getDefaultInstance().getSpamMessages(number);
		if(records==null)
			return;
		total = records.size();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.spam_progress_dlg, null);
	
		progressDialog = new Dialog(SpamFilterListActivity.this,
				R.style.collection_remark_add_bg);
		progressDialog.setContentView(layout);
		Window dialogWindow = progressDialog.getWindow();
		dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		progressDialog.setCanceledOnTouchOutside(false);

		progressBar = (ProgressBar) layout
				.findViewById(R.id.spam_progress_dlg_progressbar);
		progressText = (TextView) layout
				.findViewById(R.id.spam_progress_dlg_tv);
		progressBar.setMax(total);
		progressBar.setProgress(0);
		progressText.setText("0%");
		LinearLayout view = (LinearLayout) layout
				.findViewById(R.id.spam_progress_dlg_layout);
		// 屏蔽按键，进度完成前不能关闭
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return true;
			}
		});
		// The layout must hold focus, including in touch mode, for its key listener to receive key
		// events.
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This loop writes each record back to the inbox and reports progress; the records are
				// removed in bulk afterwards by deleteSpamByAddress.
				for(int i=0;i<records.size();i++){
					InterceptRecord interceptRecord = records.get(i);
					MsgDb.saveSms(0, interceptRecord.address, interceptRecord.body, interceptRecord.date,
							TextBasedSmsColumns.MESSAGE_TYPE_INBOX, interceptRecord.read, interceptRecord.simId);
					Message msg = new Message();
					msg.what = 0;
					msg.arg1 = i;
					progressHandler.sendMessage(msg);
				}
				SmsDatabaseHelper.getDefaultInstance().deleteSpamByAddress(number);
				Message msg;
				msg = new Message();
				msg.what = 1;
				msg.obj = number;
				progressHandler.sendMessage(msg);

			}
		}).start();

		// The dialog is shown after the thread starts, but handler messages run on the main thread
		// only after this method returns, so it exists before any update.
		progressDialog.show();

	}

}
