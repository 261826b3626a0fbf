package com.evrovan.valdatra.app.tabhost;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TabHost;

import com.dramelix.ui.MainActivity;
import com.evrovan.udp.push.IConfigRetriever;
import com.evrovan.udp.push.PushService;
import com.evrovan.udp.push.ipc.IPCManager;
import com.evrovan.valdatra.app.achievement.ScoreActivity;
import com.evrovan.valdatra.app.bootstrap_ad.NoDisPlayActivity;
import com.evrovan.valdatra.app.callrecord.RecordActivity;
import com.evrovan.valdatra.app.contacts.ContactPagerActivity;
import com.evrovan.valdatra.app.ui.guide.PermissionStateActivity;
import com.sg.quaririo.ui.activity.QuariRioActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTabHostTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The tab host binds the push SDK's service, and Robolectric answers a bind only as it is told:
	 * here with the component and no binder (the push service itself is PushTest's).
	 */
	@Before
	public void answerThePushBind() {
		Intent bind = new Intent(app, PushService.class).setAction(IConfigRetriever.class.getName());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, PushService.class), null);
	}

	/** The push SDK keeps its binding in a static that the process loses when it ends: drop it too. */
	@After
	public void forgetThePushBinding() throws Exception {
		Field binding = IPCManager.class.getDeclaredField("INSTANCE");
		binding.setAccessible(true);
		binding.set(null, null);
	}

	private MainTabHostActivity open(Intent intent) {
		MainTabHostActivity host = Robolectric.buildActivity(MainTabHostActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		return host;
	}

	private static TabHost tabs(MainTabHostActivity host) {
		return (TabHost) host.findViewById(android.R.id.tabhost);
	}

	@Test
	public void theLauncherHandsItsIntentToTheTabHostWhichHoldsTheFiveScreensAndOpensTheAskedOne() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, NoDisPlayActivity.class).putExtra("show_tab_index", 4);
		NoDisPlayActivity launcher = Robolectric.buildActivity(NoDisPlayActivity.class, launch).setup().get();
		assertTrue(launcher.isFinishing());
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MainTabHostActivity.class.getName(), next.getComponent().getClassName());

		MainTabHostActivity host = open(next);
		TabHost tabs = tabs(host);
		ShadowTabHost shadowTabs = Shadow.extract(tabs);
		Class<?>[] screens = { QuariRioActivity.class, RecordActivity.class, MainActivity.class,
				ContactPagerActivity.class, ScoreActivity.class };
		for (int i = 0; i < screens.length; i++) {
			TabHost.TabSpec spec = shadowTabs.getSpecByTag(String.valueOf(i));
			ShadowTabHost.ShadowTabSpec shadowSpec = Shadow.extract(spec);
			assertEquals(screens[i].getName(), shadowSpec.getContentAsIntent().getComponent().getClassName());
		}
		assertEquals(4, tabs.getCurrentTab());
		// Until the permission note has been seen, every resume opens it.
		assertEquals(PermissionStateActivity.class.getName(),
				shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void notificationsOpenTheirTabs() {
		MainTabHostActivity host = open(new Intent(app, MainTabHostActivity.class)
				.putExtra("is_click_from_notification", true).putExtra("show_block_call", true));
		assertEquals(4, tabs(host).getCurrentTab());
		boolean told = false;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			told |= "show_block_call".equals(sent.getAction());
		}
		assertTrue(told);

		// A missed call's notice dials the number back and queues the call log.
		host = open(new Intent(app, MainTabHostActivity.class)
				.putExtra("intent_from_misscall_notification", true)
				.putExtra("intent_from_misscall_notification_number", "13800138000"));
		Intent call = shadowOf(host).getNextStartedActivity();
		while (call != null && !Intent.ACTION_CALL.equals(call.getAction())) {
			call = shadowOf(host).getNextStartedActivity();
		}
		assertEquals("tel:13800138000", call.getDataString());
		assertEquals(1, tabs(host).getCurrentTab());
	}

	@Test
	public void aShortcutsTabIndexPicksTheTabAndOneOutOfRangeTheFirst() {
		MainTabHostActivity host = open(new Intent("valdatra.intent.action.MAINTAB_INTO").setClass(app, MainTabHostActivity.class)
				.putExtra("init_tab_index", 2));
		assertEquals(2, tabs(host).getCurrentTab());
		host = open(new Intent("valdatra.intent.action.MAINTAB_INTO").setClass(app, MainTabHostActivity.class)
				.putExtra("init_tab_index", 7));
		assertEquals(0, tabs(host).getCurrentTab());
	}
}
