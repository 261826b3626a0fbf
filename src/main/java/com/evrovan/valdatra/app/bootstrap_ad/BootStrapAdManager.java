package com.evrovan.valdatra.app.bootstrap_ad;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.evrovan.valdatra.app.bootstrap_ad.QiDianResultBean.DataBean.GroupsBean.AdsBean;
import com.evrovan.valdatra.app.bootstrap_ad.banner.AdType;
import com.evrovan.valdatra.app.bootstrap_ad.banner.BannerAdManager;
import com.evrovan.valdatra.app.util.DebugLog;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.core.database.DatabaseProvider;
import com.evrovan.valdatra.core.http.HttpService;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.codec.HashUtil;

import org.apache.http.HttpResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * The boot ad: which stored ad may show now, and the loading of the boot and banner ads from the ad
 * server. A boot ad shows between its start and end time, once its image is on disk, at most ShowTimes
 * times (0: no limit) and at least ShowInterval seconds after it last showed.
 */
public final class BootStrapAdManager {
	private static BootStrapAdManager instance;

	private BootStrapAdDao dao;
	private DatabaseProvider daoDatabase;
	private BootStrapAdBean readyAd;

	public static synchronized BootStrapAdManager getInstance() {
		if (instance == null) {
			instance = new BootStrapAdManager();
		}
		return instance;
	}

	private BootStrapAdManager() {
	}

	/** On the database the locator holds now (a new Application has its own). */
	private synchronized BootStrapAdDao dao() {
		DatabaseProvider database = ServiceLocator.getInstance().getService(DatabaseProvider.class);
		if (dao == null || database != daoDatabase) {
			dao = new BootStrapAdDao(database);
			daoDatabase = database;
		}
		return dao;
	}

	/** Looks for a boot ad that may show now; {@link #getReadyAd()} then holds it. */
	public boolean isAdReadyToShow() {
		readyAd = findShowableAd(System.currentTimeMillis());
		return readyAd != null;
	}

	public BootStrapAdBean getReadyAd() {
		return readyAd;
	}

	private BootStrapAdBean findShowableAd(long now) {
		String time = String.valueOf(now);
		Cursor cursor = dao().queryAds("starttime <= ? AND endtime >= ?", new String[] { time, time }, "starttime");
		if (cursor == null) {
			return null;
		}
		try {
			while (cursor.moveToNext()) {
				BootStrapAdBean ad = read(cursor);
				int shown = cursor.getInt(cursor.getColumnIndex("showedtimes"));
				boolean imageReady = !TextUtils.isEmpty(ad.ImgPath) && new File(ad.ImgPath).exists();
				boolean timesLeft = ad.ShowTimes <= 0 || shown < ad.ShowTimes;
				boolean intervalPassed = now - ad.LastShowTime >= ad.ShowInterval * 1000L;
				if (imageReady && timesLeft && intervalPassed) {
					return ad;
				}
			}
			return null;
		} finally {
			cursor.close();
		}
	}

	private static BootStrapAdBean read(Cursor c) {
		BootStrapAdBean ad = new BootStrapAdBean();
		ad.AdId = c.getLong(c.getColumnIndex("adid"));
		ad.AdType = c.getString(c.getColumnIndex("adtype"));
		ad.AdUrl = c.getString(c.getColumnIndex("adurl"));
		ad.AdShowUrl = c.getString(c.getColumnIndex("adshowurl"));
		ad.AdShowType = c.getString(c.getColumnIndex("adshowtype"));
		ad.AdTitle = c.getString(c.getColumnIndex("adtitle"));
		ad.ShowDuration = c.getInt(c.getColumnIndex("showduration"));
		ad.ShowTimes = c.getInt(c.getColumnIndex("showtimes"));
		ad.ShowInterval = c.getInt(c.getColumnIndex("showinterval"));
		ad.StartTime = c.getLong(c.getColumnIndex("starttime"));
		ad.EndTime = c.getLong(c.getColumnIndex("endtime"));
		ad.ImgPath = c.getString(c.getColumnIndex("imgpath"));
		ad.LastShowTime = c.getLong(c.getColumnIndex("lastshowtime"));
		ad.AdShownMode = c.getString(c.getColumnIndex("adshownmode"));
		ad.clickTracks = c.getString(c.getColumnIndex("clicktracks"));
		ad.impTracks = c.getString(c.getColumnIndex("imptracks"));
		return ad;
	}

	/** Counts one showing of {@code ad}. */
	public void onAdShown(BootStrapAdBean ad) {
		Cursor cursor = dao().queryAds("adid = ?", new String[] { String.valueOf(ad.AdId) }, null);
		int shown = 0;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				shown = cursor.getInt(cursor.getColumnIndex("showedtimes"));
			}
			cursor.close();
		}
		ContentValues values = new ContentValues();
		values.put("lastshowtime", System.currentTimeMillis());
		values.put("showedtimes", shown + 1);
		dao().updateAds(values, "adid = ?", new String[] { String.valueOf(ad.AdId) });
	}

	/** Loads the banner ads and the boot ads (with their images) from the ad server, off the main thread. */
	public void preloadBanners() {
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				BannerAdManager.loadAds(AdType.LIST);
				BannerAdManager.loadAds(AdType.DETAIL);
				loadBootAds();
			}
		});
	}

	void loadBootAds() {
		QiDianAdManager qidian = QiDianAdManager.getInstance();
		List<AdsBean> ads = qidian.filterChangedAds(qidian.requestAds(AdType.SPLASH));
		if (ads == null) {
			return;
		}
		Gson gson = new Gson();
		List<BootStrapAdBean> beans = new ArrayList<BootStrapAdBean>();
		for (AdsBean ad : ads) {
			BootStrapAdBean bean = new BootStrapAdBean();
			bean.AdId = ad.id;
			bean.AdType = AdType.SPLASH.name();
			bean.AdUrl = ad.link;
			bean.AdShowUrl = ad.imgs.get(0).url;
			bean.AdShowType = "img";
			bean.AdTitle = ad.title;
			bean.ShowDuration = ad.duration;
			bean.StartTime = ad.startTime;
			bean.EndTime = ad.endTime;
			bean.clickTracks = ad.clickTrackUrls == null ? null : gson.toJson(ad.clickTrackUrls);
			bean.impTracks = ad.impTrackUrls == null ? null : gson.toJson(ad.impTrackUrls);
			bean.isDownloadAd = ad.downloadAd;
			bean.ImgPath = download(bean.AdShowUrl);
			if (bean.ImgPath != null) {
				beans.add(bean);
			}
		}
		dao().saveAds(beans);
	}

	/** Fetches an ad image into the app's data folder; null when it can't. */
	private static String download(String url) {
		File dir = new File(ServiceLocator.getInstance().getDataDir(), "bootad");
		File file = new File(dir, HashUtil.md5(url.getBytes()));
		if (file.exists()) {
			return file.getAbsolutePath();
		}
		dir.mkdirs();
		try {
			HttpResponse response = ServiceLocator.getInstance().getService(HttpService.class)
					.execute(URI.create(url));
			if (response.getStatusLine().getStatusCode() != 200) {
				return null;
			}
			InputStream in = response.getEntity().getContent();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
			return file.getAbsolutePath();
		} catch (IOException | IllegalArgumentException e) {
			DebugLog.log(QiDianAdManager.pageName, "boot ad image " + url + " failed: " + e);
			file.delete();
			return null;
		}
	}

	/** Drops the boot ad found for this start ({@code from} names who lets it go). */
	public void release(String from) {
		readyAd = null;
	}
}
