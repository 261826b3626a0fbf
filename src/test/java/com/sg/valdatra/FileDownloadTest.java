package com.sg.valdatra;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.evrovan.valdatra.app.bootstrap_ad.BootStrapAdManager;
import com.evrovan.valdatra.app.bootstrap_ad.banner.AdType;
import com.evrovan.valdatra.app.bootstrap_ad.banner.BannerAdManager;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.ReplacementServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The Application sets FileDownloader up: a download banner's APK comes from the server and goes to the installer. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadTest {

	@After
	public void forget() {
		ReplacementServer.start().clearData();
		BannerAdManager.reset();
	}

	@Test
	public void theDownloadBannersApkIsFetchedAndHandedToTheInstaller() throws Exception {
		ReplacementServer server = ReplacementServer.start();
		byte[] apk = new byte[5000];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) i;
		}
		server.put("shell.file:/files/app.apk", apk);
		long now = System.currentTimeMillis();
		String ad = new JSONObject().put("id", 8).put("title", "ad").put("duration", 3)
				.put("startTime", now - 60000).put("endTime", now + 3600000)
				.put("imgs", new JSONArray().put(new JSONObject().put("url", server.baseUrl() + "/files/list.png")))
				.put("link", server.baseUrl() + "/files/app.apk").put("downloadAd", 1)
				.put("clickTrackUrls", new JSONArray()).put("impTrackUrls", new JSONArray()).toString();
		Map<String, List<String>> ads = new HashMap<String, List<String>>();
		ads.put("splash", Arrays.<String>asList());
		ads.put("list", Arrays.asList(ad));
		server.put("shell.ads", ads);
		BootStrapAdManager.getInstance().preloadBanners();
		for (int i = 0; i < 300 && TextUtils.isEmpty(BannerAdManager.getAdBean(AdType.LIST).getDestUrl()); i++) {
			Thread.sleep(20);
		}

		Application app = RuntimeEnvironment.getApplication();
		assertSame(app, FileDownloadHelper.getAppContext());
		// What a phone gives and Robolectric does not: the download service's binder (creating the service holds
		// the context too, hence the check above), public folders under the external storage, a package installer.
		Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
				Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get().onBind(bind));
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		ComponentName installer = new ComponentName("com.android.packageinstaller", "InstallStart");
		IntentFilter apks = new IntentFilter(Intent.ACTION_VIEW);
		apks.addCategory(Intent.CATEGORY_DEFAULT);
		apks.addDataScheme("content");
		apks.addDataType("application/vnd.android.package-archive");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, apks);

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BannerAdManager.showBanner(activity, AdType.LIST);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		content.getChildAt(content.getChildCount() - 1).findViewById(R.id.adImg).performClick();
		Intent install = null;
		for (int i = 0; i < 300 && install == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			install = shadowOf(app).getNextStartedActivity();
			Thread.sleep(20);
		}

		assertEquals("application/vnd.android.package-archive", install.getType());
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		InputStream in = app.getContentResolver().openInputStream(install.getData());
		for (int b = in.read(); b >= 0; b = in.read()) {
			got.write(b);
		}
		in.close();
		assertArrayEquals(apk, got.toByteArray());
	}
}
