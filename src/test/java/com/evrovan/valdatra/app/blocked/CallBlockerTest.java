package com.evrovan.valdatra.app.blocked;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evrovan.valdatra.app.phone.BlockCallStats;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.blocked.BlockedItem;
import com.evrovan.valdatra.framework.phonefilter.BlacklistEntry;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterApi;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterManager;
import com.evrovan.valdatra.framework.telephony.CallStateStore;
import com.evrovan.valdatra.framework.telephony.call.CallOperator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A ringing call from a black-listed number is hung up, recorded in the blocked-call list
 * and announced to the lists, and no later call listener sees it; then the rules it rests on: the
 * white list wins, a hidden number is blocked only when the setting says so, and an unanswered
 * ring under five seconds from a stranger is recorded as a short ring with a notice.
 */
@RunWith(RobolectricTestRunner.class)
public class CallBlockerTest {
	private CallBlocker blocker;

	@Before
	public void setUp() {
		CallStateStore.getInstance().resetAllCallState();
		CallStateStore.getInstance().resetTimeInCallHookoff();
		blocker = new CallBlocker(ServiceLocator.getInstance().getService(CallOperator.class));
	}

	private List<BlockedItem> blockedCalls() {
		return BlockedCallServices.getPhoneState().listCalls(null);
	}

	private static BlacklistEntry callsOnly(String number) {
		return new BlacklistEntry(number, "", "", 1, 1L, "number");
	}

	@Test
	public void aBlackListedCallerIsHungUpRecordedAndAnnounced() {
		ServiceLocator.getInstance().getService(PhoneFilterApi.class).save(callsOnly("13912345678"));
		int before = BlockCallStats.getInstance().getBlackCallCount();

		blocker.setName("13912345678");

		assertEquals(2, blocker.getListenerState());
		List<BlockedItem> calls = blockedCalls();
		assertEquals(1, calls.size());
		assertEquals("13912345678", calls.get(0).phoneNumber);
		assertEquals("backlist", calls.get(0).remark);
		assertEquals(before + 1, BlockCallStats.getInstance().getBlackCallCount());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(BlockedPhoneActivity.BLOCK_RECEIVER_ACTION, sent.get(sent.size() - 1).getAction());
	}

	@Test
	public void theWhiteListWinsAndAHiddenNumberIsBlockedOnlyWhenAsked() {
		ServiceLocator.getInstance().getService(PhoneFilterApi.class).save(callsOnly("13912345678"));
		((PhoneFilterApi) ServiceLocator.getInstance().getService(PhoneFilterManager.class)).save(callsOnly("13912345678"));
		SharedPrefs.getInstance().putBoolean("be_block_null_phone_new_key", false);
		blocker.setName("13912345678");
		blocker.setName("");
		assertEquals(1, blocker.getListenerState());
		assertEquals(0, blockedCalls().size());

		SharedPrefs.getInstance().putBoolean("be_block_null_phone_new_key", true);
		try {
			blocker.setName("");
		} finally {
			SharedPrefs.getInstance().putBoolean("be_block_null_phone_new_key", false);
		}
		assertEquals(1, blockedCalls().size());
		assertEquals("空号", blockedCalls().get(0).phoneNumber);
	}

	@Test
	public void aShortUnansweredRingFromAStrangerIsRecordedWithANotice() {
		CallStateStore.getInstance().setTimeInCallRing(System.currentTimeMillis() - 2000);
		blocker.setCaption("13700001111");

		assertEquals("shortring", blockedCalls().get(0).remark);
		NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(notices).getAllNotifications().size() > 0);

		CallStateStore.getInstance().setTimeInCallRing(System.currentTimeMillis() - 8000);
		blocker.setCaption("13700002222");
		assertEquals(1, blockedCalls().size());
	}
}
