package com.evrovan.valdatra.app.blacklist;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.valdatra.app.addcontact.FakeContactsProvider;
import com.evrovan.valdatra.app.blacklist.contactlist.ContactListActivity;
import com.evrovan.valdatra.app.blacklist.regionlist.BlackListRegionActivity;
import com.evrovan.valdatra.app.blacklist.regionlist.BlacklistRegionSubCityActivity;
import com.evrovan.valdatra.app.callrecord.FakeCallLogProvider;
import com.evrovan.valdatra.app.ui.widget.SlgSwitchView2;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.phonefilter.BlacklistEntry;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterApi;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterManager;
import com.sg.valdatra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A number typed on the black list's manual screen is saved for the kinds of block its
 * switches name and shows in the list; with the "white" extra it goes to the white list instead; a
 * remark over ten characters is cut and saves nothing until complete is pressed again; a province's
 * cities to block are listed in the order of their pinyin.
 */
@RunWith(RobolectricTestRunner.class)
public class BlackListTest {

	private BlackListManualActivity openManualScreen(ActivityController<BlackListActivity> list) {
		list.get().findViewById(R.id.blacklist_add_manual).performClick();
		Intent started = shadowOf(list.get()).getNextStartedActivity();
		assertEquals(BlackListManualActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(BlackListManualActivity.class, started).setup().get();
	}

	@Test
	public void aTypedNumberIsBlackListedForCallsAndListed() {
		ActivityController<BlackListActivity> list = Robolectric.buildActivity(BlackListActivity.class).setup();
		BlackListManualActivity manual = openManualScreen(list);
		((SlgSwitchView2) manual.findViewById(R.id.blocked_call)).setChecked(true);
		((EditText) manual.findViewById(R.id.number_edit)).setText("13912345678");
		((EditText) manual.findViewById(R.id.mark_edit)).setText("推销");
		manual.findViewById(R.id.action_bar_action).performClick();

		assertTrue(manual.isFinishing());
		BlacklistEntry saved = ServiceLocator.getInstance().getService(PhoneFilterApi.class).find("13912345678");
		assertEquals("推销", saved.phoneMark);
		assertEquals(1, saved.blockedType);

		list.pause().resume();
		ListView rows = (ListView) list.get().findViewById(R.id.blacklist_list);
		assertEquals(1, rows.getAdapter().getCount());
	}

	@Test
	public void theWhiteListScreenSavesToTheWhiteList() {
		Intent white = new Intent().putExtra("white", true);
		ActivityController<BlackListActivity> list = Robolectric.buildActivity(BlackListActivity.class, white).setup();
		BlackListManualActivity manual = openManualScreen(list);
		((SlgSwitchView2) manual.findViewById(R.id.blocked_SMS)).setChecked(true);
		((EditText) manual.findViewById(R.id.number_edit)).setText("10086");
		manual.findViewById(R.id.action_bar_action).performClick();

		PhoneFilterApi whiteList = (PhoneFilterApi) ServiceLocator.getInstance().getService(PhoneFilterManager.class);
		assertEquals(2, whiteList.find("10086").blockedType);
		assertNull(ServiceLocator.getInstance().getService(PhoneFilterApi.class).find("10086"));
	}

	@Test
	public void anOverlongRemarkIsCutAndNothingIsSavedUntilCompleteAgain() {
		ActivityController<BlackListActivity> list = Robolectric.buildActivity(BlackListActivity.class).setup();
		BlackListManualActivity manual = openManualScreen(list);
		((EditText) manual.findViewById(R.id.number_edit)).setText("13912345678");
		EditText remark = (EditText) manual.findViewById(R.id.mark_edit);
		remark.setText("一二三四五六七八九十十一");
		manual.findViewById(R.id.action_bar_action).performClick();

		assertEquals("备注长度不能超过10", ShadowToast.getTextOfLatestToast());
		assertEquals("一二三四五六七八九十", remark.getText().toString());
		assertFalse(manual.isFinishing());
		assertNull(ServiceLocator.getInstance().getService(PhoneFilterApi.class).find("13912345678"));
	}

	@Test
	public void aProvincesCitiesAreListedInPinyinOrder() {
		Intent province = new Intent();
		BlacklistRegionSubCityActivity.putProvinceExtra(province, "广东");
		LinearLayout cities = (LinearLayout) Robolectric.buildActivity(BlacklistRegionSubCityActivity.class, province)
				.setup().get().findViewById(R.id.citylistview);
		assertEquals("潮州", ((TextView) cities.getChildAt(0).findViewById(R.id.region_name)).getText().toString());
		assertEquals("东莞", ((TextView) cities.getChildAt(1).findViewById(R.id.region_name)).getText().toString());
	}

	@Test
	public void leavingTheContactListRightAfterTouchingALetterIsSafe() {
		ActivityController<ContactListActivity> screen = Robolectric.buildActivity(ContactListActivity.class).setup();
		View letters = screen.get().findViewById(R.id.contact_letter_list_view);
		long now = SystemClock.uptimeMillis();
		letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));

		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void aContactWithAnEmptyNameIsListedWithTheOthers() throws Exception {
		FakeContactsProvider contacts = Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
		contacts.addContact("", "13800138000");
		contacts.addContact("张三", "13912345678");
		ListView rows = (ListView) Robolectric.buildActivity(ContactListActivity.class).setup().get().findViewById(R.id.list);
		for (int i = 0; i < 300 && rows.getAdapter().getCount() < 2; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, rows.getAdapter().getCount());
	}

	@Test
	public void aRecentRegionConfirmedAfterTheScreenTurnsIsBlackListed() throws Exception {
		Robolectric.setupContentProvider(FakeCallLogProvider.class, CallLog.AUTHORITY).addCall("02087654321", 1, 1000L, 30L);
		ActivityController<BlackListRegionActivity> screen = Robolectric.buildActivity(BlackListRegionActivity.class).setup();
		LinearLayout recent = (LinearLayout) screen.get().findViewById(R.id.region_city_recent);
		for (int i = 0; i < 300 && recent.getChildCount() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View cell = recent.getChildAt(0).findViewById(R.id.region_name);
		long now = SystemClock.uptimeMillis();
		cell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		cell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		ShadowActivity.IntentForResult confirm = shadowOf(screen.get()).getNextStartedActivityForResult();

		// the device turns while the confirm dialog is open, then the user confirms
		screen.recreate();
		shadowOf(screen.get()).callOnActivityResult(confirm.requestCode, Activity.RESULT_OK,
				new Intent().putExtra("key_confirm_result", true));

		assertEquals("广东广州", ServiceLocator.getInstance().getService(PhoneFilterApi.class).find("020").phoneName);
	}
}
