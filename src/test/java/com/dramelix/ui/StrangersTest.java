package com.dramelix.ui;

import android.content.ContentProvider;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dramelix.bean.BlacklistEntry;
import com.dramelix.bean.MsgNode;
import com.dramelix.bean.TelNode;
import com.dramelix.os.SmsDatabaseHelper;
import com.dramelix.telephony.settings.AppInfo;
import com.dramelix.threadchat.ChatListActivity;
import com.evrovan.valdatra.message.FakeSmsProvider;
import com.sg.valdatra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The strangers' threads handed to the strangers' screen are listed, and one opens its chat; a message
 * recovered from the intercepted ones, on any of the four screens that offer it, is back in the inbox.
 */
@RunWith(RobolectricTestRunner.class)
public class StrangersTest {

	private static TelNode thread(int id, String address, String body) {
		TelNode node = new TelNode();
		node.threadId = id;
		node.address = address;
		node.number = address;
		node.name = address;
		node.body = body;
		node.date = System.currentTimeMillis();
		node.unreadCount = 1;
		return node;
	}

	private static void texts(View view, ArrayList<String> out) {
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	@Test
	public void strangersAreListedAndOneOpensItsChat() {
		ArrayList<TelNode> strangers = new ArrayList<TelNode>();
		strangers.add(thread(4, "10690001", "您的快递已到驿站"));
		strangers.add(thread(5, "10690002", "本月账单已出"));
		ActivityController<MainStrangerActivity> controller = Robolectric.buildActivity(MainStrangerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainStrangerActivity.class)
						.putParcelableArrayListExtra("key_selected_data_result", strangers)).setup();
		MainStrangerActivity screen = controller.get();
		ListView list = (ListView) screen.findViewById(R.id.main_stranger_list);
		assertEquals(2, list.getAdapter().getCount());
		View second = list.getAdapter().getView(1, null, list);
		ArrayList<String> shown = new ArrayList<String>();
		texts(second, shown);
		assertTrue(shown.toString(), shown.contains("本月账单已出"));

		list.performItemClick(second, 1, 1);
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChatListActivity.class.getName(), chat.getComponent().getClassName());
		TelNode opened = chat.getParcelableExtra(ChatListActivity.KEY_TEL_NODE);
		assertEquals(5, opened.threadId);
		assertEquals(0, opened.unreadCount);
		controller.destroy();
	}

	/** Messages the filter intercepted from the address, kept in the spam store as the filter keeps them. */
	private static void intercept(String address, String... bodies) {
		ContentProvider sms = Robolectric.setupContentProvider(FakeSmsProvider.class, "sms");
		ShadowContentResolver.registerProviderInternal("mms-sms", sms);
		for (int i = 0; i < bodies.length; i++) {
			MsgNode node = new MsgNode();
			node.address = address;
			node.body = bodies[i];
			node.date = 1700000000000L + i * 60000;
			SmsDatabaseHelper.getDefaultInstance().saveSpamMessage(node);
		}
	}

	/** Once the recovery has run, the bodies are in the inbox and none of the address's stays intercepted. */
	private static void recovered(String address, String... bodies) throws Exception {
		for (int i = 0; i < 50 && SmsDatabaseHelper.getDefaultInstance().getSpamMessages(address) != null; i++) {
			Thread.sleep(100);
		}
		ShadowLooper.idleMainLooper();
		assertNull(SmsDatabaseHelper.getDefaultInstance().getSpamMessages(address));
		ArrayList<String> inbox = new ArrayList<String>();
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://sms/inbox"),
				new String[] { "body" }, "address=?", new String[] { address }, "date ASC");
		while (cursor.moveToNext()) {
			inbox.add(cursor.getString(0));
		}
		cursor.close();
		assertEquals(Arrays.asList(bodies), inbox);
	}

	private static void tapConfirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_remark_confirm).performClick();
	}

	private static View menu() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void aMessageRecoveredInItsChatIsBackInTheInbox() throws Exception {
		intercept("10690011", "您的快递已到驿站");
		SpamChatListActivity screen = Robolectric.buildActivity(SpamChatListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SpamChatListActivity.class)
						.putExtra("com.dramelix.ui.spam.data.dddress", "10690011")).setup().get();
		screen.showLongMenu(0);
		menu().findViewById(R.id.spam_chatlist_long_menu_recover).performClick();
		recovered("10690011", "您的快递已到驿站");
	}

	@Test
	public void aConversationRecoveredFromTheSpamListIsBackInTheInbox() throws Exception {
		intercept("10690012", "本月账单已出", "请及时还款");
		SpamListActivity screen = Robolectric.buildActivity(SpamListActivity.class).setup().get();
		screen.listView.getOnItemLongClickListener().onItemLongClick(screen.listView, null, 0, 0);
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		menu().findViewById(R.id.spam_list_long_menu_recover).performClick();
		recovered("10690012", "本月账单已出", "请及时还款");
	}

	@Test
	public void aNumberTakenOffTheFilterGetsItsMessagesBackInTheInbox() throws Exception {
		intercept("10690013", "会员积分即将到期");
		BlacklistEntry entry = new BlacklistEntry();
		entry.number = "10690013";
		entry.time = System.currentTimeMillis();
		SmsDatabaseHelper.getDefaultInstance().addSpamFilter(entry);
		SpamFilterListActivity screen = Robolectric.buildActivity(SpamFilterListActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.spam_filter_list);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		menu().findViewById(R.id.spam_filterlist_long_menu_delete).performClick();
		tapConfirm();
		recovered("10690013", "会员积分即将到期");
	}

	@Test
	public void turningInterceptionOffRestoresTheInterceptedMessagesToTheInbox() throws Exception {
		intercept("10690014", "限时优惠，回复TD退订");
		AppInfo.getInstance(RuntimeEnvironment.getApplication()).setOpen(true);
		SpamSetting screen = Robolectric.buildActivity(SpamSetting.class).setup().get();
		screen.findViewById(R.id.spam_setting_open_layout).performClick();
		tapConfirm();
		recovered("10690014", "限时优惠，回复TD退订");
	}
}
