package com.evrovan.valdatra.app.contacts;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.location.Address;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.valdatra.app.addcontact.FakeContactsProvider;
import com.evrovan.valdatra.app.contacts.backup.ContactBackupActivity;
import com.evrovan.valdatra.app.ui.widget.ContactEditView;
import com.evrovan.valdatra.app.yellownumber.category.CategoryListActivity;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.location.LocationInfo;
import com.evrovan.valdatra.framework.location.LocationService;
import com.evrovan.valdatra.framework.search2.SearchResult;
import com.evrovan.valdatra.framework.search2.SearchService;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.sg.valdatra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The contacts tab lists the phone's contacts, finds one by its pinyin and opens it, its tip
 * opens the contact backup, and its second page is the yellow pages; a contact edited there is saved
 * anew under its new name.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactPagerTest {

	@Test
	public void theContactsPageListsThePhonesContactsAndOpensOne() throws Exception {
		FakeContactsProvider contacts = Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
		contacts.addContact("李四", "13900139000");
		long zhang = contacts.addContact("张三", "13800138000");

		ContactPagerActivity tab = Robolectric.buildActivity(ContactPagerActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((ViewPager) tab.findViewById(R.id.contact_pager)).getCurrentItem());
		// the bar's buttons are there on the first show: the last added, at the front, opens the backup
		((ViewGroup) tab.findViewById(R.id.action_bar_action_container)).getChildAt(0).performClick();
		assertEquals(ContactBackupActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		ListView list = (ListView) tab.findViewById(R.id.conact_select_contact_headlist);
		ContactIndexAdapter index = (ContactIndexAdapter) list.getAdapter();
		assertEquals(2, index.contacts.size());
		int row = index.contacts.get(0).name.equals("张三") ? 0 : 1;
		int position = -1;
		for (int i = 0; i < index.getCount(); i++) {
			if (index.getContactAt(i) == index.contacts.get(row)) {
				position = i;
			}
		}

		list.performItemClick(null, position, 0);
		Intent detail = shadowOf(tab).getNextStartedActivity();
		assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(String.valueOf(zhang), detail.getStringExtra(ContactDetailActivity.EXTRA_CONTACT_ID));
		ContactDetailActivity card = Robolectric.buildActivity(ContactDetailActivity.class, detail).setup().get();
		assertEquals("张三", ((TextView) card.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(1, ((ListView) card.findViewById(R.id.conact_numbers_list)).getAdapter().getCount());

		((TextView) tab.findViewById(R.id.conact_select_search_edittext)).setText("zhang");
		ListView found = (ListView) tab.findViewById(R.id.conact_select_contact_list);
		for (int i = 0; i < 100 && found.getAdapter().getCount() == 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals(View.VISIBLE, found.getVisibility());
		assertEquals(1, found.getAdapter().getCount());

		tab.findViewById(R.id.tip_button).performClick();
		assertEquals(ContactBackupActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.GONE, tab.findViewById(R.id.tip_bar).getVisibility());
	}

	@Test
	public void theYellowPageOpensACategory() {
		Intent intent = new Intent().putExtra("start_page", 1);
		ContactPagerActivity tab = Robolectric.buildActivity(ContactPagerActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ViewPager) tab.findViewById(R.id.contact_pager)).getCurrentItem());

		GridView grid = (GridView) tab.yellowPageFragment.getView().findViewById(R.id.yellow_number_list_top);
		grid.measure(0, 0);
		grid.layout(0, 0, 480, 800);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent category = shadowOf(tab).getNextStartedActivity();
		assertEquals(CategoryListActivity.class.getName(), category.getComponent().getClassName());
	}

	@Test
	public void leavingTheYellowPageWhileItSearchesIsQuiet() throws Exception {
		final CountDownLatch answer = new CountDownLatch(1);
		ServiceLocator.getInstance().register(SearchService.class, new SearchService() {
			@Override
			public SearchResult search(String query, String city, double latitude, double longitude) {
				try {
					answer.await();
				} catch (InterruptedException e) {
				}
				return null;
			}
		});
		ActivityController<ContactPagerActivity> tab = Robolectric.buildActivity(ContactPagerActivity.class,
				new Intent().putExtra("start_page", 1)).setup();
		View page = tab.get().yellowPageFragment.getView();
		((TextView) page.findViewById(R.id.yp_search_main_search_bar_input)).setText("快递");
		page.findViewById(R.id.yp_search_main_search_bar_input_act_btn).performClick();
		tab.pause().stop().destroy();

		answer.countDown();
		for (int i = 0; i < 20; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void aClosedYellowPageTakesNoLaterFix() throws Exception {
		// the shared client is still locating, so the page's fix comes after it is closed
		Field clientField = LocationService.class.getDeclaredField("locationClient");
		clientField.setAccessible(true);
		((LocationClient) clientField.get(LocationService.getInstance())).start();
		ActivityController<ContactPagerActivity> tab = Robolectric.buildActivity(ContactPagerActivity.class,
				new Intent().putExtra("start_page", 1)).setup();
		Field placeField = YellowPageFragment.class.getDeclaredField("locationInfo");
		placeField.setAccessible(true);
		LocationInfo place = (LocationInfo) placeField.get(tab.get().yellowPageFragment);
		String city = place.getCity();
		tab.pause().stop().destroy();

		Address shanghai = new Address(Locale.CHINA);
		shanghai.setLocality("上海市");
		LocationService.getInstance().new BaiduLocationListener().onReceiveLocation(new BDLocation(31.2, 121.5, shanghai));
		assertEquals(city, place.getCity());
	}

	@Test
	public void anEditedContactIsSavedUnderItsNewName() {
		long zhang = Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY)
				.addContact("张三", "13800138000");
		ContactEditActivity editor = editRenamingTo(zhang, "张小三");
		((ViewGroup) editor.findViewById(R.id.action_bar_action_container)).getChildAt(0).performClick();

		assertTrue(editor.isFinishing());
		String saved = shadowOf(editor).getResultIntent().getStringExtra(ContactEditActivity.newContactIdExtra);
		ContactInfo2 contact = new ContactInfo2(editor, saved);
		assertEquals("张小三", contact.displayName);
		assertEquals(1, contact.phones.length());
		assertEquals(0, new ContactInfo2(editor, String.valueOf(zhang)).phones.length());
	}

	@Test
	public void anEditThePhoneRefusesToSaveKeepsTheContact() {
		long zhang = Robolectric.setupContentProvider(RefusingContactsProvider.class, ContactsContract.AUTHORITY)
				.addContact("张三", "13800138000");
		ContactEditActivity editor = editRenamingTo(zhang, "张小三");
		((ViewGroup) editor.findViewById(R.id.action_bar_action_container)).getChildAt(0).performClick();

		assertFalse(editor.isFinishing());
		ContactInfo2 kept = new ContactInfo2(editor, String.valueOf(zhang));
		assertEquals("张三", kept.displayName);
		assertEquals(1, kept.phones.length());
	}

	/** A contacts provider that refuses every batch of writes, as a full or locked store does. */
	public static class RefusingContactsProvider extends FakeContactsProvider {
		@Override
		public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
				throws OperationApplicationException {
			throw new OperationApplicationException("refused");
		}
	}

	@Test
	public void theCameraWritesTheContactsPhotoThroughTheAppsProvider() throws Exception {
		// the provider keeps the folders of the first test that asked it; this test's are its own
		Field kept = FileProvider.class.getDeclaredField("sCache");
		kept.setAccessible(true);
		((java.util.Map<?, ?>) kept.get(null)).clear();
		ContactEditActivity editor = Robolectric.buildActivity(ContactEditActivity.class).setup().get();
		editor.findViewById(R.id.view_avatar).performClick();
		Intent options = shadowOf(editor).getNextStartedActivityForResult().intent;
		shadowOf(editor).receiveResult(options, Activity.RESULT_OK, new Intent().putExtra("key_operator_result_name", "拍照"));

		Intent camera = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
	}

	@Test
	public void backAfterAnEditAsksBeforeDroppingIt() {
		long zhang = Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY)
				.addContact("张三", "13800138000");
		ContactEditActivity editor = editRenamingTo(zhang, "张小三");
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

		assertEquals(104, shadowOf(editor).getNextStartedActivityForResult().requestCode);
		assertFalse(editor.isFinishing());
	}

	/** Opens the editor on the given contact and types the new name. */
	private static ContactEditActivity editRenamingTo(long contactId, String name) {
		Intent edit = new Intent().putExtra(ContactEditActivity.contactIdExtra, String.valueOf(contactId));
		ContactEditActivity editor = Robolectric.buildActivity(ContactEditActivity.class, edit).setup().get();
		((ContactEditView) editor.findViewById(R.id.edit_contact_name)).setText(name);
		return editor;
	}
}
