package com.dramelix.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dramelix.bean.TelNode;
import com.dramelix.service.MsgService;
import com.dramelix.threadchat.ChatListActivity;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.bigram.FakeContactsProvider;
import com.sg.valdatra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A new message to a contact ticked in the picker (one with no thread yet) and a typed number opens
 * their conversation with the text to send (reopened, the picker shows the contact ticked and can untick it); without a recipient nothing is sent and the user is told.
 * A contact with two numbers is listed in the picker with each number's own phone type.
 */
@RunWith(RobolectricTestRunner.class)
public class NewMessageTest {

	@Test
	public void aPickedContactATypedNumberAndTextOpenTheConversationToSendIt() throws Exception {
		Robolectric.setupContentProvider(FakeContactsProvider.class, "com.android.contacts").addContact(1, "张", "三",
				"13800138000");
		loadContacts();
		CreatMsgActivity compose = Robolectric.buildActivity(CreatMsgActivity.class).setup().get();
		((EditText) compose.findViewById(R.id.activity_creatmsg_message)).setText("周末爬山吗");
		compose.findViewById(R.id.activity_creatmsg_send).performClick();
		assertEquals("请输入有效的联系人", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(compose).getNextStartedActivity());

		compose.findViewById(R.id.activity_creatmsg_add).performClick();
		Intent pick = shadowOf(compose).getNextStartedActivity();
		CreateActivity picker = Robolectric.buildActivity(CreateActivity.class, pick).setup().get();
		ListView contacts = (ListView) picker.findViewById(R.id.conact_select_contact_list);
		int row = rowOf(contacts, "张三");
		contacts.performItemClick(null, row, row);
		picker.findViewById(R.id.conact_select_sure).performClick();
		shadowOf(compose).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		// reopened, the picker shows the contact ticked; a tap unticks it and another ticks it again
		compose.findViewById(R.id.activity_creatmsg_add).performClick();
		pick = shadowOf(compose).getNextStartedActivity();
		picker = Robolectric.buildActivity(CreateActivity.class, pick).setup().get();
		contacts = (ListView) picker.findViewById(R.id.conact_select_contact_list);
		assertTrue(CreateActivityAdapter.checkedStates.get(row));
		contacts.performItemClick(null, row, row);
		assertFalse(CreateActivityAdapter.checkedStates.get(row));
		contacts.performItemClick(null, row, row);
		picker.findViewById(R.id.conact_select_sure).performClick();
		shadowOf(compose).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		((EditText) compose.findViewById(R.id.activity_creatmsg_top_content_2)).setText("13900139000");
		compose.findViewById(R.id.activity_creatmsg_send).performClick();
		Intent chat = shadowOf(compose).getNextStartedActivity();
		assertEquals(ChatListActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("周末爬山吗", chat.getStringExtra(ChatListActivity.Intent_SendMsg));
		TelNode to = chat.getParcelableExtra(ChatListActivity.KEY_TEL_NODE);
		assertEquals("13800138000,13900139000", to.getAddress());
		assertTrue(compose.isFinishing());
	}

	@Test
	public void eachNumberOfAContactWithTwoIsListedWithItsPhoneType() throws Exception {
		FakeContactsProvider provider = Robolectric.setupContentProvider(FakeContactsProvider.class, "com.android.contacts");
		provider.addContact(7, "张", "三", "13800138000");
		provider.addContact(7, "张", "三", "13900139000");
		loadContacts();
		CreateActivity picker = Robolectric.buildActivity(CreateActivity.class).setup().get();
		ListView contacts = (ListView) picker.findViewById(R.id.conact_select_contact_list);
		int row = rowOf(contacts, "张三");
		TextView type = (TextView) contacts.getAdapter().getView(row, null, contacts)
				.findViewById(R.id.cre_msg_sel_per_contact_item_contact_text_tel_type);
		assertTrue(type.getText().toString(), type.getText().toString().endsWith("手机"));
	}

	/** Starts the SMS service and waits until it holds the phone's contacts. */
	private static void loadContacts() throws InterruptedException {
		MsgService service = ServiceLocator.getInstance().getService(MsgService.class);
		service.init();
		for (int i = 0; i < 50 && (service.getTelNodes() == null || service.getTelNodes().isEmpty()); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		}
	}

	private static int rowOf(ListView contacts, String name) {
		int row = 0;
		while (!name.equals(((TelNode) contacts.getAdapter().getItem(row)).name)) {
			row++;
		}
		return row;
	}
}
