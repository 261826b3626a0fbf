package com.dramelix.ui;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dramelix.bean.MsgNode;
import com.dramelix.bean.RecipNode;
import com.dramelix.bean.TelNode;
import com.dramelix.kernel.ContentRecognHelper;
import com.dramelix.service.MsgService;
import com.dramelix.threadchat.ChatListActivity;
import com.dramelix.threadchat.ChatThread;
import com.dramelix.threadchat.ChatUiHelper;
import com.dramelix.threadchat.ThreadItemHolder;
import com.dramelix.util.MsgDb;
import com.dramelix.vr.BankCardManager;
import com.dramelix.vr.BankCardsActivity;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.bigram.FakeContactsProvider;
import com.evrovan.valdatra.message.FakeSmsProvider;
import com.sg.valdatra.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Faults of the SMS screens: marking a conversation read marks its thread, the strangers' row
 * leads the tab as that row, the "send failed" mark follows the failed messages, each item of a message's
 * long-press menu does its own work, the first forward option on a message without its node does nothing,
 * text being typed stays when a contact changes, the title bar's menu of a merged conversation offers the call,
 * leaving batch mode in a group conversation brings its details button back,
 * a failed message has its resend button, each copy of a group message is sent though all are dated in one
 * millisecond, a stranger's thread deleted on the strangers' screen leaves its list, a message's day label
 * follows the local day, and a reused bank card row shows its own bank's background.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsFaultsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private MsgService service;

	@Before
	public void setUp() {
		ContentProvider sms = Robolectric.setupContentProvider(FakeSmsProvider.class, "sms");
		ShadowContentResolver.registerProviderInternal("mms-sms", sms);
		FakeContactsProvider contacts = Robolectric.setupContentProvider(FakeContactsProvider.class, "com.android.contacts");
		contacts.addContact(1, "张", "三", "13800138000");
		contacts.addContact(2, "李", "四", "13900139000");
		service = ServiceLocator.getInstance().getService(MsgService.class);
	}

	private void store(String address, String body, int type, int read, long age) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", body);
		values.put("date", System.currentTimeMillis() - age);
		values.put("type", type);
		values.put("read", read);
		app.getContentResolver().insert(Uri.parse("content://sms"), values);
	}

	/** The conversations the SMS data service loads, once it holds that many. */
	private List<TelNode> load(int threads) throws Exception {
		service.init();
		List<TelNode> loaded = new ArrayList<TelNode>();
		for (int i = 0; i < 50 && loaded.size() < threads; i++) {
			idle();
			loaded.clear();
			for (TelNode node : service.getTelNodes() == null ? loaded : service.getTelNodes()) {
				if (node.msgCount > 0) {
					loaded.add(node);
				}
			}
		}
		return loaded;
	}

	private static void idle() throws InterruptedException {
		Thread.sleep(100);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	private MainActivity smsTab() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout tabBackground = new FrameLayout(host);
		tabBackground.setId(R.id.v_tab_bg);
		host.setContentView(tabBackground);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent(host, MainActivity.class));
		shadowOf(controller.get()).setParent(host);
		return controller.setup().get();
	}

	private int unread(String address) {
		Cursor cursor = app.getContentResolver().query(Uri.parse("content://sms"), new String[] { "read" },
				"address=? AND read=0", new String[] { address }, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/** Waits for the tab's row of the address and holds a finger on it, which opens multi-select; gives the list. */
	private static ListView holdRow(MainActivity tab, String address) throws InterruptedException {
		ListView list = (ListView) tab.findViewById(R.id.main_list_new);
		for (int i = 0; i < 50 && rowOf(list, address) < 0; i++) {
			idle();
		}
		tab.onItemLongClick(list, null, rowOf(list, address), 0);
		idle();
		return list;
	}

	private static int rowOf(ListView list, String address) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TelNode node = (TelNode) list.getAdapter().getItem(i);
			if (node != null && address.equals(node.address)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void markingAConversationReadMarksItsThread() throws Exception {
		store("10690001", "您的快递已到驿站", 1, 0, 90000);
		store("13800138000", "晚上一起吃饭", 1, 0, 60000);
		store("13900139000", "会议改到三点", 1, 0, 0);
		load(3);
		MainActivity tab = smsTab();
		ListView list = holdRow(tab, "13800138000");
		int row = rowOf(list, "13800138000");
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		tab.findViewById(R.id.main_multi_mode_bottom_read).performClick();
		for (int i = 0; i < 50 && unread("13800138000") > 0; i++) {
			idle();
		}
		assertEquals(0, unread("13800138000"));
		assertEquals(1, unread("13900139000"));
		assertEquals(1, unread("10690001"));
	}

	@Test
	public void uncheckingOneOfAContactsConversationsLeavesTheOtherSelected() throws Exception {
		FakeContactsProvider contacts = Robolectric.setupContentProvider(FakeContactsProvider.class, "com.android.contacts");
		contacts.addContact(3, "王", "五", "13700137000");
		contacts.addContact(3, "王", "五", "13600136000");
		store("13700137000", "晚上一起吃饭", 1, 0, 60000);
		store("13600136000", "会议改到三点", 1, 0, 0);
		load(2);
		MainActivity tab = smsTab();
		ListView list = holdRow(tab, "13700137000");
		for (String address : new String[] { "13700137000", "13600136000", "13600136000" }) {
			int row = rowOf(list, address);
			list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		}
		tab.findViewById(R.id.main_multi_mode_bottom_read).performClick();
		for (int i = 0; i < 50 && unread("13700137000") + unread("13600136000") > 1; i++) {
			idle();
		}
		assertEquals(0, unread("13700137000"));
		assertEquals(1, unread("13600136000"));
	}

	@Test
	public void theStrangersRowLeadsTheTabAndTheOthersKeepTheirOrder() throws Exception {
		store("13800138000", "晚上一起吃饭", 1, 1, 60000);
		store("13900139000", "会议改到三点", 1, 1, 0);
		store("10690001", "您的快递已到驿站", 1, 1, 3600000);
		load(3);
		ListView list = (ListView) smsTab().findViewById(R.id.main_list_new);
		for (int i = 0; i < 50 && list.getAdapter().getCount() < 3; i++) {
			idle();
		}
		assertTrue(TelNode.isStrangerGroup((TelNode) list.getAdapter().getItem(0)));
		assertNotNull(find(list.getAdapter().getView(0, null, list), "陌生人"));
		assertEquals(1, rowOf(list, "13900139000"));
		assertEquals(2, rowOf(list, "13800138000"));
	}

	@Test
	public void theFailedMarkFollowsFailedMessagesNotSentOnes() throws Exception {
		store("13800138000", "收到", 2, 1, 60000);
		store("13900139000", "好的", 5, 1, 0);
		List<TelNode> threads = load(2);
		assertEquals(2, threads.size());
		for (TelNode node : threads) {
			assertEquals(node.address, "13900139000".equals(node.address), node.isSendFailed());
		}
	}

	/** The chat of 13800138000 (thread 1), once it shows text. */
	private static ChatListActivity chat(String text) throws Exception {
		TelNode thread = new TelNode();
		thread.threadId = 1;
		thread.address = "13800138000";
		thread.number = "13800138000";
		thread.name = "13800138000";
		ChatListActivity chat = Robolectric.buildActivity(ChatListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ChatListActivity.class).putExtra(ChatListActivity.KEY_TEL_NODE, thread)).setup().get();
		for (int i = 0; i < 50 && find(chat.getWindow().getDecorView(), text) == null; i++) {
			idle();
		}
		return chat;
	}

	@Test
	public void eachItemOfAMessagesMenuDoesItsOwnWork() throws Exception {
		store("13800138000", "明天几点出发", 1, 1, 0);
		load(1);
		ChatListActivity chat = chat("明天几点出发");

		menu(chat, "复制");
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("明天几点出发", clipboard.getText().toString());
		assertNotNull("copying keeps the message", find(chat.getWindow().getDecorView(), "明天几点出发"));

		menu(chat, "转发");
		menuItem("短信转发");
		Intent forward = shadowOf(chat).getNextStartedActivity();
		assertEquals(CreatMsgActivity.class.getName(), forward.getComponent().getClassName());

		menu(chat, "批量删除");
		assertEquals(View.VISIBLE, chat.findViewById(R.id.chatlist_bottom_batch_mode).getVisibility());
		assertEquals(View.GONE, chat.findViewById(R.id.chat_bottom_sender_layout).getVisibility());
	}

	/** The first forward option on a message the menu holds no node for does nothing, and the screen stays. */
	@Test
	public void theFirstForwardOptionWithoutAMessageNodeLeavesTheScreenAsItWas() throws Exception {
		store("13800138000", "明天几点出发", 1, 1, 0);
		load(1);
		ChatListActivity chat = chat("明天几点出发");

		menu(chat, "转发");
		menuItem("微信转发");
		assertNull(shadowOf(chat).getNextStartedActivity());
		assertFalse(chat.isFinishing());
	}

	/** Text typed in one conversation is kept as its draft, not the next one's, when another conversation opens. */
	@Test
	public void aDraftStaysWithItsConversationWhenAnotherOpens() throws Exception {
		store("13800138000", "明天几点出发", 1, 1, 60000);
		store("13900139000", "会议改到三点", 1, 1, 0);
		load(2);
		TelNode first = new TelNode();
		first.threadId = 1;
		first.address = "13800138000";
		first.number = "13800138000";
		ActivityController<ChatListActivity> screen = Robolectric.buildActivity(ChatListActivity.class,
				new Intent(app, ChatListActivity.class).putExtra(ChatListActivity.KEY_TEL_NODE, first)).setup();
		for (int i = 0; i < 50 && find(screen.get().getWindow().getDecorView(), "明天几点出发") == null; i++) {
			idle();
		}
		((EditText) screen.get().findViewById(R.id.et_sendmessage)).setText("到了告诉我");
		TelNode second = new TelNode();
		second.threadId = 2;
		second.address = "13900139000";
		second.number = "13900139000";
		screen.newIntent(new Intent(app, ChatListActivity.class).putExtra(ChatListActivity.KEY_TEL_NODE, second));
		Cursor draft = app.getContentResolver().query(Uri.parse("content://sms"), new String[] { "address" },
				"type=3 AND body=?", new String[] { "到了告诉我" }, null);
		assertTrue(draft.moveToFirst());
		assertEquals("13800138000", draft.getString(0));
		draft.close();
	}

	/** Text being typed over a conversation's draft stays in the field when a contact changes and the chat reloads. */
	@Test
	public void typedTextStaysWhenAContactChanges() throws Exception {
		store("13800138000", "明天几点出发", 1, 1, 60000);
		store("13800138000", "到了", 3, 1, 0);
		load(1);
		ChatListActivity chat = chat("明天几点出发");
		EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
		input.setText("到了告诉我");
		// Sent with RESULT_OK as Android's sendBroadcast is (Robolectric's gives 0, which the screen takes for an error).
		app.sendOrderedBroadcast(new Intent("event_sms_data_ready").putExtra("key_result_data_change_src", "key_change_contact"),
				null, null, null, Activity.RESULT_OK, null, null);
		idle();
		idle();
		assertEquals("到了告诉我", input.getText().toString());
	}

	/** The title bar's menu of a conversation that shows two threads of one address offers the call. */
	@Test
	public void theMenuOfAMergedConversationOffersTheCall() throws Exception {
		TelNode one = new TelNode();
		one.threadId = 1;
		one.address = "13800138000";
		TelNode two = new TelNode();
		two.threadId = 2;
		two.address = "13800138000";
		ChatThread both = new ChatThread(Arrays.asList(one, two));
		one.setChatThread(both);
		two.setChatThread(both);
		ChatListActivity chat = Robolectric.buildActivity(ChatListActivity.class,
				new Intent(app, ChatListActivity.class).putExtra(ChatListActivity.KEY_TEL_NODE, one)).setup().get();
		chat.findViewById(R.id.titlebar_btn_more).performClick();
		assertNotNull(find(shadowOf(app).getLatestPopupWindow().getContentView(), "呼叫"));
	}

	/** Leaving batch mode in a group conversation brings its group details button back. */
	@Test
	public void leavingBatchModeInAGroupBringsItsDetailsButtonBack() throws Exception {
		TelNode group = new TelNode();
		group.threadId = 1;
		group.type = TelNode.TYPE_GROUP;
		group.recipNodes = new ArrayList<RecipNode>();
		for (String address : new String[] { "13800138000", "13900139000" }) {
			RecipNode recipient = new RecipNode();
			recipient.address = address;
			group.recipNodes.add(recipient);
		}
		ChatListActivity chat = Robolectric.buildActivity(ChatListActivity.class,
				new Intent(app, ChatListActivity.class).putExtra(ChatListActivity.KEY_TEL_NODE, group)).setup().get();
		menu(chat, "批量删除");
		assertEquals(View.GONE, chat.findViewById(R.id.titlebar_btn_group).getVisibility());
		chat.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.titlebar_btn_group).getVisibility());
	}

	/** Deleting a message leaves its conversation with the count of the failed messages it still holds. */
	@Test
	public void deletingAMessageLeavesTheThreadsFailedCount() throws Exception {
		store("13800138000", "明天几点出发", 1, 1, 60000);
		store("13800138000", "八点楼下见", 5, 1, 0);
		store("13900139000", "会议改到三点", 5, 1, 0);
		load(2);
		ChatListActivity chat = chat("八点楼下见");
		menu(chat, "删除");
		chat.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent exit = shadowOf(app).getNextStartedService();
		while (!"UpdateErrorStatus_OnExit".equals(exit.getAction())) {
			exit = shadowOf(app).getNextStartedService();
		}
		TelNode thread = exit.<TelNode>getParcelableArrayListExtra("TelNodeList").get(0);
		assertEquals(1, thread.getErrorCode());
	}

	/** A bank card row that the list reuses for another bank's account shows that bank's background. */
	@Test
	public void aBankCardRowReusedForAnotherBanksAccountShowsThatBanksBackground() {
		BankCardManager cards = BankCardManager.getInstance();
		TelNode bank = new TelNode();
		bank.threadId = 1;
		bank.address = "95588";
		bank.number = "95588";
		cards.openBankCards(Robolectric.buildActivity(Activity.class).setup().get(), bank);
		long now = System.currentTimeMillis();
		cards.addTransaction(card("1234"), "中信银行", "尾号1234卡支出100元", now);
		cards.addTransaction(card("5678"), "北京银行", "尾号5678卡支出50元", now - 60000);
		cards.freeze();
		try {
			BankCardsActivity screen = Robolectric.buildActivity(BankCardsActivity.class).setup().get();
			ListView list = (ListView) screen.findViewById(R.id.bank_cards_listview);
			View reused = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
			assertEquals("北京银行", ((TextView) reused.findViewById(R.id.bank_card_name)).getText().toString());
			assertEquals(cards.getBackgroundRes("北京银行"),
					shadowOf(reused.findViewById(R.id.bank_card_surface).getBackground()).getCreatedFromResId());
		} finally {
			cards.clear();
		}
	}

	private static ContentRecognHelper.BankRecogn card(String tail) {
		ContentRecognHelper.BankRecogn card = new ContentRecognHelper.BankRecogn();
		card.strNumber = tail;
		card.strMoney = "100";
		return card;
	}

	@Test
	public void aFailedMessagesResendButtonSendsItAgainAndTheSendButtonTakesATouch() throws Exception {
		store("13800138000", "明天几点出发", 1, 1, 60000);
		store("13800138000", "八点楼下见", 5, 1, 0);
		load(1);
		ChatListActivity chat = chat("八点楼下见");
		assertEquals(View.VISIBLE, row(find(chat.getWindow().getDecorView(), "明天几点出发")).findViewById(R.id.chat_icon)
				.getVisibility());
		View resend = row(find(chat.getWindow().getDecorView(), "八点楼下见")).findViewById(R.id.chat_resend);
		assertEquals(View.VISIBLE, resend.getVisibility());
		resend.performClick();
		assertEquals("八点楼下见", sent().getText());

		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("好");
		View send = chat.findViewById(R.id.chatlist_send_ly);
		long now = SystemClock.uptimeMillis();
		send.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		send.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals("好", sent().getText());
	}

	@Test
	public void eachCopyOfAGroupMessageDatedInOneMillisecondIsSent() throws Exception {
		List<MsgNode> copies = new ArrayList<MsgNode>();
		long now = System.currentTimeMillis();
		for (String to : new String[] { "13800138000", "13900139000", "13700137000" }) {
			MsgNode copy = new MsgNode();
			copy.address = to;
			copy.body = "今晚聚餐";
			copy.date = now;
			copy.status = 4;
			copy.msgId = MsgDb.saveSms(0, to, copy.body, now, 4, 1, 0);
			copies.add(copy);
		}
		service.updateMsgNodes(copies);
		for (MsgNode copy : copies) {
			assertEquals(copy.address, sent().getDestinationAddress());
		}
	}

	private static View row(View view) {
		while (!(view.getParent() instanceof ListView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	/**
	 * The message the radio sent last, whose sending it then reports as Android's radio does (the SMS data
	 * service sends the next message only then). The radio outlives the test, so it is cleared.
	 */
	private static ShadowSmsManager.TextSmsParams sent() throws Exception {
		ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
		for (int i = 0; i < 50 && radio.getLastSentTextMessageParams() == null; i++) {
			idle();
		}
		ShadowSmsManager.TextSmsParams sent = radio.getLastSentTextMessageParams();
		radio.clearLastSentTextMessageParams();
		sent.getSentIntent().send(RuntimeEnvironment.getApplication(), Activity.RESULT_OK, null);
		idle();
		return sent;
	}

	/** A long press on the first message (the list hands its holder to the screen), then the menu's item. */
	private static void menu(ChatListActivity chat, String item) throws Exception {
		chat.showPopMenu(new ThreadItemHolder());
		menuItem(item);
	}

	private static void menuItem(String item) throws Exception {
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewWithTag(item).performClick();
		idle();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void aDeletedStrangersThreadLeavesTheStrangersList() throws Exception {
		store("10690001", "您的快递已到驿站", 1, 0, 30000);
		store("10690002", "本月账单已出", 1, 0, 0);
		ArrayList<TelNode> strangers = new ArrayList<TelNode>(load(2));
		ActivityController<MainStrangerActivity> controller = Robolectric.buildActivity(MainStrangerActivity.class,
				new Intent(app, MainStrangerActivity.class).putParcelableArrayListExtra("key_selected_data_result",
						strangers)).setup();
		MainStrangerActivity screen = controller.get();
		ListView list = (ListView) screen.findViewById(R.id.main_stranger_list);
		assertEquals(2, list.getAdapter().getCount());
		screen.onItemLongClick(list, null, 0, 0);
		String deleted = ((TelNode) list.getAdapter().getItem(0)).address;
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		screen.findViewById(R.id.main_strange_multi_mode_bottom_delete).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.confirm_dilog_ok)
				.performClick();
		for (int i = 0; i < 50 && list.getAdapter().getCount() > 1; i++) {
			idle();
		}
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(deleted.equals(((TelNode) list.getAdapter().getItem(0)).address));
		controller.destroy();
	}

	/** A message's day label (today, 昨天, 前天) follows the local day, not the UTC one. */
	@Test
	public void aMessagesDayLabelFollowsTheLocalDay() {
		TimeZone before = TimeZone.getDefault();
		ZoneId zone = ZoneId.of("Asia/Shanghai");
		TimeZone.setDefault(TimeZone.getTimeZone(zone));
		try {
			long now = System.currentTimeMillis();
			for (int hours = 1; hours < 48; hours++) {
				long when = now - hours * 3600000L;
				long days = ChronoUnit.DAYS.between(Instant.ofEpochMilli(when).atZone(zone).toLocalDate(), LocalDate.now(zone));
				String label = ChatUiHelper.formatMessageTime(when);
				assertEquals(label, days == 1, label.startsWith("昨天"));
				assertEquals(label, days == 2, label.startsWith("前天"));
			}
		} finally {
			TimeZone.setDefault(before);
		}
	}
}
