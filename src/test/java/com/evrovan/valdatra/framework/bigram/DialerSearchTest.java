package com.evrovan.valdatra.framework.bigram;

import android.os.Looper;
import android.provider.ContactsContract;

import com.evrovan.valdatra.core.locator.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dialler's search session over the contacts, as the dial pad drives it: keypad
 * digits find a contact by the keys of its name's pinyin and by its number.
 */
@RunWith(RobolectricTestRunner.class)
public class DialerSearchTest {

	@Test
	public void keypadDigitsFindAContactByPinyinAndByNumber() throws Exception {
		FakeContactsProvider contacts = Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
		contacts.addContact(1, "张", "三", "13800138000");
		contacts.addContact(2, "李", "四", "13912345678");
		final List<SearchResult> results = new ArrayList<SearchResult>();
		CallLogSearchSession session = new CallLogSearchSession(new SearchResultListener() {
			@Override
			public void onResult(SearchResult result) {
				results.add(result);
			}
		}, ServiceLocator.getInstance().getService(SearchIndexProvider.class));

		assertEquals("[张三]", names(search(session, results, "94")));
		assertEquals("[李四]", names(search(session, results, "54")));
		assertTrue(names(search(session, results, "1380")).contains("张三"));
		session.quit2();
	}

	private static SearchResult search(SearchDispatcher session, List<SearchResult> results, String digits)
			throws InterruptedException {
		results.clear();
		session.sendQuery(digits);
		for (int i = 0; i < 200 && results.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		return results.get(results.size() - 1);
	}

	private static String names(SearchResult result) {
		List<String> names = new ArrayList<String>();
		for (Object item : result.getItems()) {
			String name = ((SearchHit) item).getContact().getName();
			if (!names.contains(name)) {
				names.add(name);
			}
		}
		return names.toString();
	}
}
