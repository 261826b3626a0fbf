package com.evrovan.valdatra.app.bootstrap_ad;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evrovan.valdatra.app.bootstrap_ad.QiDianResultBean.DataBean.GroupsBean;
import com.evrovan.valdatra.app.bootstrap_ad.QiDianResultBean.DataBean.GroupsBean.AdsBean;
import com.evrovan.valdatra.app.bootstrap_ad.banner.AdType;
import com.evrovan.valdatra.app.bootstrap_ad.banner.BannerAds;
import com.evrovan.valdatra.app.startup.RequestRegistry;
import com.evrovan.valdatra.app.util.DebugLog;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.core.http.HttpService;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.codec.HttpCallback;
import com.evrovan.valdatra.framework.network.AppInfo;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/** Asks the ad server for the ads of a slot and reports what happens to them. */
public final class QiDianAdManager {
	public static final String pageName = "QiDianAd";

	private static final QiDianAdManager instance = new QiDianAdManager();

	public static QiDianAdManager getInstance() {
		return instance;
	}

	private QiDianAdManager() {
	}

	/** The ads of slot {@code adType}; null when the server can't be reached or answers no JSON. Blocks. */
	public QiDianResultBean requestAds(AdType adType) {
		try {
			AppInfo info = RequestRegistry.getInstance().getItem(RequestRegistry.qidianAd).getUrl();
			URI uri = new URI(info.getScheme(), info.getHost(), info.getPath(),
					"type=" + adType.name().toLowerCase(), null);
			HttpService http = ServiceLocator.getInstance().getService(HttpService.class);
			String json = http.fetchString(uri, new HttpCallback());
			return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, QiDianResultBean.class);
		} catch (IOException | URISyntaxException | JsonSyntaxException e) {
			DebugLog.log(pageName, "requestAds " + adType + " failed: " + e);
			return null;
		}
	}

	/** The ads of every group that have an image, in order; null for no answer. */
	public List<AdsBean> filterChangedAds(QiDianResultBean result) {
		if (result == null || result.data == null || result.data.groups == null) {
			return null;
		}
		List<AdsBean> ads = new ArrayList<AdsBean>();
		for (GroupsBean group : result.data.groups) {
			if (group == null || group.ads == null) {
				continue;
			}
			for (AdsBean ad : group.ads) {
				if (ad != null && ad.imgs != null && !ad.imgs.isEmpty()) {
					ads.add(ad);
				}
			}
		}
		return ads;
	}

	/** Counts an event of ad {@code adId} under {@code key}. */
	public void sendPingBack(long adId, String key) {
		PingbackService.getInst().addPingBackContent(key, String.valueOf(adId), false);
	}

	/** Calls an impression or click tracking link of an ad. */
	public void reportClick(String trackUrl) {
		BannerAds.Pingback.pingUrl(trackUrl);
	}
}
