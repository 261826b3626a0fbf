package com.evrovan.valdatra.app.setting.function;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;

import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.message.presentation.MessageBlockGuidActivity;
import com.sg.valdatra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DefaultSmsSwitchTest {

	private static final String KEY = "smsreceiver_block_switch_tip_proxy";

	/** Taps the screen's one row and returns the request it sent to the system. */
	private static ShadowActivity.IntentForResult tapRow(FunctionDefaultSmsSwitchActivity screen) {
		ViewGroup list = (ViewGroup) screen.findViewById(R.id.setting_switch_list);
		CheckSwitchItem.CheckSwitchItemView row = (CheckSwitchItem.CheckSwitchItemView) list.getChildAt(0);
		row.getChildAt(0).performClick();
		return shadowOf(screen).getNextStartedActivityForResult();
	}

	@Test
	public void theRowAsksTheSystemAndFollowsItsAnswer() {
		FunctionDefaultSmsSwitchActivity screen = Robolectric.buildActivity(FunctionDefaultSmsSwitchActivity.class)
				.setup().get();
		assertFalse(SharedPrefs.getInstance().getBoolean(KEY, true));

		ShadowActivity.IntentForResult request = tapRow(screen);
		assertEquals("android.provider.Telephony.ACTION_CHANGE_DEFAULT", request.intent.getAction());
		assertEquals(screen.getPackageName(), request.intent.getStringExtra("package"));
		assertEquals(100, request.requestCode);

		Settings.Secure.putString(screen.getContentResolver(), "sms_default_application", screen.getPackageName());
		shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
		assertTrue(SharedPrefs.getInstance().getBoolean(KEY, false));
	}

	@Test
	public void aDeclinedRequestLeavesTheSwitchAsItWas() {
		FunctionDefaultSmsSwitchActivity screen = Robolectric.buildActivity(FunctionDefaultSmsSwitchActivity.class)
				.setup().get();
		ShadowActivity.IntentForResult request = tapRow(screen);
		shadowOf(screen).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertFalse(SharedPrefs.getInstance().getBoolean(KEY, true));

		// A second tap before the screen resumes again sends nothing.
		ViewGroup list = (ViewGroup) screen.findViewById(R.id.setting_switch_list);
		((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
		assertEquals(null, shadowOf(screen).getNextStartedActivityForResult());
	}

	@Test
	public void theMessageGuideStaysUntilTheAppIsTheDefaultSmsApp() {
		ActivityController<MessageBlockGuidActivity> guide = Robolectric.buildActivity(MessageBlockGuidActivity.class)
				.setup();
		assertFalse(guide.get().isFinishing());
		guide.get().findViewById(R.id.authorize_sms).performClick();
		Intent request = shadowOf(guide.get()).getNextStartedActivity();
		assertEquals("android.provider.Telephony.ACTION_CHANGE_DEFAULT", request.getAction());
		assertEquals(guide.get().getPackageName(), request.getStringExtra("package"));

		Settings.Secure.putString(guide.get().getContentResolver(), "sms_default_application", guide.get().getPackageName());
		guide.pause().resume();
		assertTrue(guide.get().isFinishing());
	}
}
