package com.evrovan.valdatra.framework.incoming;

import android.app.Application;
import android.content.Intent;
import android.provider.ContactsContract;

import com.evrovan.valdatra.app.blocked.BlockedCallServices;
import com.evrovan.valdatra.app.sms.SmsBlockHelper;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.bigram.FakeContactsProvider;
import com.evrovan.valdatra.framework.blocked.BlockedCallRecord;
import com.evrovan.valdatra.framework.filter.BlockResult;
import com.evrovan.valdatra.framework.telephony.NumberLookup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The incoming-SMS handler that the Application registers reads an SMS_RECEIVED intent's
 * PDUs (sender, text of all parts, time) and blocks spam from a stranger; the host's broadcast
 * reaches it, and a blocked SMS is stored and counted while a contact's passes.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingSmsTest {
	private final IncomingSmsHandler handler = ServiceLocator.getInstance().getService(IncomingSmsHandler.class);

	/** A GSM SMS-DELIVER PDU (no service centre, UCS-2 text) sent on 2026-12-14 at 12:00 +08:00. */
	private static byte[] deliverPdu(String from, String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x00);
		out.write(0x04);
		out.write(from.length());
		out.write(0x81);
		String digits = from.length() % 2 == 1 ? from + "F" : from;
		for (int i = 0; i < digits.length(); i += 2) {
			out.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
		}
		out.write(0x00);
		out.write(0x08);
		byte[] time = { 0x62, 0x21, 0x41, 0x21, 0x00, 0x00, 0x23 };
		out.write(time, 0, time.length);
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		out.write(body.length);
		out.write(body, 0, body.length);
		return out.toByteArray();
	}

	private static Intent received(byte[]... pdus) {
		return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", (Object[]) pdus);
	}

	@Test
	public void spamFromAStrangerIsReadFromItsPdusAndBlocked() {
		Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY)
				.addContact(1, "张", "三", "13800138000");
		SmsInfo sms = handler.parseSms(received(deliverPdu("10690123", "加微信l39l2345678"), deliverPdu("10690123", "领红包")), "GSM");
		assertEquals("10690123", sms.getAddress());
		assertEquals("加微信l39l2345678领红包", sms.getBody());
		assertEquals(1797220800000L, sms.getTimestamp());

		NumberLookup numbers = ServiceLocator.getInstance().getService(NumberLookup.class);
		BlockResult spam = handler.checkBlock(numbers.lookupByNumber(sms.getAddress()), sms.getBody(), sms.getSimSlot());
		assertTrue(spam.block);
		BlockResult meeting = handler.checkBlock(numbers.lookupByNumber("10690456"), "明天上午十点开会", 0);
		assertFalse(meeting.block);

		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(received(deliverPdu("10690123", "加微信l39l2345678领红包")).putExtra("format", "3gpp"));
		app.sendBroadcast(received(deliverPdu("13800138000", "加微信l39l2345678领红包")).putExtra("format", "3gpp"));
		ShadowLooper.idleMainLooper();
		List<BlockedCallRecord> blocked = BlockedCallServices.getCallInfo().listSms(null);
		assertEquals(1, blocked.size());
		assertEquals("10690123", blocked.get(0).phoneNumber);
		assertEquals("加微信l39l2345678领红包", blocked.get(0).smsContent);
		assertEquals(1, SmsBlockHelper.getBlockedCount());
	}

	@Test
	public void anIntentWithoutPdusGivesNoMessage() {
		assertNull(handler.parseSms(new Intent("android.provider.Telephony.SMS_RECEIVED"), "GSM"));
	}
}
