package com.evrovan.valdatra.framework.contact;

import android.content.Context;
import android.os.Looper;
import android.provider.ContactsContract;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.bigram.FakeContactsProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 26, contact backup: the contacts go up to the server as a ContactBook, the backup's count and
 * time come back, and the backup fetched again is compared with the contacts on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactBackupTest {

	@BeforeClass
	public static void serve() {
		ReplacementServer.start();
	}

	@Test
	public void contactsAreBackedUpCountedAndComparedWithThePhone() throws Exception {
		ReplacementServer.get().clearData();
		FakeContactsProvider contacts = Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
		contacts.addContact(1, "张", "三", "13800138000");
		contacts.addContact(2, "李", "四", "13912345678");
		Context context = ServiceLocator.getInstance().getContext();
		FeedLoader backup = ServiceLocator.getInstance().getService(FeedLoader.class);
		final List<Object> answers = new ArrayList<Object>();

		backup.loadItem(context, new FeedLoader.ItemCallback() {
			@Override
			public void onItem(FeedLoader.RelativeTime time, boolean isToday) {
				answers.add(time.typeCode);
			}
		}, false);
		assertEquals(0, await(answers));

		backup.loadBytes(context, new FeedLoader.BytesCallback() {
			@Override
			public void onBytes(int action, byte[] data) {
				answers.add(action);
			}
		});
		assertEquals(200, await(answers));

		backup.loadItem(context, new FeedLoader.ItemCallback() {
			@Override
			public void onItem(FeedLoader.RelativeTime time, boolean isToday) {
				answers.add(isToday ? "error" : time.typeCode + " " + time.describe());
			}
		}, false);
		assertEquals("2 刚刚", await(answers));

		contacts.addContact(3, "王", "五", "13700137000");
		backup.loadSnapshot(context, new FeedLoader.SnapshotCallback() {
			@Override
			public void onSnapshot(FeedLoader.FeedSnapshot snapshot) {
				answers.add(snapshot);
			}
		});
		FeedLoader.FeedSnapshot snapshot = (FeedLoader.FeedSnapshot) await(answers);
		assertEquals(1, snapshot.newCount());
		assertEquals(0, snapshot.topCount());
		assertEquals(0, snapshot.blockCount());
		assertFalse(snapshot.isEmpty());
	}

	private static Object await(List<Object> answers) throws InterruptedException {
		for (int i = 0; i < 200 && answers.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue("no answer", !answers.isEmpty());
		return answers.remove(0);
	}
}
