package com.evrovan.valdatra.app.setting.function;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.valdatra.app.mark.MarkHandler;
import com.evrovan.valdatra.app.setting.WeiboSettingActivity;
import com.evrovan.valdatra.framework.telephony.CallStateStore;
import com.sg.valdatra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallSwitchesTest {

	@Test
	public void theOldCallSettingsMarkRowTurnsOffTheMarkPopupAfterAStrangersCall() {
		FunctionCallSwitchActivity screen = Robolectric.buildActivity(FunctionCallSwitchActivity.class).setup().get();
		// Rows and separators alternate: the second row is the stranger-call mark switch.
		ViewGroup row = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.setting_switch_list)).getChildAt(2);
		assertTrue(shadowOf(row).innerText().contains(screen.getString(R.string.mark_strange_call)));
		row.getChildAt(0).performClick();

		// The last row opens the Weibo account screen, whose button says it unbinds.
		ViewGroup list = (ViewGroup) screen.findViewById(R.id.setting_switch_list);
		// It keeps its full height below the fold and is reached by scrolling the list.
		assertEquals(list.getChildAt(0).getHeight(), list.getChildAt(list.getChildCount() - 2).getHeight());
		assertTrue(((View) list.getParent()).canScrollVertically(1));
		((ViewGroup) list.getChildAt(list.getChildCount() - 2)).getChildAt(0).performClick();
		WeiboSettingActivity weibo = Robolectric.buildActivity(WeiboSettingActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		assertEquals("解除绑定", shadowOf((ViewGroup) weibo.findViewById(R.id.btn_unbind)).innerText());

		Application app = RuntimeEnvironment.getApplication();
		while (shadowOf(app).getNextStartedActivity() != null) {
			// screens started before the call
		}
		CallStateStore.getInstance().setTimeInCallHookoff(System.currentTimeMillis() - 30000);
		MarkHandler handler = new MarkHandler();
		handler.setSubtitle("02166668888");
		handler.setCaption("02166668888");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aRowShowsTheDescriptionOfTheChoiceItsSettingsScreenReturned() {
		android.app.Activity screen = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		final int[] choice = {R.string.mark_strange_call};
		SwitchItem item = new SwitchItem(screen, null, "row", "choice", new SwitchItem.ItemCallback() {
			@Override
			public int getDescriptionRes() {
				return choice[0];
			}

			@Override
			public void onResult(android.content.Intent intent) {
				choice[0] = intent.getIntExtra("choice", 0);
			}
		}, new android.content.Intent(), 0);
		View row = item.createView();

		item.onResult(new android.content.Intent().putExtra("choice", R.string.show_contact_weibo));
		assertEquals(screen.getString(R.string.show_contact_weibo),
				((android.widget.TextView) row.findViewById(R.id.setting_switch_item_description)).getText().toString());
	}
}
