package com.evrovan.valdatra.app.settingnewstyle;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evrovan.valdatra.app.ui.widget.ConfirmDialogCommon;
import com.evrovan.valdatra.app.ui.widget.SlgSwitchView2;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.sg.valdatra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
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
