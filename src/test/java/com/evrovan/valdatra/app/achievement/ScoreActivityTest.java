package com.evrovan.valdatra.app.achievement;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.valdatra.app.achievement.detail.AchievementDetailActivity;
import com.evrovan.valdatra.app.achievement.detail.AchievementItem;
import com.evrovan.valdatra.app.achievement.detail.AchievementService;
import com.evrovan.valdatra.app.blacklist.BlackListActivity;
import com.evrovan.valdatra.app.blocked.BlockedPhoneActivity;
import com.evrovan.valdatra.app.mark.MarkManager;
import com.evrovan.valdatra.app.phone.BlockCallStats;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.mark.CallLogManager;
import com.evrovan.valdatra.framework.mark.MarkService;
import com.evrovan.valdatra.framework.passport.PassportService2;
import com.sg.valdatra.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScoreActivityTest {

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void theMyTabCountsMarksAndBlockedCallsAndOpensTheirLists() {
		// What the blocker and the mark service count as they work.
		BlockCallStats.getInstance().incrementBlackCallCount();
		BlockCallStats.getInstance().incrementShortCallCount();
		BlockCallStats.getInstance().incrementShortCallCount();
		MarkManager.getInstance().setMarkNumber(3);
		MarkManager.getInstance().setHelpNumber(7);

		ScoreActivity my = Robolectric.buildActivity(ScoreActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ScoreActivity.class)).setup().get();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

		assertEquals("3", text(my.getWindow().getDecorView(), R.id.main_tab_my_tv_markcount));
		assertEquals("7", text(my.getWindow().getDecorView(), R.id.main_tab_my_tv_helpcount));
		View calls = my.findViewById(R.id.main_tab_my_blockphone);
		assertEquals("已为你拦截骚扰电话", text(calls, R.id.main_tab_scoreitem_tv_title));
		assertEquals("3", text(calls, R.id.main_tab_scoreitem_tv_number));
		View sms = my.findViewById(R.id.main_tab_my_blocksms);
		assertEquals("还没有拦截到垃圾短信", text(sms, R.id.main_tab_scoreitem_tv_title));
		assertEquals(View.GONE, sms.findViewById(R.id.main_tab_scoreitem_tv_number).getVisibility());

		// The tab host's blocked-call notice, then a tap on the blacklist.
		my.sendBroadcast(new Intent("show_block_call"));
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertEquals(BlockedPhoneActivity.class.getName(),
				shadowOf(my).getNextStartedActivity().getComponent().getClassName());
		my.findViewById(R.id.main_tab_my_blacklist).findViewById(R.id.main_tab_scoreitem).performClick();
		assertEquals(BlackListActivity.class.getName(),
				shadowOf(my).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(my).getNextStartedActivity());
	}

	@After
	public void forget() {
		ReplacementServer.start().clearData();
	}

	@Test
	public void theAchievementListShowsWhatTheServerCountedOfTheUsersMarks() throws Exception {
		ReplacementServer.start();
		MarkService marks = (MarkService) ServiceLocator.getInstance().getService(CallLogManager.class);
		String now = String.valueOf(System.currentTimeMillis());
		marks.addRecord("02166668888", "快递", -1, false, 0, now, now, "30", null, 0);
		marks.addRecord("02166669999", "快递", -1, false, 0, now, now, "30", null, 0);
		marks.addRecord("02166667777", "诈骗", -1, false, 0, now, now, "30", null, 0);
		for (int i = 0; i < 300 && !(marks.containsNumber("02166668888") && marks.containsNumber("02166669999")
				&& marks.containsNumber("02166667777")); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}

		AchievementDetailActivity detail = Robolectric.buildActivity(AchievementDetailActivity.class).setup().get();
		ListView list = (ListView) detail.findViewById(R.id.achievement_list);
		for (int i = 0; i < 300 && list.getAdapter().getCount() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			AchievementItem item = (AchievementItem) list.getAdapter().getItem(i);
			assertEquals(item.tag.equals("快递") ? 2 : 1, item.amount);
			assertEquals(item.tag.equals("快递") ? R.drawable.achievement_detail_express : R.drawable.achievement_detail_defraud,
					item.iconResId);
		}
		assertTrue(ServiceLocator.getInstance().getService(AchievementService.class).getAchievementJson().contains("快递"));
	}

	@Test
	public void theBackupRowSignsInAndSyncs() throws Exception {
		ReplacementServer.start();
		PassportService2 account = ServiceLocator.getInstance().getService(PassportService2.class);
		ScoreActivity my = Robolectric.buildActivity(ScoreActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ScoreActivity.class)).setup().get();
		View backup = my.findViewById(R.id.main_tab_my_backup_and_syn);
		assertFalse(account.isLoggedIn());

		backup.findViewById(R.id.main_tab_scoreitem).performClick();
		assertTrue(account.isLoggedIn());
		for (int i = 0; i < 200 && !text(backup, R.id.main_tab_scoreitem_tv_subtitle).startsWith("上次同步时间"); i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(25);
		}
		assertTrue(text(backup, R.id.main_tab_scoreitem_tv_subtitle).startsWith("上次同步时间"));
	}
}
