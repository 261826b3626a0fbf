/*
 * Shows the intercepted messages stored for one sender and lets the user act on a single message
 * through a long-press popup. The sender's address arrives as an intent extra. onCreate loads that
 * address's spam records into a ChatTextAdapter and scrolls to the last one. onResume redraws the
 * rows and fills the header from a contact lookup. The popup's buttons all read
 * chatAdapter.messages at the position captured when the menu opened, and delete and recover
 * replace that list with a fresh query before the list is rebound.
 */
package com.dramelix.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Telephony.TextBasedSmsColumns;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.evrovan.valdatra.core.util.ClipboardUtil;
import com.dramelix.SmsHelper;
import com.dramelix.bean.InterceptRecord;
import com.dramelix.bean.TelNode;
import com.dramelix.os.SmsDatabaseHelper;
import com.dramelix.threadchat.ChatUiHelper;
import com.dramelix.util.ViewUtils;
import com.dramelix.util.MsgDb;

public class SpamChatListActivity extends Activity {

	// 会话列表
	private ChatTextAdapter chatAdapter;
	private ListView listView;

	/**
	 * Sender address, assigned only in onCreate; every spam query and the header use it.
	 */
	private String phoneNumber;

	private boolean isResumed = false;

	/**
	 * Holds the latest long-press menu, replaced on each showLongMenu call, so the button handlers
	 * built before it is shown can dismiss it.
	 */
	private PopupWindow popupWindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_spam_chatlist);

		Bundle bun = getIntent().getExtras();

		// The launching intent must carry an extras bundle with this key, as
		// SpamFilterListActivity's item click supplies.
		phoneNumber = bun.getString("com.dramelix.ui.spam.data.dddress");
		//获得返回
		View backLayout = findViewById(R.id.spam_chatlist_back);

		backLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//初始化adapter
		chatAdapter = new ChatTextAdapter(SpamChatListActivity.this,
				SmsDatabaseHelper.getDefaultInstance().getSpamMessages(
						phoneNumber));

		listView = (ListView) findViewById(R.id.spam_chatlist_list);

		listView.setAdapter(chatAdapter);

		// Scrolls to the last record: with ten records index 9 is selected. The guard keeps an
		// empty list from selecting -1.
		if (chatAdapter.getCount() > 0)
			listView.setSelection(chatAdapter.getCount() - 1);

	}

	/**
	 * Chooses between two header layouts: a named contact shows name, address and, if identified,
	 * a badge; otherwise only the bare number is shown. The contact is looked up by address first,
	 * then through the thread id that MsgDb finds for the address.
	 */
	private void refreshHeader() {
		TextView strangerNumber = (TextView) findViewById(R.id.spam_chatlist_strangerNumber);
		TextView address = (TextView) findViewById(R.id.spam_chatlist_address);
		TextView name = (TextView) findViewById(R.id.spam_chatlist_name);
		ImageView identify = (ImageView) findViewById(R.id.spam_chatlist_identify);
		TelNode node = SmsHelper.findNodeByAddress(phoneNumber);
		if (node == null) {
			node = SmsHelper
					.getNodeById(MsgDb.getThreadIdByRecipient(phoneNumber));
		}

		// A node whose name equals its number carries no real name, so it takes the bare-number
		// branch like a missing node.
		if (node != null && !node.name.equals(node.number)) {
			strangerNumber.setVisibility(View.GONE);
			name.setVisibility(View.VISIBLE);
			address.setVisibility(View.VISIBLE);
			// The badge is hidden first and shown again only when the node reports itself
			// identified.
			identify.setVisibility(View.GONE);
			name.setText(node.name);
			address.setText(phoneNumber);
			if (node.isIdentified())
				identify.setVisibility(View.VISIBLE);
		} else {
			address.setVisibility(View.GONE);
			name.setVisibility(View.GONE);
			strangerNumber.setVisibility(View.VISIBLE);
			identify.setVisibility(View.GONE);
			strangerNumber.setText(phoneNumber);
		}
	}

	/**
	 * Builds a fresh full-screen popup with a dimmed backdrop and an inner panel 72% of the screen
	 * wide; on a 1080-pixel screen that is 777 pixels. Every button handler captures position as
	 * an index into chatAdapter.messages.
	 */
	public void showLongMenu(final int position) {
		int statusBarHeight = ViewUtils.getStatusBarHeight(this);
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		popupWindow = new PopupWindow(this);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.spam_chatlist_long_menu, null);
		layout.findViewById(R.id.spam_chatlist_long_menu_main)
				.getLayoutParams().width = (int) (metrics.widthPixels * 0.72f);
		popupWindow.setContentView(layout);
		popupWindow.setWidth(metrics.widthPixels);
		// The popup is placed at y = statusBarHeight, so its height is the screen height minus
		// that bar: 1920 - 63 gives 1857.
		popupWindow.setHeight(metrics.heightPixels - statusBarHeight);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#000000"));
		// Alpha 51 of 255 gives a black backdrop at about 20% opacity.
		dw.setAlpha(51);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setAnimationStyle(R.style.chatlist_popmenu_animation);
		popupWindow.showAtLocation(listView, Gravity.NO_GRAVITY, 0,
				statusBarHeight);
		// A tap on the inflated root outside the buttons closes the menu.
		layout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
				ChatUiHelper.setMenuVisible(false);
			}
		});
		Button btn_delete = (Button) layout
				.findViewById(R.id.spam_chatlist_long_menu_delete);
		btn_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Recover runs the same steps after first writing the message back to the inbox:
				// both remove the record from the spam store and reload.
				InterceptRecord msg = chatAdapter.messages.get(position);

				SmsDatabaseHelper.getDefaultInstance().deleteSpamByDate(
						msg.date);

				// The list is re-queried rather than edited in place, so it matches the store
				// after the delete.
				chatAdapter.messages = SmsDatabaseHelper.getDefaultInstance()
						.getSpamMessages(phoneNumber);

				if (chatAdapter.messages != null) {
					listView.setAdapter(chatAdapter);
					listView.setVisibility(View.VISIBLE);
					// Keeps the same row if it still exists, else picks the new last row: deleting
					// position 4 of five leaves four, so index 3 is selected.
					listView.setSelection(position < chatAdapter.messages
							.size() ? position
							: chatAdapter.messages.size() - 1);
				} else {
					listView.setVisibility(View.GONE);
				}
				chatAdapter.notifyDataSetChanged();
				popupWindow.dismiss();
				ChatUiHelper.setMenuVisible(false);
			}
		});

		Button btn_repost = (Button) layout
				.findViewById(R.id.spam_chatlist_long_menu_repost);
		btn_repost.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				InterceptRecord msg = chatAdapter.messages.get(position);
				CreatMsgActivity.launch(SpamChatListActivity.this, msg.body);
				popupWindow.dismiss();
				ChatUiHelper.setMenuVisible(false);
			}
		});
		Button btn_copy = (Button) layout
				.findViewById(R.id.spam_chatlist_long_menu_copy);
		btn_copy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ClipboardUtil.copyText(
						chatAdapter.messages.get(position).body,
						SpamChatListActivity.this);
				Toast.makeText(SpamChatListActivity.this, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
				popupWindow.dismiss();
				ChatUiHelper.setMenuVisible(false);
			}
		});
		Button btn_recover = (Button) layout
				.findViewById(R.id.spam_chatlist_long_menu_recover);
		btn_recover.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				InterceptRecord msg = chatAdapter.messages.get(position);

				// The record goes back as an inbox message with its original date, read flag and
				// SIM id before its spam copy is deleted.
				MsgDb.saveSms(0, msg.address, msg.body, msg.date,
						TextBasedSmsColumns.MESSAGE_TYPE_INBOX, msg.read, msg.simId);
				SmsDatabaseHelper.getDefaultInstance().deleteSpamByDate(
						msg.date);

				chatAdapter.messages = SmsDatabaseHelper.getDefaultInstance()
						.getSpamMessages(phoneNumber);

				if (chatAdapter.messages != null) {
					listView.setAdapter(chatAdapter);
					listView.setVisibility(View.VISIBLE);
					listView.setSelection(position < chatAdapter.messages
							.size() ? position
							: chatAdapter.messages.size() - 1);
				} else {
					listView.setVisibility(View.GONE);
				}
				chatAdapter.notifyDataSetChanged();
				popupWindow.dismiss();
				ChatUiHelper.setMenuVisible(false);
			}
		});
		// Marks the menu as shown to ChatUiHelper; each button and the backdrop tap set it back to
		// false.
		ChatUiHelper.setMenuVisible(true);
	}

	@Override
	public void onResume() {
		// Redraws the rows and the header on each return, so contact changes made elsewhere
		// appear; onCreate has already created the adapter.
		isResumed = true;
		chatAdapter.notifyDataSetChanged();
		refreshHeader();
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		isResumed = false;
	}

}
