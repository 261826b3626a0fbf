package com.evrovan.valdatra.app.callrecord;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.valdatra.framework.bigram.SearchHit;
import com.sg.valdatra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The call-log tab lists the call log grouped by number, opens a number's history (its calls, and on its
 * rating tab the ratings sent of it), deletes a number's calls from the row's menu, and dials from its pad.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

	@Test
	public void theCallLogIsGroupedByNumberNewestFirst() throws Exception {
		FakeCallLogProvider calls = Robolectric.setupContentProvider(FakeCallLogProvider.class, CallLog.AUTHORITY);
		long now = System.currentTimeMillis();
		calls.addCall("13800138000", CallLog.Calls.INCOMING_TYPE, now - 3600000, 60);
		calls.addCall("10086", CallLog.Calls.OUTGOING_TYPE, now - 1800000, 30);
		calls.addCall("13800138000", CallLog.Calls.MISSED_TYPE, now - 60000, 0);

		RecordActivity tab = Robolectric.buildActivity(RecordActivity.class).setup().get();
		ListView list = (ListView) tab.findViewById(R.id.record_list);
		for (int i = 0; i < 100 && list.getAdapter().getCount() < 2; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}

		assertEquals(2, list.getAdapter().getCount());
		CallRecord2 newest = (CallRecord2) list.getAdapter().getItem(0);
		assertEquals("13800138000", newest.displayNumber);
		assertEquals(CallLog.Calls.MISSED_TYPE, newest.type);

		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		list.getChildAt(0).findViewById(R.id.call_record_arrow).performClick();
		Intent history = shadowOf(tab).getNextStartedActivity();
		assertEquals(CallRecordDetailActivity.class.getName(), history.getComponent().getClassName());
		assertEquals("13800138000", history.getStringExtra("number"));
		assertEquals(2, ((ArrayList<?>) history.getSerializableExtra("detail")).size());
		CallRecordDetailActivity detail = Robolectric.buildActivity(CallRecordDetailActivity.class, history).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// the menu's button shows once onResume has added its items
		assertEquals(View.VISIBLE, detail.findViewById(R.id.action_bar_more).getVisibility());
		ListView numberCalls = (ListView) detail.findViewById(R.id.callog_list);
		assertEquals(2, numberCalls.getAdapter().getCount());
		View newestCall = numberCalls.getAdapter().getView(0, null, numberCalls);
		assertEquals("响一声", ((TextView) newestCall.findViewById(R.id.call_record_detail_during)).getText().toString());

		ReplacementServer server = ReplacementServer.start();
		// a rating sent of the number (RatingActivity's report, log type 15), as /uploadReport keeps it
		server.put("calls.reports", new ArrayList<String>(Arrays.asList(
				"15:{number:'13800138000',rating:'4',assessment:'服务好',date:'1700000000000'}")));
		try {
			detail.findViewById(R.id.call_record_detail_tab_title_double_rating).performClick();
			ListView ratings = (ListView) detail.findViewById(R.id.rating_list);
			for (int i = 0; i < 300 && ratings.getAdapter().getCount() == 0; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(View.VISIBLE, ratings.getVisibility());
			assertEquals(View.GONE, numberCalls.getVisibility());
			assertEquals(1, ratings.getAdapter().getCount());
		} finally {
			server.clearData();
		}

		// a finger held on the number's row opens its menu, whose 删除通话记录 deletes its calls once confirmed
		list.getChildAt(0).performLongClick();
		Intent menuIntent = shadowOf(tab).getNextStartedActivityForResult().intent;
		CallLogMenuActivity menu = Robolectric.buildActivity(CallLogMenuActivity.class, menuIntent).setup().get();
		menu.getWindow().getDecorView().findViewWithTag(R.string.call_record_detal_delDetail).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(tab).receiveResult(menuIntent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		for (int i = 0; i < 100 && calls.query(CallLog.Calls.CONTENT_URI, null, null, null, null).getCount() > 1; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, calls.query(CallLog.Calls.CONTENT_URI, null, null, null, null).getCount());
	}

	@Test
	public void theDialPadFindsACalledNumberAndCallsIt() throws Exception {
		FakeCallLogProvider calls = Robolectric.setupContentProvider(FakeCallLogProvider.class, CallLog.AUTHORITY);
		calls.addCall("13800138000", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis() - 3600000, 60);
		RecordActivity tab = Robolectric.buildActivity(RecordActivity.class).setup().get();
		ListView found = (ListView) tab.findViewById(R.id.record_search_list);

		for (int key : new int[] { R.id.keyboard_key_1, R.id.keyboard_key_3, R.id.keyboard_key_8 }) {
			tab.findViewById(key).performClick();
		}
		for (int i = 0; i < 100 && found.getAdapter().getCount() == 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals(View.VISIBLE, found.getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.record_list).getVisibility());
		assertEquals("13800138000", ((SearchHit) found.getAdapter().getItem(0)).getNumber());

		tab.findViewById(R.id.keyboard_dailout).performClick();
		Intent call = shadowOf(tab).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:138", call.getDataString());
	}
}
