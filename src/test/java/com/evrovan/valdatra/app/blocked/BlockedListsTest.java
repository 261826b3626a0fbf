package com.evrovan.valdatra.app.blocked;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.valdatra.app.blocked.call.BlockCallMenuActivity;
import com.evrovan.valdatra.app.blocked.sms.BlockSmsActivityNewStyle;
import com.evrovan.valdatra.app.blocked.sms.ReportSMSActivity;
import com.evrovan.valdatra.app.blocked.sms.SMSReport12321Activity;
import com.evrovan.valdatra.app.blocked.sms.SMSDetailActivity;
import com.evrovan.valdatra.app.ui.ResultPartnerDetailActivity;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.blocked.BlockedCallRecord;
import com.evrovan.valdatra.framework.blocked.BlockedItem;
import com.evrovan.valdatra.framework.blocked.CallLogDao;
import com.evrovan.valdatra.framework.incoming.CallItemExtra;
import com.sg.valdatra.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The blocked-call list shows a blocked call where its notice leads, and its menu deletes it; the blocked-SMS list shows what the filter kept back and opens a message's detail; an
 * inbox message picked on the report screen is stored as a report of a missed spam message and
 * leaves the inbox; a message reported to 12321 reaches the report server and opens the report's result.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockedListsTest {

	@BeforeClass
	public static void serve() {
		ReplacementServer.start();
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300 && !condition.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	@Test
	public void aBlockedCallIsListedWhereItsNoticeLeads() throws Exception {
		ServiceLocator.getInstance().getService(CallLogDao.class).getCallStore()
				.insertCallIfNew("13912345678", "", 1000L, 0L, "backlist", 1);

		Intent notice = new Intent().putExtra(BlockedPhoneActivity.SHOW_BLOCK_LIST_ACTION, BlockedPhoneActivity.CALL_LIST_KEY);
		BlockedPhoneActivity screen = Robolectric.buildActivity(BlockedPhoneActivity.class, notice).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.my_block_phone_list_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});
		assertEquals("13912345678", ((BlockedItem) list.getAdapter().getItem(0)).phoneNumber);

		// on the older list a tap opens the call's menu, whose 删除 removes the blocked call
		SharedPrefs.getInstance().putBoolean("first_setting", false); // the first-run plan dialog was answered
		BlockedActivity old = Robolectric.buildActivity(BlockedActivity.class, new Intent()
				.putExtra(BlockedActivity.SHOW_BLOCK_LIST_KEY, BlockedActivity.CALL_LIST_VALUE)).setup().get();
		final ListView calls = (ListView) old.findViewById(R.id.calllist);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return calls.getAdapter().getCount() == 1;
			}
		});
		shadowOf(calls).populateItems();
		shadowOf(calls).performItemClick(0);
		Intent menuIntent = shadowOf(old).getNextStartedActivityForResult().intent;
		BlockCallMenuActivity menu = Robolectric.buildActivity(BlockCallMenuActivity.class, menuIntent).setup().get();
		menu.getWindow().getDecorView().findViewWithTag(R.string.block_call_menu_delete).performClick();
		shadowOf(old).receiveResult(menuIntent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		assertEquals(0, ServiceLocator.getInstance().getService(CallLogDao.class).getCallStore().listCalls(null).size());
	}

	@Test
	public void aBlockedSmsIsListedAndOpensItsDetail() throws Exception {
		CallLogDao blocked = ServiceLocator.getInstance().getService(CallLogDao.class);
		blocked.getSmsStore().insertSms("10690000", "", 1000L, "恭喜中奖，点击领取", 1, 0, 0, "keyword", 0, false);

		BlockSmsActivityNewStyle screen = Robolectric.buildActivity(BlockSmsActivityNewStyle.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.block_sms_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);

		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(SMSDetailActivity.class.getName(), detail.getComponent().getClassName());
		SMSDetailActivity shown = Robolectric.buildActivity(SMSDetailActivity.class, detail).setup().get();
		assertEquals("恭喜中奖，点击领取", ((TextView) shown.findViewById(R.id.sms_content)).getText().toString());
	}

	@Test
	public void aReportedInboxSmsIsStoredAndLeavesTheInbox() throws Exception {
		FakeSmsInbox inbox = Robolectric.setupContentProvider(FakeSmsInbox.class, "sms");
		ContentValues sms = new ContentValues();
		sms.put("thread_id", 7);
		sms.put("address", "10655000");
		sms.put("body", "贷款秒批，回复1");
		sms.put("date", 2000L);
		inbox.insert(Uri.parse("content://sms/inbox"), sms);

		final ReportSMSActivity screen = Robolectric.buildActivity(ReportSMSActivity.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);
		screen.findViewById(R.id.btn_report_confirm).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});

		List<CallItemExtra> reports = ServiceLocator.getInstance().getService(CallLogDao.class).getSmsStore()
				.listOmittedReports();
		assertEquals(1, reports.size());
		assertEquals("10655000", reports.get(0).number);
		assertEquals("贷款秒批，回复1", reports.get(0).sourceText);
		assertEquals(0, inbox.query(Uri.parse("content://sms/inbox"), null, null, null, null).getCount());
	}

	@Test
	public void aMessageReportedTo12321ReachesTheServerAndOpensItsResult() throws Exception {
		Intent report = new Intent().putExtra("intent_phone", "10690000").putExtra("intent_sms", "恭喜中奖，点击领取");
		final SMSReport12321Activity screen = Robolectric.buildActivity(SMSReport12321Activity.class, report).setup().get();
		((TextView) screen.findViewById(R.id.sms_report12321_report)).setText("13800138000");
		screen.findViewById(R.id.action_bar_tx_fun_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent next = shadowOf(screen).peekNextStartedActivity();
				return next != null && ResultPartnerDetailActivity.class.getName().equals(next.getComponent().getClassName());
			}
		});
		assertTrue(ReplacementServer.get().data("calls.reports").toString().contains("\"dest_number\":\"10690000\""));
	}

	@Test
	public void aFilterCountsOnlyItsNewBlockedSms() throws Exception {
		CallLogDao blocked = ServiceLocator.getInstance().getService(CallLogDao.class);
		blocked.getSmsStore().insertSms("10690000", "", 1000L, "恭喜中奖，点击领取", 1, 0, 0, "keyword", 0, false);
		blocked.getSmsStore().insertSms("10655000", "", 2000L, "贷款秒批，回复1", 1, 0, 0, "keyword", 0, false);
		assertEquals(1, blocked.getSmsStore().countNewSmsWhere(blocked.getCallStore().phoneNumberFilter("10690000")));
	}

	@Test
	public void aFilterListsOnlyItsBlockedSms() throws Exception {
		CallLogDao blocked = ServiceLocator.getInstance().getService(CallLogDao.class);
		blocked.getSmsStore().insertSms("10690000", "", 1000L, "恭喜中奖，点击领取", 1, 0, 0, "keyword", 0, false);
		blocked.getSmsStore().insertSms("10655000", "", 2000L, "贷款秒批，回复1", 1, 0, 0, "keyword", 0, false);
		List<BlockedCallRecord> listed = blocked.getSmsStore().listSms(blocked.getCallStore().phoneNumberFilter("10690000"));
		assertEquals(1, listed.size());
		assertEquals("10690000", listed.get(0).phoneNumber);
	}
}
