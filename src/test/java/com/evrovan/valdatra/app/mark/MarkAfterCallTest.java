package com.evrovan.valdatra.app.mark;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.valdatra.app.mark.detail.HelpDetailActivity;
import com.evrovan.valdatra.app.mark.main.MarkActivity;
import com.evrovan.valdatra.app.mark.mini2.MiniMarkActivity;
import com.evrovan.valdatra.app.mark.phonelist.MarkCallByMeListActivity;
import com.evrovan.valdatra.app.mark.phonelist.MarkItem;
import com.evrovan.valdatra.app.ui.widget.LoadingEmptyTipView;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.mark.CallLogManager;
import com.evrovan.valdatra.framework.telephony.CallStateStore;
import com.evrovan.valdatra.service.mark.VoiceMarkManager;
import com.sg.valdatra.R;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * When an answered call from a stranger ends, the mark handler opens the mini mark popup
 * for the number, and a tag picked there marks the number; "my marks" then opens on its two tabs, the
 * first listing after a refresh the marks the server accepted, each with its time, and none taken
 * back; the full mark screen names the call's time, and the helps of one's marks list those the
 * server gives.
 */
@RunWith(RobolectricTestRunner.class)
public class MarkAfterCallTest {

	@BeforeClass
	public static void startServer() {
		// the Application names the mark request once, on the server running when it is created
		ReplacementServer.start().clearData();
	}

	private Intent endAnsweredCall(String number) {
		Application app = RuntimeEnvironment.getApplication();
		CallStateStore.getInstance().setTimeInCallHookoff(System.currentTimeMillis() - 30000);
		MarkHandler handler = new MarkHandler();
		handler.setSubtitle(number);
		handler.setCaption(number);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void aStrangersAnsweredCallOpensThePopupAndATagMarksTheNumber() throws Exception {
		Intent popup = endAnsweredCall("02166668888");
		assertEquals(MiniMarkActivity.class.getName(), popup.getComponent().getClassName());
		assertEquals("02166668888", popup.getStringExtra("data_number"));
		assertEquals(1, popup.getIntExtra("mark_source", 0));
		assertEquals("30", popup.getStringExtra("mark_call_duration"));

		MiniMarkActivity screen = Robolectric.buildActivity(MiniMarkActivity.class, popup).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		GridView tags = (GridView) screen.findViewById(R.id.mini_mark_tag_list);
		shadowOf(tags).populateItems();
		long marked = System.currentTimeMillis();
		shadowOf(tags).performItemClick(0);
		final CallLogManager marks = ServiceLocator.getInstance().getService(CallLogManager.class);
		for (int i = 0; i < 300 && !marks.containsNumber("02166668888"); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(marks.containsNumber("02166668888"));

		MarkCallByMeListActivity mine = Robolectric.buildActivity(MarkCallByMeListActivity.class).setup().get();
		mine.findViewById(R.id.mark_refresh_btn).performClick();
		ListView accepted = (ListView) mine.findViewById(R.id.youxiao_mark_list);
		for (int i = 0; i < 300 && accepted.getAdapter().getCount() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		MarkItem mark = (MarkItem) accepted.getAdapter().getItem(0);
		assertEquals("02166668888", mark.getNumber());
		assertTrue(mark.getCreatedAt() >= marked);
		// a mark taken back leaves the list
		ServiceLocator.getInstance().getService(VoiceMarkManager.class).cancelTag("02166668888", mark.getTag(), false, null);
		for (int i = 0; i < 300 && marks.containsNumber("02166668888"); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		mine.findViewById(R.id.mark_refresh_btn).performClick();
		LoadingEmptyTipView loading = (LoadingEmptyTipView) mine.findViewById(R.id.youxiao_mark_empty_tip);
		for (int i = 0; i < 300 && loading.isLoading(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, accepted.getAdapter().getCount());
		mine.findViewById(R.id.mark_tab2_layout).performClick();
		assertEquals(1, ((ViewPager) mine.findViewById(R.id.my_mark_view_pager)).getCurrentItem());

		Calendar call = Calendar.getInstance();
		call.set(Calendar.HOUR_OF_DAY, 9);
		call.set(Calendar.MINUTE, 5);
		MarkActivity full = Robolectric.buildActivity(MarkActivity.class, new Intent().putExtra("number", "02166668888")
				.putExtra("data", call.getTimeInMillis())).setup().get();
		assertEquals("09:05", ((TextView) full.findViewById(R.id.tv_number_info)).getText().toString());

		ReplacementServer server = ReplacementServer.start();
		server.put("calls.helps", new JSONArray("[{num:'02166668888',tag:'骚扰电话',marktime:1700000000000},"
				+ "{num:'01088886666',tag:'快递送餐',marktime:1700000500000}]"));
		MarkManager.getInstance().setHelpNumber(2);
		try {
			HelpDetailActivity helps = Robolectric.buildActivity(HelpDetailActivity.class).setup().get();
			ListView list = (ListView) helps.findViewById(R.id.lv_help_detail);
			for (int i = 0; i < 300 && list.getAdapter().getCount() == 0; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(3, list.getAdapter().getCount());
			assertEquals("01088886666", ((MarkItem) list.getAdapter().getItem(0)).getNumber());
		} finally {
			server.clearData();
		}
	}

	@Test
	public void aShortOrUnansweredCallOpensNothing() {
		CallStateStore.getInstance().resetAllCallState();
		MarkHandler handler = new MarkHandler();
		handler.setCaption("02166668888");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
