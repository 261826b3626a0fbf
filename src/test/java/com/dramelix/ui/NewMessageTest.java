package com.dramelix.ui;

import android.content.Intent;
import android.widget.EditText;

import com.dramelix.bean.TelNode;
import com.dramelix.threadchat.ChatListActivity;
import com.sg.valdatra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 44: a new message to a typed number opens that number's conversation with the text to send;
 * without a recipient nothing is sent and the user is told.
 */
@RunWith(RobolectricTestRunner.class)
public class NewMessageTest {

	@Test
	public void aTypedNumberAndTextOpenTheConversationToSendIt() {
		CreatMsgActivity compose = Robolectric.buildActivity(CreatMsgActivity.class).setup().get();
		((EditText) compose.findViewById(R.id.activity_creatmsg_message)).setText("周末爬山吗");
		compose.findViewById(R.id.activity_creatmsg_send).performClick();
		assertEquals("请输入有效的联系人", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(compose).getNextStartedActivity());

		((EditText) compose.findViewById(R.id.activity_creatmsg_top_content_2)).setText("13800138000");
		compose.findViewById(R.id.activity_creatmsg_send).performClick();
		Intent chat = shadowOf(compose).getNextStartedActivity();
		assertEquals(ChatListActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("周末爬山吗", chat.getStringExtra(ChatListActivity.Intent_SendMsg));
		TelNode to = chat.getParcelableExtra(ChatListActivity.KEY_TEL_NODE);
		assertEquals("13800138000", to.getAddress());
		assertTrue(compose.isFinishing());
	}
}
