package com.evrovan.valdatra.app.appupdate;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.text.format.DateUtils;
import android.content.Intent;
import android.os.Looper;

import com.evrovan.valdatra.app.mark.main.MarkActivity;
import com.evrovan.valdatra.app.settingnewstyle.AboutActivity;
import com.evrovan.valdatra.app.settingnewstyle.AppUpdateConfirmDialog;
import com.evrovan.valdatra.app.startup.RequestRegistry;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.storage.KeyValueStore;
import com.evrovan.valdatra.core.util.codec.HashUtil;
import com.evrovan.valdatra.framework.download.UpdateXmlReader;
import com.evrovan.valdatra.framework.network.AppInfo;
import com.evrovan.valdatra.framework.network.NetworkMonitor;
import com.sg.valdatra.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import server.ReplacementServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

	private static final byte[] APK = "the bytes of the new build".getBytes();

	/** The server's release of version 9.9, whose package is APK under /files/valdatra.apk. */
	private static ReplacementServer release(String md5) throws Exception {
		ReplacementServer server = ReplacementServer.start();
		server.put("shell.file:/files/valdatra.apk", APK);
		server.put("shell.update", new JSONObject().put("currentVision", "9.9").put("bytesize", APK.length)
				.put("Uri", System.getProperty("valdatra.server") + "/files/valdatra.apk").put("md5", md5)
				.put("title", "新版本").put("UpdateTime", "1500000000").put("Size", "2048")
				.put("info", "修复问题").toString());
		return server;
	}

	/** Runs the main looper until check answers something other than null, while requests run. */
	private static <T> T await(java.util.concurrent.Callable<T> check) throws Exception {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T found = check.call();
			if (found != null) {
				return found;
			}
			Thread.sleep(20);
		}
		return null;
	}

	/** Taps the About screen's update row and confirms the update in the dialog it opens. */
	private static void checkAndConfirm(final AboutActivity about) throws Exception {
		about.findViewById(R.id.btn_check_app_update).performClick();
		ShadowActivity.IntentForResult confirm = await(new java.util.concurrent.Callable<ShadowActivity.IntentForResult>() {
			public ShadowActivity.IntentForResult call() {
				return shadowOf(about).getNextStartedActivityForResult();
			}
		});
		assertEquals(AppUpdateConfirmDialog.class.getName(), confirm.intent.getComponent().getClassName());
		assertEquals("9.9", confirm.intent.getStringExtra(AppUpdateConfirmDialog.EXTRA_VERSION));
		AppUpdateConfirmDialog dialog = Robolectric.buildActivity(AppUpdateConfirmDialog.class, confirm.intent)
				.setup().get();
		dialog.findViewById(R.id.confirm_dilog_ok).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertTrue(dialog.isFinishing());
		shadowOf(about).receiveResult(confirm.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
	}

	/** The next package install the app asked for, among the screens it started. */
	private static Intent nextInstall() {
		Application app = RuntimeEnvironment.getApplication();
		for (Intent started = shadowOf(app).getNextStartedActivity(); started != null;
				started = shadowOf(app).getNextStartedActivity()) {
			if (Intent.ACTION_VIEW.equals(started.getAction())) {
				return started;
			}
		}
		return null;
	}

	/** The screen of that class among those the activity started, or null. */
	private static Intent startedBy(Activity activity, Class<?> screen) {
		for (Intent started = shadowOf(activity).getNextStartedActivity(); started != null;
				started = shadowOf(activity).getNextStartedActivity()) {
			if (started.getComponent() != null && started.getComponent().getClassName().equals(screen.getName())) {
				return started;
			}
		}
		return null;
	}

	@After
	public void forget() throws Exception {
		// The update manager is one for the process: the next test starts when this one's update ends.
		await(new java.util.concurrent.Callable<Object>() {
			public Object call() {
				return AppUpdateManager.getInst().isRunning() ? null : "";
			}
		});
		ReplacementServer.start().clearData();
		forgetProviderFolders();
	}

	/**
	 * FileProvider keeps, for the whole process, the folders of the first test that asked it for an address;
	 * each test has folders of its own, so every test that goes through the app's provider starts and ends
	 * with none kept.
	 */
	@Before
	public void forgetProviderFolders() throws Exception {
		java.lang.reflect.Field kept = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
		kept.setAccessible(true);
		((java.util.Map<?, ?>) kept.get(null)).clear();
	}

	@Test
	public void aManualCheckDownloadsTheNewVersionAndOpensItsInstall() throws Exception {
		release(HashUtil.md5OfStream(new ByteArrayInputStream(APK)));
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		checkAndConfirm(about);

		Intent install = await(new java.util.concurrent.Callable<Intent>() {
			public Intent call() {
				return nextInstall();
			}
		});
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(APK, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void aNetworkChangeDaysAfterTheFirstStartFetchesTheUpdateAndOffersItsInstall() throws Exception {
		release(HashUtil.md5OfStream(new ByteArrayInputStream(APK)));
		Application app = RuntimeEnvironment.getApplication();
		long now = System.currentTimeMillis();
		SharedPrefs.getInstance().putLong(AppUpdateConstants.KEY_APP_FIRST_START_TIME, now - 4 * DateUtils.DAY_IN_MILLIS);
		// The app has run on this build before (a first start on a build waits a day), last checked a day ago.
		ServiceLocator.getInstance().getService(KeyValueStore.class).putInt("updater_app_update_build",
				app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
		SharedPrefs.getInstance().putLong("last_app_update_time", now - 25 * DateUtils.HOUR_IN_MILLIS);
		// The detect service listens to the network as the Application is to join it (asked of its owner).
		ServiceLocator.getInstance().getService(NetworkMonitor.class)
				.addListener(new AutoUpdateDetectService(UpdateXmlReader.getItem("app_update")));

		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		final ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		Notification offer = await(new java.util.concurrent.Callable<Notification>() {
			public Notification call() {
				return notifications.getAllNotifications().isEmpty() ? null : notifications.getAllNotifications().get(0);
			}
		});
		assertEquals("新版本", shadowOf(offer).getContentTitle().toString());
		Intent install = shadowOf(offer.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertArrayEquals(APK, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void aDownloadThatFailsItsChecksumIsNotInstalled() throws Exception {
		release("0123456789abcdef0123456789abcdef");
		final AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		checkAndConfirm(about);

		await(new java.util.concurrent.Callable<Object>() {
			public Object call() {
				String row = ((android.widget.TextView) about.findViewById(R.id.check_update_tv_left)).getText().toString();
				return row.equals(about.getString(R.string.msg_upgrade_app_download_fail)) ? row : null;
			}
		});
		assertEquals(about.getString(R.string.msg_upgrade_app_download_fail),
				((android.widget.TextView) about.findViewById(R.id.check_update_tv_left)).getText().toString());
		assertNull(nextInstall());
	}

	@Test
	public void theSameVersionIsReportedAsLatest() throws Exception {
		ReplacementServer server = release("");
		server.put("shell.update", new JSONObject(server.data("shell.update").toString())
				.put("currentVision", com.evrovan.valdatra.core.locator.ServiceLocator.getInstance().getDeviceInfo().getVersion()).toString());
		final AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.btn_check_app_update).performClick();
		await(new java.util.concurrent.Callable<String>() {
			public String call() {
				return ShadowToast.getTextOfLatestToast();
			}
		});
		assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(about).getNextStartedActivityForResult());
	}

	@Test
	public void aReleaseTheServerMarksForcedOpensTheForcedUpdateScreenUntilAnAnswerNoLongerDoes() throws Exception {
		ReplacementServer server = release(HashUtil.md5OfStream(new ByteArrayInputStream(APK)));
		server.put("shell.update", new JSONObject(server.data("shell.update").toString()).put("force", 1)
				.put("info", "修复来电显示$$新增拦截").toString());
		AppInfo check = RequestRegistry.getInstance().getItem(RequestRegistry.appUpdate).getUrl();
		new AppCheck(check, AppUpdateType.NORMAL_SEVEN).check();

		// The mark screen opened from the mark pop-up checks for a forced update.
		Intent fromPopup = new Intent(RuntimeEnvironment.getApplication(), MarkActivity.class)
				.putExtra("FROM_MINI_ACTIVITY", true);
		Intent forced = startedBy(Robolectric.buildActivity(MarkActivity.class, fromPopup).setup().get(),
				ForceUpdateActivity.class);
		assertEquals(ForceUpdateActivity.class.getName(), forced.getComponent().getClassName());
		ForceUpdateActivity screen = Robolectric.buildActivity(ForceUpdateActivity.class, forced).setup().get();
		android.view.ViewGroup lines = (android.view.ViewGroup) screen.findViewById(R.id.force_update_message_parent);
		assertEquals(2, lines.getChildCount());
		assertEquals("新增拦截", ((android.widget.TextView) lines.getChildAt(1)).getText().toString());

		server.put("shell.update", new JSONObject(server.data("shell.update").toString()).put("force", 0).toString());
		new AppCheck(check, AppUpdateType.NORMAL_SEVEN).check();
		assertNull(startedBy(Robolectric.buildActivity(MarkActivity.class, fromPopup).setup().get(), ForceUpdateActivity.class));
	}

	@Test
	public void theDownloadedUpdatesNotificationHandsTheInstallerAContentAddress() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File apk = new File(android.os.Environment.getExternalStorageDirectory(), "CallerApp.apk");
		apk.getParentFile().mkdirs();
		Files.write(apk.toPath(), APK);
		com.evrovan.valdatra.app.appupdate.thirdparty.FileDownloadUtils.showInstallNotify(app, "来电助手", apk.getAbsolutePath());

		Notification offer = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		Intent install = shadowOf(offer.contentIntent).getSavedIntent();
		assertEquals("content", install.getData().getScheme());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		java.io.InputStream in = app.getContentResolver().openInputStream(install.getData());
		java.io.ByteArrayOutputStream got = new java.io.ByteArrayOutputStream();
		for (int b = in.read(); b >= 0; b = in.read()) {
			got.write(b);
		}
		in.close();
		assertArrayEquals(APK, got.toByteArray());
	}
}
