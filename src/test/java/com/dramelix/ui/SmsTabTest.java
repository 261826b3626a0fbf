package com.dramelix.ui;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.dramelix.service.MsgService;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.bigram.FakeContactsProvider;
import com.evrovan.valdatra.message.FakeSmsProvider;
import com.sg.valdatra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SMS tab lists the conversations that the SMS data service loads from the SMS store, and its
 * search tells when nothing matches.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsTabTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private void receive(String address, String body, long date) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", body);
		values.put("date", date);
		values.put("type", 1);
		values.put("read", 1);
		app.getContentResolver().insert(Uri.parse("content://sms"), values);
	}

	@Test
	public void theTabListsTheStoredConversations() throws Exception {
		ContentProvider sms = Robolectric.setupContentProvider(FakeSmsProvider.class, "sms");
		ShadowContentResolver.registerProviderInternal("mms-sms", sms);
		FakeContactsProvider contacts = Robolectric.setupContentProvider(FakeContactsProvider.class, "com.android.contacts");
		contacts.addContact(1, "张", "三", "13800138000");
		contacts.addContact(2, "李", "四", "13900139000");
		long now = System.currentTimeMillis();
		receive("13800138000", "晚上一起吃饭", now - 60000);
		receive("13900139000", "会议改到三点", now);
		MsgService service = ServiceLocator.getInstance().getService(MsgService.class);
		service.init();
		for (int i = 0; i < 50 && (service.getTelNodes() == null || service.getTelNodes().size() < 2); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		}

		// the tab host is the screen's parent, and holds the tab bar's background
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout tabBackground = new FrameLayout(host);
		tabBackground.setId(R.id.v_tab_bg);
		host.setContentView(tabBackground);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent(host, MainActivity.class));
		shadowOf(controller.get()).setParent(host);
		MainActivity tab = controller.setup().get();
		ListView list = (ListView) tab.findViewById(R.id.main_list_new);
		for (int i = 0; i < 50 && list.getAdapter().getCount() < 2; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		}
		ArrayList<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			texts(row, shown);
		}
		assertTrue(shown.toString(), shown.contains("会议改到三点"));
		assertTrue(shown.toString(), shown.contains("晚上一起吃饭"));

		// a search with no match shows its empty tip, not the loading one
		tab.findViewById(R.id.main_search).performClick();
		((EditText) tab.findViewById(R.id.main_search_msg)).setText("无此词");
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		View tip = list.getAdapter().getView(0, null, list).findViewById(R.id.empty_tips);
		assertEquals(View.VISIBLE, tip.findViewById(R.id.empty_vg).getVisibility());
		assertEquals(View.GONE, tip.findViewById(R.id.empty_loading).getVisibility());
		controller.pause().stop().destroy();
	}

	private static void texts(View view, ArrayList<String> out) {
		if (view instanceof android.widget.TextView) {
			out.add(((android.widget.TextView) view).getText().toString());
		} else if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				texts(((android.view.ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
