package com.evrovan.valdatra.app.bootstrap_ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.evrovan.valdatra.app.bootstrap_ad.banner.AdType;
import com.evrovan.valdatra.app.bootstrap_ad.banner.BannerAdManager;
import com.evrovan.valdatra.app.bootstrap_ad.banner.H5AdActivity;
import com.sg.valdatra.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.ReplacementServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BootAdTest {

	private static final byte[] IMAGE = { 1, 2, 3, 4, 5 };

	private static String ad(ReplacementServer server, long id, String image, String link, long end) throws Exception {
		long now = System.currentTimeMillis();
		return new JSONObject().put("id", id).put("title", "ad " + id).put("duration", 3)
				.put("startTime", now - 60000).put("endTime", end)
				.put("imgs", new JSONArray().put(new JSONObject().put("url", server.baseUrl() + image)))
				.put("link", link).put("downloadAd", 0).toString();
	}

	private static void serve(ReplacementServer server, List<String> splash, List<String> list) {
		Map<String, List<String>> ads = new HashMap<String, List<String>>();
		ads.put("splash", splash);
		ads.put("list", list);
		server.put("shell.ads", ads);
	}

	/** Waits for the background load (banner ads, then boot ads with their images) to leave a boot ad ready. */
	private static boolean awaitReady(BootStrapAdManager manager) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			if (manager.isAdReadyToShow()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	@After
	public void forget() {
		ReplacementServer.start().clearData();
		BannerAdManager.reset();
	}

	@Test
	public void theAdServersBootAdIsKeptWithItsImageAndItsBannerOpensTheAdPage() throws Exception {
		ReplacementServer server = ReplacementServer.start();
		long end = System.currentTimeMillis() + 3600000;
		server.put("shell.file:/files/boot.png", IMAGE);
		serve(server, Arrays.asList(ad(server, 7, "/files/boot.png", "http://ads.example/boot", end)),
				Arrays.asList(ad(server, 8, "/files/list.png", "http://ads.example/list", end)));

		BootStrapAdManager manager = BootStrapAdManager.getInstance();
		manager.preloadBanners();

		assertTrue(awaitReady(manager));
		BootStrapAdBean ready = manager.getReadyAd();
		assertEquals("http://ads.example/boot", ready.AdUrl);
		assertArrayEquals(IMAGE, java.nio.file.Files.readAllBytes(new File(ready.ImgPath).toPath()));
		assertEquals(server.baseUrl() + "/files/list.png", BannerAdManager.getAdBean(AdType.LIST).getImgUrl());

		// The list banner covers the screen; tapping its image opens the ad's page.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BannerAdManager.showBanner(activity, AdType.LIST);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		View banner = content.getChildAt(content.getChildCount() - 1);
		banner.findViewById(R.id.adImg).performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(H5AdActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://ads.example/list", opened.getStringExtra(BannerAdManager.getLoadingUrl()));

		// Closed once, the list banner does not come back.
		banner.findViewById(R.id.close_ad).performClick();
		int children = content.getChildCount();
		BannerAdManager.showBanner(activity, AdType.LIST);
		assertEquals(children, content.getChildCount());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void endedAdsAndAdsWithoutTheirImageAreNotShown() throws Exception {
		ReplacementServer server = ReplacementServer.start();
		long past = System.currentTimeMillis() - 1000;
		long end = System.currentTimeMillis() + 3600000;
		serve(server, Arrays.asList(ad(server, 9, "/files/old.png", "http://ads.example/old", past),
				ad(server, 10, "/files/missing.png", "http://ads.example/missing", end)),
				Arrays.<String>asList());
		server.put("shell.file:/files/old.png", IMAGE);

		BootStrapAdManager.getInstance().loadBootAds();

		assertFalse(BootStrapAdManager.getInstance().isAdReadyToShow());
		assertNull(BootStrapAdManager.getInstance().getReadyAd());
	}
}
