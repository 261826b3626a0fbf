package com.dramelix.report;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.dramelix.SmsHelper;
import com.dramelix.crypto.RequestParamBuilder;
import com.dramelix.telephony.settings.AppInfo;
import com.dramelix.sim.DualSimUtil;
import com.dramelix.util.DataUtil;
import com.dramelix.util.Logger2;

import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class RequestConfig
{
	private static String proxyHost = null;
	private static int proxyPort = 0;

	private static RequestConfig instance = null;
	private static Context context = null;
	private static String appVersion;
	private static String appVersionCode;

	public static RequestConfig getInstance()
	{
		if (instance == null)
		{
			instance = new RequestConfig();
		}
		return instance;
	}

	private RequestConfig()
	{
		context = SmsHelper.getAppContext();
		DeviceInfo2 deviceInfo = DeviceInfo2.getInstance();
		appVersion = deviceInfo.getAppVersionName();
	    appVersionCode = String.valueOf(deviceInfo.getAppVersionCode());
	}

	public static final int URL_ALIVE = 0;
	public static final int URL_KPI = 1;

	public String getUrl(int urlType)
	{
		StringBuilder sb = new StringBuilder();
		switch (urlType)
		{
		case URL_ALIVE:
			sb.append(SmsHelper.onServer("http://security.provider.example/q"));
			break;
		case URL_KPI:
			sb.append(SmsHelper.onServer("http://security.provider.example/q"));
			break;
		}
		return sb.toString();
	}

	public HttpParams createHttpParams()
	{
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 20000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		boolean proxy = refreshProxy();
		if (proxy)
		{
			HttpHost httproxy = new HttpHost(proxyHost, proxyPort, "http");
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY, httproxy);
		}
		return params;
	}

	private static boolean refreshProxy()
	{
		boolean result = false;

		ConnectivityManager cm = (ConnectivityManager) (context.getSystemService(Context.CONNECTIVITY_SERVICE));

		NetworkInfo nInfo = cm.getActiveNetworkInfo();
		if (nInfo != null)
		{
			if (nInfo.getType() == ConnectivityManager.TYPE_WIFI)
			{
				proxyPort = 0;
				proxyHost = null;
			} else
			{
				proxyHost = Proxy.getDefaultHost();
				proxyPort = Proxy.getDefaultPort();
			}

			if (!TextUtils.isEmpty(proxyHost) && proxyPort != 0)
			{
				result = true;
			}

		}
		return result;
	}

	public void fillAliveEntity(HttpPost post)
	{
		StringBuilder postBody = new StringBuilder();
		// APP系统的信息(基础信息)+设备的信息（公共参数+设备信息）
		String apampaObj = buildCommonParams();
		String ab0 = DataUtil.encodeInfoJson();
		String ads = DataUtil.encodeLingLogsJson();
		
		postBody.append(apampaObj);

		if (ab0 != null)
		{
			postBody.append("&AB0=").append(ab0);
		}
		if (ads != null)
		{
			postBody.append("&ADS=").append(ads);
		}
		
		AppInfo appInfo = AppInfo.getInstance(context);
		postBody.append("&ADR=").append(appInfo.getAdDataVersion());
		
		RequestParamBuilder requestParamBuilder = new RequestParamBuilder();
		byte[] EncryptSeed = "".getBytes();
		Logger2.error("HttpInfo", "setAlivePostEntity EnBody=" + apampaObj);
		String url = SmsHelper.onServer("http://ping.sms.example/alive.gif");
		String postData = postBody.toString();
		postData = requestParamBuilder.buildParams(url, postData, EncryptSeed);
		Logger2.error("HttpInfo", "setAlivePostEntity EnBody=" + postData);
		try
		{
			StringEntity se = new StringEntity(postData, "utf-8");
			post.setEntity(se);
		} catch (UnsupportedCharsetException e)
		{
			e.printStackTrace();
		}
	}

	public void fillKpiEntity(HttpPost post)
	{
		Context context = SmsHelper.getAppContext();
		String commonParams = buildCommonParams();
		String accountInfo = AppInfo.getInstance(context).buildStatsQuery();

		KpiManager kpiManager = KpiManager.getInstance();
		String kpiParams = kpiManager.buildKpiPayload();
		int kpiFlag = 0;
		StringBuilder postBody = new StringBuilder();
		postBody.append(commonParams).append("&").append("a1=").append(kpiFlag);
		postBody.append('&').append(accountInfo);
		if (kpiParams != null)
		{
			postBody.append('&').append(kpiParams);
		}
		postBody.append("&").append(DualSimUtil.buildSimInfoQuery(context));

		RequestParamBuilder requestParamBuilder = new RequestParamBuilder();
		byte[] EncryptSeed = "".getBytes();
		Logger2.error("HttpInfo", "setKpiPostEntity EnBody=" + postBody);
		String url = SmsHelper.onServer("http://ping.sms.example/pingback.gif");
		String postData = postBody.toString();
		postData = requestParamBuilder.buildParams(url, postData, EncryptSeed);
		Logger2.error("HttpInfo", "setKpiPostEntity EnBody=" + postData);

		try
		{
			StringEntity se = new StringEntity(postData, "utf-8");
			post.setEntity(se);
		} catch (UnsupportedCharsetException e)
		{
			e.printStackTrace();
		}
	}
	private String buildCommonParams()
	{
		WindowManager windowManager = ((WindowManager) SmsHelper.getAppContext().getSystemService(Context.WINDOW_SERVICE));
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		float density = dm.density;
		float screenWidth = dm.widthPixels;
		float screenHeight = dm.heightPixels;
		double tSize = Math.sqrt((screenWidth / density) * (screenWidth / density) + (screenHeight / density) * (screenHeight / density));
		float sScreenSize = (float) (tSize / 160);

		DeviceInfo2 deviceInfo = DeviceInfo2.getInstance();
		AppInfo appInfo = AppInfo.getInstance(context);
		
		StringBuilder sb = new StringBuilder();
		sb.append("h=").append(deviceInfo.getRandomId()).append("&p=").append("Android").append("&v=").append(deviceInfo.getAppVersionName())
		.append("&m=").append(Build.MODEL)
		.append("&r=").append(appInfo.getFirstInstallChannel())
		.append("&ov=").append(Build.VERSION.RELEASE)
		.append("&ABA=").append(deviceInfo.getPhoneNumber())
		.append("&AB5=").append(deviceInfo.getImsi())
		.append("&AB4=").append(deviceInfo.getDeviceId())
		.append("&AA5=").append(deviceInfo.getOperatorName())
		.append("&AA4=").append(deviceInfo.getNetworkState())
		.append("&AA3=").append(Build.BRAND)
		.append("&AA2=").append(screenWidth+"x"+screenHeight)
		.append("&AA1=").append(sScreenSize);

		return sb.toString();

	}

}
