package com.evrovan.valdatra.message;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dramelix.os.SmsContract;
import com.evrovan.valdatra.message.control.WorkingMessage;
import com.evrovan.valdatra.message.data.Conversation;
import com.evrovan.valdatra.message.presentation.message.MessageListAdapter;
import com.evrovan.valdatra.message.presentation.message.MessageListItem;
import com.sg.valdatra.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SMS layer under the compose screen: threads, drafts, sending and the message rows. */
@RunWith(RobolectricTestRunner.class)
public class MessageLayerTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(FakeSmsProvider.class, "sms");
		Conversation.refresh(app);
	}

	private Uri store(String address, String body, int type, long date) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", body);
		values.put("type", type);
		values.put("date", date);
		return app.getContentResolver().insert(SmsContract.MSG_URI, values);
	}

	private Cursor thread(long threadId) {
		return app.getContentResolver().query(Conversation.buildUri(threadId), MessageListAdapter.PROJECTION,
				null, null, null);
	}

	@Test
	public void smsUriOpensTheSendersThreadAndSendingReplacesItsDraft() {
		store("13800138000", "are you there?", 1, 1000);
		Conversation conversation = Conversation.fromUri(app, Uri.parse("smsto:13800138000?body=x"));
		assertTrue(conversation.getThreadId() > 0);
		assertEquals("13800138000", conversation.getRecipients().serialize());

		WorkingMessage draft = WorkingMessage.createEmpty(app);
		draft.setConversation(conversation);
		draft.setText("half written");
		draft.saveDraft(true, null);
		final boolean[] loaded = { false };
		WorkingMessage message = WorkingMessage.loadDraft(app, conversation, new Runnable() {
			public void run() {
				loaded[0] = true;
			}
		});
		assertTrue(loaded[0]);
		assertEquals("half written", message.getText());

		message.setText("yes");
		message.send(conversation.getRecipients().serialize());
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13800138000", sent.getDestinationAddress());
		assertEquals("yes", sent.getText());
		Cursor rows = thread(conversation.getThreadId());
		assertEquals(2, rows.getCount());
		rows.moveToLast();
		assertEquals("yes", rows.getString(3));
		assertEquals(2, rows.getInt(6));
		assertFalse(conversation.hasDraft());
	}

	@Test
	public void newRecipientsHaveNoThreadUntilTheFirstMessageGoesOut() {
		Conversation conversation = Conversation.fromUri(app, Uri.parse("sms:10086"));
		assertEquals(0, conversation.getThreadId());
		assertNull(conversation.getUri());

		WorkingMessage message = WorkingMessage.createEmpty(app);
		message.setConversation(conversation);
		message.setText("");
		message.send(null);
		// SmsManager refuses an empty text: the message stays stored as failed (type 5).
		assertTrue(conversation.getThreadId() > 0);
		Cursor rows = thread(conversation.getThreadId());
		assertTrue(rows.moveToFirst());
		assertEquals(5, rows.getInt(6));
		assertEquals(conversation, Conversation.fromThreadId(app, conversation.getThreadId()));
	}

	@Test
	public void markingReadWaitsWhileBlocked() {
		store("95555", "balance", 1, 1000);
		Conversation conversation = Conversation.fromUri(app, Uri.parse("sms:95555"));
		conversation.blockMarkAsRead(true);
		conversation.markAsRead();
		Cursor rows = thread(conversation.getThreadId());
		rows.moveToFirst();
		assertEquals(0, rows.getInt(5));
		conversation.blockMarkAsRead(false);
		rows = thread(conversation.getThreadId());
		rows.moveToFirst();
		assertEquals(1, rows.getInt(5));
	}

	@Test
	public void rowsShowReceivedAndSentMessagesOnTheirSides() {
		store("10010", "your bill", 1, 1000);
		Uri failed = store("10010", "ok thanks", 5, 2000);
		ContentValues status = new ContentValues();
		status.put("status", 64);
		app.getContentResolver().update(failed, status, null, null);
		long threadId = Conversation.fromUri(app, Uri.parse("sms:10010")).getThreadId();

		MessageListAdapter adapter = new MessageListAdapter(app, thread(threadId), null, true, 1, null);
		FrameLayout parent = new FrameLayout(app);
		View received = adapter.getView(0, null, parent);
		View sent = adapter.getView(1, null, parent);
		assertEquals("your bill", ((TextView) received.findViewById(R.id.text_view_received)).getText().toString());
		assertEquals(View.GONE, received.findViewById(R.id.received_message_container).getVisibility());
		assertEquals("ok thanks", ((TextView) sent.findViewById(R.id.text_view_send)).getText().toString());
		assertEquals(View.GONE, sent.findViewById(R.id.text_view_received).getVisibility());
		assertEquals(View.VISIBLE, sent.findViewById(R.id.msg_send_status).getVisibility());
		assertFalse(adapter.isPlayingAnims());
	}

	@Test
	public void aGroupSendsFailureAnimationKeepsItsTextShown() {
		store("10010", "see you all", 5, 1000);
		long threadId = Conversation.fromUri(app, Uri.parse("sms:10010")).getThreadId();
		MessageListAdapter adapter = new MessageListAdapter(app, thread(threadId), null, true, 2, null);
		MessageListItem sent = (MessageListItem) adapter.getView(0, null, new FrameLayout(app));
		final boolean[] done = { false };

		sent.doPlaneAnims(false, new Runnable() {
			public void run() {
				done[0] = true;
			}
		});
		Animation plane = sent.findViewById(R.id.msg_send_status).getAnimation();
		plane.getTransformation(0, new Transformation());
		plane.getTransformation(1000, new Transformation());

		assertTrue(done[0]);
		assertEquals(View.VISIBLE, sent.findViewById(R.id.text_view_send).getVisibility());
	}
}
