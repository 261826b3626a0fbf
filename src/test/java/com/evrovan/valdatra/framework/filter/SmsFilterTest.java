package com.evrovan.valdatra.framework.filter;

import android.provider.ContactsContract;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.storage.KeyValueStore;
import com.evrovan.valdatra.framework.bigram.FakeContactsProvider;
import com.evrovan.valdatra.framework.download.UpdateXmlReader;
import com.evrovan.valdatra.framework.phonefilter.BlacklistEntry;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterApi;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterManager;
import com.evrovan.valdatra.framework.telephony.NumberLookup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The SMS spam filter over the lists the Application registers: the white list and the
 * contacts let a message through, the black list blocks it, spam from a stranger is blocked while
 * blocking is switched on.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsFilterTest {
	private static final String SPAM = "加微信l39l2345678领红包";
	private final ServiceLocator locator = ServiceLocator.getInstance();
	private final NumberLookup numbers = locator.getService(NumberLookup.class);

	private BlockResult check(SmsFilter filter, String number, String text) {
		return filter.filter(numbers.lookupByNumber(number), text, 1);
	}

	@Test
	public void listsAndContactsDecideBeforeTheText() {
		Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY)
				.addContact(1, "张", "三", "13800138000");
		PhoneFilterApi blackList = locator.getService(PhoneFilterApi.class);
		blackList.save(new BlacklistEntry("10690000", "", "", 2, 1L, "number"));
		blackList.save(new BlacklistEntry("10691111", "", "", 2, 1L, "number"));
		locator.getService(PhoneFilterManager.class).save(new BlacklistEntry("10691111", "", "", 3, 1L, "number"));
		SmsFilter filter = new SmsFilter(blackList, numbers, new RegexRules(UpdateXmlReader.getItem("regex")));

		BlockResult black = check(filter, "10690000", "你好");
		assertTrue(black.block);
		assertEquals(1, black.reason);
		BlockResult white = check(filter, "10691111", SPAM);
		assertFalse(white.block);
		assertEquals(10, white.reason);
		BlockResult contact = check(filter, "+86 138 0013 8000", SPAM);
		assertFalse(contact.block);
		assertEquals(2, contact.reason);
	}

	@Test
	public void spamFromAStrangerIsBlockedOnlyWhileBlockingIsOn() {
		SmsFilter filter = new SmsFilter(locator.getService(PhoneFilterApi.class), numbers,
				new RegexRules(UpdateXmlReader.getItem("regex")));
		assertTrue(check(filter, "10692222", SPAM).block);
		assertFalse(check(filter, "10693333", "明天上午十点开会").block);

		locator.getService(KeyValueStore.class).putBoolean("smsreceiver_block_switch", false);
		BlockResult off = check(filter, "10694444", SPAM);
		assertFalse(off.block);
		assertEquals(19, off.reason);
	}
}
