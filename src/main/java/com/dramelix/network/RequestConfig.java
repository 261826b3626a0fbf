/*
 * Holds request settings shared by the whole process. It is a lazily created singleton that
 * captures the application context, a connectivity manager and app version data on first use.
 * buildHttpParams supplies timeouts and, on a non-Wi-Fi network with a platform default proxy, a
 * proxy route. applyHeaders stamps each POST with version headers, an encrypted device cookie from
 * buildCookie and a UTF-8 form body. Only the context passed to the first getInstance call is
 * kept, and contexts passed later are ignored.
 */
package com.dramelix.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;

import com.dramelix.telephony.settings.AppInfo;
import com.dramelix.util.DeviceInfo2;
import com.dramelix.util.DigestCodec;
import com.dramelix.util.PhoneUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class RequestConfig {
	
	private final String baseUrl;
	
	private final String kpiUrlKey;
	private final String multimediaUrlKey;
	private final String cloudInputUrlKey;
	private final String platformUrlKey;
	private final String appRecommendUrlKey;
	private final String netTestUploadUrlKey;
	private final String speechStatsUrlKey;
	
	private static RequestConfig instance;

	private static String buildId;
	private static String versionName;
	private static String versionCode;

	private static Context appContext;
	private ConnectivityManager connectivityManager;
	private static String proxyHost;
	private static int proxyPort = 0;

	private RequestConfig(Context ctx){
		AppInfo appInfo = AppInfo.getInstance(ctx);
		appContext = ctx;
		baseUrl = "http://sms-server.example/";
		kpiUrlKey = "sogou_kpi_url";
		multimediaUrlKey = "sogou_multimedia_url";
		cloudInputUrlKey = "sogou_cloudinput_phone_url";
		appRecommendUrlKey = "sogou_app_recommend_url";
		platformUrlKey = "sogou_platform_url";
		netTestUploadUrlKey = "test_mobile_net_upload_url";
		speechStatsUrlKey = "speechreco_statistics_url";
		connectivityManager = (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// buildId is taken once at construction and reused in every cookie, in the encryption keys
		// and in the build-id header.
		buildId = PhoneUtils.currentTimestamp();
		versionName = appInfo.getVersionName();
		versionCode = String.valueOf(appInfo.getVersionCode());
	}
	
	/**
	 * Synchronized so that two threads can't each construct an instance; ctx is used only on the
	 * first call.
	 */
	public static synchronized RequestConfig getInstance(Context ctx){
		if(instance == null){
			instance = new RequestConfig(ctx);
		}
		return instance;
	}
	
	public String buildCookie(){
		AppInfo appInfo = AppInfo.getInstance(appContext);
		DeviceInfo2 deviceInfo = DeviceInfo2.getInstance(appContext);
		StringBuilder cookie = new StringBuilder();
		// Builds an ampersand-joined record of single-letter keys. It holds client type, app name,
		// version, OS, SDK level, locale, screen resolution, model, a random id, IMEI, IMSI,
		// channel, network type, first-install channel, version code and several fixed values.
		cookie.append("a=")
			.append(getClientType())
			.append("&b=").append("SmsChat")
			.append("&c=").append(appInfo.getVersionName())
			.append("&d=").append("20151111")
			.append("&e=").append("Android")
			.append("&f=").append(DeviceInfo2.getSdkVersion())
			.append("&g=").append("zh_CN")
			.append("&h=").append(DeviceInfo2.getResolution(appContext))
			.append("&i=").append(DeviceInfo2.getDeviceModel())
			.append("&j=").append(appInfo.getRandomId())
			.append("&k=").append(deviceInfo.getImei())
			.append("&l=").append(deviceInfo.getImsi())
			.append("&m=").append("460")
			.append("&n=").append("00")
			.append("&o=").append(appInfo.getChannel())
			.append("&p=").append(getNetworkType())
			.append("&r=").append(appInfo.getFirstInstallChannel())
			.append("&v=").append(versionCode);
		// Only the encrypted form is returned, and it is null if any encryption step threw.
		return encrypt(cookie.toString());
	}
	
	public String encrypt(String source){
		String bsStr = null;
		try{
			Random random = new Random();
			// randomNum is abs(nextInt) % 99999 plus 10000, so a draw giving 0..99998 ends up in
			// 10000..109998.
			int randomNum = Math.abs(random.nextInt())%99999+10000;
			String md5Source = buildId + randomNum + source;
			// k is the first 10 hex chars of an MD5 over buildId, randomNum and the source,
			// appended after '|' as a check value.
			String k = DigestCodec.md5Hex(md5Source.getBytes());
			k = k.substring(0,10);
			String md5Key = DigestCodec.md5Hex((buildId + randomNum + "REPLACE_WITH_KEY").getBytes());
			// The inner AES key is the last 16 hex chars of an MD5 over buildId, randomNum and a
			// fixed string, so the key changes with each call's random number.
			md5Key = md5Key.substring(md5Key.length()-16,md5Key.length());
			String contentAndK = source + "|" + k;
			byte[] contentAndKbytes = contentAndK.getBytes("UTF-8");
			// Inner layer: "source|k" is compressed, AES-encrypted with the per-call key, and
			// turned into text by DigestCodec.decodeToString.
			byte[] compress = DigestCodec.compress(contentAndKbytes);
			byte[] aesEncrypt = DigestCodec.aesEncrypt(compress, md5Key);
			String resultStr = DigestCodec.decodeToString(aesEncrypt);
			 // Outer layer joins buildId, randomNum and the inner result with '|' and encrypts it
			 // with the fixed key, so randomNum travels with the ciphertext it keyed.
			 md5Source = buildId + "|" + randomNum + "|" + resultStr;
			aesEncrypt = DigestCodec.aesEncrypt(md5Source.getBytes("UTF-8"), "REPLACE_WITH_KEY");
			bsStr = DigestCodec.decodeToString(aesEncrypt);
		} catch (Exception e) {
		}
		// Any exception in the chain is swallowed, which leaves bsStr null.
		return bsStr;
	}

	public static String getClientType() {
		return "2";
	}

	/**
	 * 获取当前的网络类型
	 * 
	 * @return 当前活动网络的类型，无活动网络时返回-1
	 */
	public int getNetworkType() {
		// Returns a ConnectivityManager type constant such as TYPE_WIFI, or -1 when no network is
		// active.
		return connectivityManager.getActiveNetworkInfo() != null?(connectivityManager.getActiveNetworkInfo().getType()):(-1);
	}
	
	/**
	 * 初始化http参数
	 * @return
	 */
	public HttpParams buildHttpParams(){
		HttpParams params = new BasicHttpParams();
		// Connect and read timeouts are both 20 s, and the socket buffer is 8 KB.
		HttpConnectionParams.setConnectionTimeout(params,20000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		// isProxyRequired also sets the static proxyHost and proxyPort read on the next line, so
		// it must run first.
		if (isProxyRequired()) {
			HttpHost proxy = new HttpHost(proxyHost, proxyPort, HttpHost.DEFAULT_SCHEME_NAME);
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		return params;
	}

	
	//获取代理配置
	private boolean isProxyRequired() {
		ConnectivityManager connectivityMgr = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityMgr.getActiveNetworkInfo();
		if (activeNetwork == null) {
			return false;
		}

		int type = activeNetwork.getType();
		// On Wi-Fi the stored proxy is cleared and no proxy is used.
		if (type == ConnectivityManager.TYPE_WIFI) {
			proxyPort = 0;
			proxyHost = null;
			return false;
		} else {
			// On any other network the platform default proxy is used only when host and port are
			// both set, so a host with port 0 gives no proxy.
			proxyHost = Proxy.getDefaultHost();
			proxyPort = Proxy.getDefaultPort();
			if (TextUtils.isEmpty(proxyHost) || proxyPort == 0) {
				return false;
			} else {
				return true;
			}
		}
	}

	public void applyHeaders(HttpRequestBase httpRequest,List<NameValuePair> requestParams){
		// A new cookie with a fresh random number is built for every request.
		httpRequest.setHeader("S-COOKIE", buildCookie());
		httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
		httpRequest.setHeader("Accept", "*/*");
		httpRequest.setHeader("SOGOU_PLATFORM", "Android_SmsChat");
		httpRequest.setHeader("SOGOU_VERSION", versionName);
		httpRequest.setHeader("SOGOU_VERSIONCODE", versionCode);
		httpRequest.setHeader("SOGOU_BIULDID", buildId);
		// httpRequest must be an HttpPost, or the cast throws ClassCastException. UTF-8 is always
		// supported in Java, so the empty catch isn't reached in practice.
		try {
			((HttpPost)httpRequest).setEntity(new UrlEncodedFormEntity(requestParams, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
	}

}
