package com.evrovan.valdatra.app.startup;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.storage.KeyValueStore;
import com.evrovan.valdatra.framework.location.LocationProvider;
import com.evrovan.valdatra.framework.network.AppInfo;

/**
 * The app's server requests by name. Each one is the path "/name" on the app's server, whose host (with
 * its port) is the setting {@link #SERVER_HOST_KEY} of the key-value store, or {@link #DEFAULT_HOST}.
 */
public final class RequestRegistry {
	public static final String SERVER_HOST_KEY = "server_host";
	public static final String DEFAULT_HOST = "service.example";

	public static final String appUpdate = "appUpdate";
	public static final String updatePingback = "updatePingback";
	public static final String pingback = "pingback";
	public static final String feed = "feed";
	public static final String pushBlack = "pushBlack";
	public static final String uploadPhoto = "uploadPhoto";
	public static final String sendCaptcha = "sendCaptcha";
	public static final String qidianAd = "qidianAd";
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
		return new LocationProvider(new AppInfo("http", host(), "/" + name));
	}

	private static String host() {
		KeyValueStore store = (KeyValueStore) ServiceLocator.getInstance().getService(KeyValueStore.class);
		return store == null ? DEFAULT_HOST : store.getString(SERVER_HOST_KEY, DEFAULT_HOST);
	}
}
