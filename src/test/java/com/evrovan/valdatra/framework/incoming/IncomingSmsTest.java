package com.evrovan.valdatra.framework.incoming;

import android.content.Intent;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.filter.BlockResult;
import com.evrovan.valdatra.framework.telephony.NumberLookup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 25: the incoming-SMS handler that the Application registers reads an SMS_RECEIVED intent's
 * PDUs (sender, text of all parts, time) and blocks spam from a stranger.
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
		SmsInfo sms = handler.parseSms(received(deliverPdu("10690123", "加微信l39l2345678"), deliverPdu("10690123", "领红包")), "GSM");
		assertEquals("10690123", sms.getAddress());
		assertEquals("加微信l39l2345678领红包", sms.getBody());
		assertEquals(1797220800000L, sms.getTimestamp());

		NumberLookup numbers = ServiceLocator.getInstance().getService(NumberLookup.class);
		BlockResult spam = handler.checkBlock(numbers.lookupByNumber(sms.getAddress()), sms.getBody(), sms.getSimSlot());
		assertTrue(spam.block);
		BlockResult meeting = handler.checkBlock(numbers.lookupByNumber("10690456"), "明天上午十点开会", 0);
		assertFalse(meeting.block);
	}

	@Test
	public void anIntentWithoutPdusGivesNoMessage() {
		assertNull(handler.parseSms(new Intent("android.provider.Telephony.SMS_RECEIVED"), "GSM"));
	}
}
