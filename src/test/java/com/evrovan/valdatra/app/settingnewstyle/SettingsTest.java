package com.evrovan.valdatra.app.settingnewstyle;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dramelix.telephony.settings.AppInfo;
import com.evrovan.valdatra.app.ui.setting.SettingEntrenceView;
import com.evrovan.valdatra.app.ui.widget.ConfirmDialogCommon;
import com.evrovan.valdatra.app.ui.widget.SlgSwitchView2;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.sg.valdatra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Taps the row whose title is title, as the list hands it out. */
	private static void tap(ListView list, String title) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			SettingItem item = (SettingItem) adapter.getItem(i);
			if (title.equals(item.getTitle())) {
				View row = adapter.getView(i, null, list);
				list.performItemClick(row, i, adapter.getItemId(i));
				return;
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** The row of the express reminder switch, turned on, as the settings list shows it. */
	private static SettingEntrenceView expressReminder() {
		SharedPrefs.getInstance().putBoolean("setting_express_remind_switch", true);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ListView list = (ListView) settings.findViewById(R.id.setting_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("快递派件提醒".equals(((SettingItem) list.getAdapter().getItem(i)).getTitle())) {
				return (SettingEntrenceView) list.getAdapter().getView(i, null, list);
			}
		}
		throw new AssertionError("no express reminder");
	}

	/** Runs the main looper until a toast shows, while the request runs. */
	private static String awaitToast() throws InterruptedException {
		for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void theExpressReminderSwitchShowsWhatTheServerSet() throws Exception {
		ReplacementServer.start();
		SettingEntrenceView reminder = expressReminder();

		reminder.setChecked(false);
		assertEquals("已成功关闭快递派件提醒", awaitToast());
		assertFalse(reminder.isChecked());
	}

	@Test
	public void theExpressReminderStaysAsItWasWhenTheServerIsOutOfReach() throws Exception {
		String address = System.getProperty("valdatra.server");
		System.setProperty("valdatra.server", "http://127.0.0.1:1");
		try {
			SettingEntrenceView reminder = expressReminder();
			reminder.setChecked(false);
			assertEquals("因网络原因，关闭失败\n请检查网络后重试", awaitToast());
			assertTrue(reminder.isChecked());
		} finally {
			if (address == null) {
				System.clearProperty("valdatra.server");
			} else {
				System.setProperty("valdatra.server", address);
			}
		}
	}

	@Test
	public void theSmsSettingsTurnOffTheNewSmsNotice() {
		String key = RuntimeEnvironment.getApplication().getString(R.string.settingPref_msgStatusBarNotificationSwitcher);
		SharedPrefs.getInstance().putBoolean(key, true);
		SettingSmsAcitvity sms = Robolectric.buildActivity(SettingSmsAcitvity.class).setup().get();
		ListView list = (ListView) sms.findViewById(R.id.setting_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("在“通知栏”中显示新短信".equals(((SettingItem) list.getAdapter().getItem(i)).getTitle())) {
				((SlgSwitchView2) list.getAdapter().getView(i, null, list)).setChecked(false);
			}
		}
		// What the SMS service reads before it posts a new message's notice.
		assertFalse(AppInfo.getInstance().isStatusBarNotificationOn());
	}

	@Test
	public void aRingtoneFileWithoutExtensionIsSet() {
		SettingSmsAcitvity sms = Robolectric.buildActivity(SettingSmsAcitvity.class).setup().get();
		tap((ListView) sms.findViewById(R.id.setting_list), "自定义短信铃声");
		Intent picker = shadowOf(sms).getNextStartedActivityForResult().intent;
		shadowOf(sms).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(
				RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("file:///sdcard/Notifications/beep")));
		assertEquals("已设置", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theCallSettingsTurnOnBlockingCallsWithoutNumber() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		tap((ListView) settings.findViewById(R.id.setting_list), "通话设置");
		Intent opened = shadowOf(settings).getNextStartedActivity();
		assertEquals(SettingCallActivity.class.getName(), opened.getComponent().getClassName());

		SettingCallActivity call = Robolectric.buildActivity(SettingCallActivity.class, opened).setup().get();
		ListView list = (ListView) call.findViewById(R.id.call_setting_list);
		SlgSwitchView2 blockNoNumber = (SlgSwitchView2) list.getAdapter().getView(0, null, list);
		blockNoNumber.setChecked(true);

		assertTrue(SharedPrefs.getInstance().getBoolean("be_block_null_phone_new_key", false));
		// Blocking needs the call state, so the screen says where to allow it.
		Intent hint = shadowOf(call).getNextStartedActivity();
		assertEquals(ConfirmDialogCommon.class.getName(), hint.getComponent().getClassName());
	}
}
