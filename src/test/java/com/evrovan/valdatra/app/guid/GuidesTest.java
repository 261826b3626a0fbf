package com.evrovan.valdatra.app.guid;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.valdatra.app.ui.guide.GuideAcivity;
import com.evrovan.valdatra.app.ui.guide.GuideScrollLayout;
import com.evrovan.valdatra.app.ui.guide.PermissionStateActivity;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.sg.valdatra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cm.pass.sdk.utils.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuidesTest {

	@Test
	public void thePermissionNoteIsMarkedSeenAndClosesOnItsButton() {
		assertFalse(SharedPrefs.getInstance().getBoolean("main_tab_host_permission_211", false));
		Activity note = Robolectric.buildActivity(PermissionStateActivity.class).setup().get();
		assertTrue(SharedPrefs.getInstance().getBoolean("main_tab_host_permission_211", false));
		note.findViewById(R.id.tv_know).performClick();
		assertTrue(note.isFinishing());
	}

	@Test
	public void theTwoStepGuideOpensTheAppsSettingsBeforeItsSecondStepWorks() {
		ActivityController<GuidBaseActivity> controller = Robolectric.buildActivity(GuidBaseActivity.class).setup();
		GuidBaseActivity guide = controller.get();
		assertFalse(guide.findViewById(R.id.guid_set_second).isClickable());

		guide.findViewById(R.id.guid_set_first).performClick();
		Intent details = shadowOf(guide).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:com.sg.valdatra", details.getDataString());

		// Back from the settings page, the first step is done and the second one is live.
		controller.pause().resume();
		assertFalse(guide.findViewById(R.id.guid_set_first).isClickable());
		assertTrue(guide.findViewById(R.id.guid_set_second).isClickable());
		guide.findViewById(R.id.guid_set_second).performClick();
		assertTrue(guide.isFinishing());
	}

	@Test
	public void theHuaweiGuideWalksItsStepsThroughTheSettingsAndEndsAfterTheThird() {
		ActivityController<HuaweiGuidActivity> controller = Robolectric.buildActivity(HuaweiGuidActivity.class).setup();
		HuaweiGuidActivity guide = controller.get();
		LinearLayout steps = (LinearLayout) guide.findViewById(R.id.guid_container);
		assertEquals(3, steps.getChildCount());

		for (int step = 0; step < 3; step++) {
			assertFalse(guide.isFinishing());
			steps.getChildAt(step).findViewById(R.id.guid_info_detail_action_btn).performClick();
			assertEquals(Settings.ACTION_SETTINGS, shadowOf(guide).getNextStartedActivity().getAction());
			controller.pause().resume();
		}
		assertTrue(guide.isFinishing());
		controller.destroy();
	}

	@Test
	public void theFirstRunGuideNamesTheSignedInNumberOnItsLastPageAndEndsOnlyWithThePrivacyBoxChecked() {
		// The carrier sign-in leaves its number on the phone.
		SessionManager sessions = SessionManager.getInstance(RuntimeEnvironment.getApplication());
		sessions.requestSmsCode("app", "13812345678", "2", result -> { });
		String code = RuntimeEnvironment.getApplication().getSharedPreferences(SessionManager.PREFS, 0)
				.getString("code_13812345678", null);
		sessions.smsLogin("app", "key", "13812345678", code, "", "", (ok, c, t, o, op, n, s1, b, ct, k, iv, tel) -> { });

		GuideAcivity guide = Robolectric.buildActivity(GuideAcivity.class).setup().get();
		View start = guide.findViewById(R.id.guide_btn);
		assertEquals(View.INVISIBLE, start.getVisibility());
		((GuideScrollLayout) guide.findViewById(R.id.ScrollLayout)).snapToPage(1);
		assertEquals(View.VISIBLE, start.getVisibility());
		assertTrue(((TextView) guide.findViewById(R.id.tv_mobile_tip)).getText().toString().contains("138****5678"));

		View privacy = guide.findViewById(R.id.privacy_check);
		privacy.performClick();
		start.performClick();
		assertFalse(guide.isFinishing());
		privacy.performClick();
		start.performClick();
		assertTrue(guide.isFinishing());
		assertTrue(SharedPrefs.getInstance().getBoolean("main_tab_host_show_guid_420", false));
	}
}
