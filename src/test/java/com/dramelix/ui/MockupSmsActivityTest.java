package com.dramelix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The default-SMS mock-ups as the SMS settings switch them: they ship disabled and answer
 * nothing; enabled, the sender answers SENDTO sms:/smsto: and the viewer the SMS type of MAIN,
 * so the system offers this app for both.
 */
@RunWith(RobolectricTestRunner.class)
public class MockupSmsActivityTest {

	@Test
	public void enabledMockupsAnswerTheSmsIntents() {
		Context context = RuntimeEnvironment.getApplication();
		PackageManager pm = context.getPackageManager();
		Intent send = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:10086"));
		Intent sendSms = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:10086"));
		Intent view = new Intent(Intent.ACTION_MAIN).setType("vnd.android-dir/mms-sms");

		assertEquals("[]", mockups(pm.queryIntentActivities(send, 0)));
		assertEquals("[]", mockups(pm.queryIntentActivities(view, 0)));

		pm.setComponentEnabledSetting(new ComponentName(context, MockupSendingSmsActivity.class),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		pm.setComponentEnabledSetting(new ComponentName(context, MockupSmsActivity.class),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

		assertEquals("[com.dramelix.ui.MockupSendingSmsActivity]", mockups(pm.queryIntentActivities(send, 0)));
		assertEquals("[com.dramelix.ui.MockupSendingSmsActivity]", mockups(pm.queryIntentActivities(sendSms, 0)));
		assertEquals("[com.dramelix.ui.MockupSmsActivity]", mockups(pm.queryIntentActivities(view, 0)));

		// a screen with nothing of its own: it opens and stays until left
		assertFalse(Robolectric.buildActivity(MockupSendingSmsActivity.class, send).setup().get().isFinishing());
	}

	private static String mockups(List<ResolveInfo> found) {
		List<String> names = new ArrayList<String>();
		for (ResolveInfo info : found) {
			if (info.activityInfo.name.startsWith("com.dramelix.ui.Mockup")) {
				names.add(info.activityInfo.name);
			}
		}
		return names.toString();
	}
}
