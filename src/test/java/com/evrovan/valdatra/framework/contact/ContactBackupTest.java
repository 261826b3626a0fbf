package com.evrovan.valdatra.framework.contact;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.TextView;

import com.evrovan.valdatra.app.achievement.ScoreActivity;
import com.evrovan.valdatra.app.contacts.backup.ContactBackupActivity;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.bigram.FakeContactsProvider;
import com.evrovan.valdatra.framework.passport.PassportManager;
import com.evrovan.valdatra.framework.passport.PassportService2;
import com.evrovan.valdatra.framework.phonefilter.BlacklistEntry;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterApi;
import com.sg.valdatra.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Contact backup: the contacts go up to the server as a ContactBook, the backup's count and
 * time come back, and the backup fetched again is compared with the contacts on the phone. Cloud
 * sync: the "My" tab's backup sends the black list to the server and shows its time; signed in
 * anew, a sync brings the list back.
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

	@Test
	public void aFetchAnsweredWithAnErrorGivesNoBackup() throws Exception {
		ReplacementServer.get().clearData();
		final List<Object> answers = new ArrayList<Object>();
		((ContactSync) ServiceLocator.getInstance().getService(FeedLoader.class)).fetchBackup(new FeedLoader.BlockCallback() {
			@Override
			public void onBlock(ContactProtos.ContactBook book) {
				answers.add(String.valueOf(book));
			}
		});
		assertEquals("null", await(answers));
	}

	/** With no backup on the server, the restore's fetch dialog shows the failure instead of waiting. */
	@Test
	public void aRestoreWithNoBackupShowsTheFailure() throws Exception {
		ReplacementServer.get().clearData();
		Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
		signIn(ServiceLocator.getInstance().getService(PassportService2.class));
		ContactBackupActivity screen = Robolectric.buildActivity(ContactBackupActivity.class).setup().get();
		for (int i = 0; i < 200 && screen.findViewById(R.id.download_button) == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		screen.findViewById(R.id.download_button).performClick();
		TextView info = ShadowDialog.getLatestDialog().findViewById(com.evrovan.R.id.info);
		for (int i = 0; i < 200 && info.getText().toString().startsWith("正在"); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertEquals("获取远程备份失败, 请检查网络再试", info.getText().toString());
	}

	/** A backed-up contact in a group the backup doesn't list is restored without it. */
	@Test
	public void aContactInAGroupTheBackupDoesNotListIsRestored() throws Exception {
		Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
		FeedLoader.FeedSnapshot snapshot = new FeedLoader.FeedSnapshot();
		snapshot.entriesById = new HashMap<Long, ContactProtos.AccountInfo>();
		snapshot.topItems = Collections.singletonList(ContactProtos.Contact.newBuilder().addGroupIds(7L).build());
		snapshot.newItems = Collections.emptyList();
		snapshot.blocks = Collections.emptyList();
		final List<Object> answers = new ArrayList<Object>();
		ServiceLocator.getInstance().getService(FeedLoader.class).runAction(ServiceLocator.getInstance().getContext(),
				snapshot, new FeedLoader.FeedAction() {
					@Override
					public void run() {
						answers.add("restored");
					}
				});
		assertEquals("restored", await(answers));
	}

	@Test
	public void theBlackListIsBackedUpFromTheMyTabAndRestoredAtTheNextSignIn() throws Exception {
		ReplacementServer.get().clearData();
		ServiceLocator locator = ServiceLocator.getInstance();
		PassportService2 account = locator.getService(PassportService2.class);
		signIn(account);
		PhoneFilterApi blackList = locator.getService(PhoneFilterApi.class);
		blackList.save(new BlacklistEntry("13512345678", "", "", 3, 1L, "number"));

		ScoreActivity my = Robolectric.buildActivity(ScoreActivity.class,
				new Intent(locator.getContext(), ScoreActivity.class)).setup().get();
		TextView row = (TextView) my.findViewById(R.id.main_tab_my_backup_and_syn)
				.findViewById(R.id.main_tab_scoreitem_tv_subtitle);
		my.startBackUpLoad(false);
		for (int i = 0; i < 200 && !row.getText().toString().startsWith("上次同步时间"); i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(25);
		}
		assertTrue(row.getText().toString(), row.getText().toString().startsWith("上次同步时间"));
		assertTrue(account.getSessionToken(), locator.getService(
				com.evrovan.valdatra.framework.cronus.service.IDataSyncManager.class).getLastBackUpTime() > 0);

		// A new sign-in (as on another phone) starts from an empty list; the sync restores it.
		signIn(account);
		assertNull(blackList.find("13512345678"));
		my.startBackUpLoad(false);
		for (int i = 0; i < 200 && blackList.find("13512345678") == null; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(25);
		}
		assertNotNull(blackList.find("13512345678"));
	}

	private static void signIn(PassportService2 account) {
		account.login(null, new PassportManager.LoginListener() {
			public void onLoginSuccess(String userId) {
			}

			public void onError(String error) {
			}

			public void onComplete(boolean success) {
			}
		});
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
