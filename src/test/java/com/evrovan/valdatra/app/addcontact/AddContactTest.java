package com.evrovan.valdatra.app.addcontact;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.widget.EditText;

import com.sg.valdatra.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A number is saved as a new contact through ContactActivityLauncher and AddContactActivity. */
@RunWith(RobolectricTestRunner.class)
public class AddContactTest {
	private FakeContactsProvider contacts;

	@Before
	public void setUp() {
		contacts = Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
	}

	private AddContactActivity open(String number, String name) {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		ContactActivityLauncher.getInstance().startAddContact(caller, number, name);
		Intent started = shadowOf(caller).getNextStartedActivity();
		return Robolectric.buildActivity(AddContactActivity.class, started).setup().get();
	}

	@Test
	public void theNamedNumberIsSavedAsANewContact() {
		AddContactActivity screen = open("13800138000", "张三");
		assertEquals("张三", ((EditText) screen.findViewById(R.id.edit)).getText().toString());

		screen.findViewById(R.id.btn_ok).performClick();

		Cursor rows = contacts.query(ContactsContract.Data.CONTENT_URI, null, "mimetype = ?",
				new String[] { ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE }, null);
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		assertEquals("13800138000", rows.getString(rows.getColumnIndex("data1")));
		assertEquals("张三", rows.getString(rows.getColumnIndex("display_name")));
		assertEquals(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, rows.getInt(rows.getColumnIndex("data2")));
		rows.close();
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void anEmptyNameSavesNothingAndKeepsTheScreen() {
		AddContactActivity screen = open("13800138000", "");
		((EditText) screen.findViewById(R.id.edit)).setText("   ");

		screen.findViewById(R.id.btn_ok).performClick();

		Cursor rows = contacts.query(ContactsContract.Data.CONTENT_URI, null, null, null, null);
		assertEquals(0, rows.getCount());
		rows.close();
		assertEquals("联系人不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void aContactWithoutTheNumberGetsNothingAndNoSuccessToast() {
		contacts.addContact("张三", "138-0013-8000");
		AddContactActivity screen = open("13900139000", "");

		// the hint offered 张三's number in another form; no row of 张三 ends with it
		screen.onOk("张三:13800138000");

		Cursor rows = contacts.query(ContactsContract.Data.CONTENT_URI, null, "data1 = ?",
				new String[] { "13900139000" }, null);
		assertEquals(0, rows.getCount());
		rows.close();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
	}
}
