package com.evrovan.valdatra.app.startup;

import com.evrovan.valdatra.framework.location.LocationProvider;
import com.evrovan.valdatra.framework.network.AppInfo;

import java.net.URI;

/**
 * The app's server requests by name. Each one is the path "/name" on the app's server: the base URL in
 * the setting (system property) {@link #SERVER_SETTING} while it is set, else {@link #DEFAULT_HOST}.
 */
public final class RequestRegistry {
	public static final String SERVER_SETTING = "valdatra.server";
	public static final String DEFAULT_HOST = "service.example";

	public static final String appUpdate = "appUpdate";
	public static final String updatePingback = "updatePingback";
	public static final String pingback = "pingback";
	public static final String feed = "feed";
	public static final String compensate = "compensate";
	public static final String achievement = "achievement";
	public static final String pushBlack = "pushBlack";
	public static final String uploadPhoto = "uploadPhoto";
	public static final String sendCaptcha = "sendCaptcha";
	public static final String qidianAd = "qidianAd";
	public static final String avatarMatch = "avatarMatch";
	public static final String avatarBind = "avatarBind";
	public static final String avatarSync = "avatarSync";
	public static final String userMarkDetail = "userMarkDetail";
	public static final String numDetails = "numDetails";
	public static final String searchDetail = "searchDetail";
	public static final String recommendDetail = "recommendDetail";
	public static final String uploadReport = "uploadReport";
	public static final String reportResult12321 = "reportResult12321";
	public static final String expressCompany = "expressCompany";
	public static final String expressQuery = "expressQuery";
	public static final String expressUpdatePush = "expressUpdatePush";
	public static final String lifeExpress = "lifeExpress";
	public static final String rechargeProduct = "rechargeProduct";
	public static final String tokenRefresh = "tokenRefresh";
	public static final String orderRoot = "orderRoot";
	public static final String orderRootAlt = "orderRootAlt";
	public static final String orderCreate = "orderCreate";
	public static final String orderCreateRetry = "orderCreateRetry";
	public static final String orderCancel = "orderCancel";
	public static final String CRONUS_URL_KEY = "cronus";

	private static final RequestRegistry instance = new RequestRegistry();

	public static RequestRegistry getInstance() {
		return instance;
	}

	private RequestRegistry() {
	}

	/** The request {@code name}, on the server the settings name at the time of the call. */
	public LocationProvider getItem(String name) {
		String base = System.getProperty(SERVER_SETTING);
		if (base == null) {
			return new LocationProvider(new AppInfo("http", DEFAULT_HOST, "/" + name));
		}
		URI server = URI.create(base);
		return new LocationProvider(new AppInfo(server.getScheme(), server.getAuthority(), "/" + name));
	}
}
