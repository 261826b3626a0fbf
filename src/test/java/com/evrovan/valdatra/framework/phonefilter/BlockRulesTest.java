package com.evrovan.valdatra.framework.phonefilter;

import android.content.Context;
import android.media.AudioManager;

import com.evrovan.valdatra.core.database.DatabaseProvider;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.telephony.call.CallOperator;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.PhoneNumberParser;
import com.evrovan.valdatra.framework.telephony.region.RegionProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Call blocking from the framework's side: the black list the Application registers blocks a caller for
 * the kinds of block its rule names, and the call operator hangs up leaving the ringer as it was.
 * Then the rules it rests on: list rows kept one per number in the app's database, and a number
 * rule matching the caller however the number is written.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockRulesTest {
	private final NumberLookup lookup = new PhoneNumberParser(new RegionProvider());

	@Test
	public void aBlackListedCallerIsBlockedAndHungUp() {
		ServiceLocator locator = ServiceLocator.getInstance();
		PhoneFilterApi blackList = locator.getService(PhoneFilterApi.class);
		blackList.save(new BlacklistEntry("021-87654321", "", "", 1, 1L, "number"));
		assertTrue(blackList.isBlockedWithType(lookup.lookupByNumber("+86 21 8765 4321"), 1));
		assertFalse(blackList.isBlockedWithType(lookup.lookupByNumber("+86 21 8765 4321"), 2));
		assertFalse(blackList.isBlockedWithType(lookup.lookupByNumber("021-87654320"), 1));

		AudioManager audio = (AudioManager) locator.getContext().getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		locator.getService(CallOperator.class).hangUp();
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
	}

	@Test
	public void listKeepsOneRowPerNumber() {
		BlacklistDao dao = new BlacklistDao(ServiceLocator.getInstance().getService(DatabaseProvider.class));
		dao.save(new BlacklistEntry("01012345678", "", "", 1, 1L, "number"));
		dao.save(new BlacklistEntry("01012345678", "shop", "note", 3, 2L, "number"));
		dao.save(new BlacklistEntry("400", "", "400*", 2, 3L, "regex"));
		assertEquals(2, dao.count());
		BlacklistEntry kept = dao.findByPhone("01012345678");
		assertEquals("shop", kept.phoneName);
		assertEquals(3, kept.blockedType);
		assertEquals("400", dao.listAll().get(0).phoneNumber);
		dao.deleteByPhone("01012345678");
		assertNull(dao.findByPhone("01012345678"));
		assertEquals(1, dao.count());
	}

	@Test
	public void numberRuleMatchesEveryFormOfTheNumberForItsKindOfBlock() {
		NumberFilter callsOnly = new NumberFilter(lookup);
		callsOnly.addRule(new BlacklistEntry("010-12345678", "", "", 1, 0L, "number"));
		assertTrue(callsOnly.matches(lookup.lookupByNumber("+86 10 1234 5678"), 1));
		assertFalse(callsOnly.matches(lookup.lookupByNumber("+86 10 1234 5678"), 2));
		assertFalse(callsOnly.matches(lookup.lookupByNumber("010-12345679"), 1));

		NumberFilter both = new NumberFilter(lookup);
		both.addRule(new BlacklistEntry("10086", "", "", 3, 0L, "number"));
		assertTrue(both.matches(lookup.lookupByNumber("10086"), 2));
		both.clearRules();
		assertFalse(both.matches(lookup.lookupByNumber("10086"), 2));
	}
}
