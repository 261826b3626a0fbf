/*
 * Fetches update information from the host and path in AppInfo, stores the raw response with
 * AppUpdateManager and sets a flag saying whether a recommended update is new. check builds the
 * request, adding a type parameter only for update types with a non-empty value, and then reads
 * the response as a string. setShouldShowRecommendNewSign compares the response with the info
 * already stored, so it must run before setAppUpdateInfo replaces that info.
 */
package com.evrovan.valdatra.app.appupdate;

import android.text.TextUtils;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.http.HttpService;
import com.evrovan.valdatra.framework.network.AppInfo;
import com.evrovan.valdatra.framework.network.RequestBuilder;
import com.evrovan.valdatra.framework.network.CompositeCodec;

import java.io.IOException;

import org.json.JSONException;

/**
 * App 检查更新流程解析,主要是去读取网络API
 */
public class AppCheck {
	private AppInfo hostApiInfo;
	private AppUpdateType mAppUpdateType;

	/**
	 * 构造函数
	 * @param hostApiInfo
	 * @param appUpdateType 更新类型,其值作为请求参数 type 发送
	 */
	public AppCheck(AppInfo hostApiInfo, AppUpdateType appUpdateType) {
		this.hostApiInfo = hostApiInfo;
		this.mAppUpdateType = appUpdateType;
	}

	public String check() {
		RequestBuilder requestBuilder = new RequestBuilder(hostApiInfo.getHost(),
				hostApiInfo.getPath(), new CompositeCodec());
		String appVersionType = mAppUpdateType.getValue();
		// NORMAL and NORMAL_SEVEN carry empty values, so no type parameter is sent for them.
		if(!TextUtils.isEmpty(appVersionType)) {
			requestBuilder.appendParam("type", appVersionType);
		}
		HttpService httpClient = ServiceLocator.getInstance()
				.getService(HttpService.class);
		String content = null;
		try {
			content = httpClient.fetchString(requestBuilder.build(), new CompositeCodec());
		} catch (IOException e) {
			e.printStackTrace();
		}
		setShouldShowRecommendNewSign(content);
		AppUpdateManager.getInst().setAppUpdateInfo(content);
		return content;
	}
	
	/**
	 * 根据当前更新网络API数组判断下是否是新的推荐更新信息
	 * @param content
	 */
	private void setShouldShowRecommendNewSign(String content) {
		boolean newUpdateInfo = false;
		if(!TextUtils.isEmpty(content)) {
			try {
				AppUpdateInfo appUpdateInfo = new AppUpdateInfo(content);
				if(appUpdateInfo.isRecommend()) {
					AppUpdateInfo appUpdateInfoLocal = AppUpdateManager.getInst().getAppUpdateInfo();
					// The flag is set only when the remote info is recommended and the local info
					// is missing, not recommended or has another version. The version check
					// ignores case and surrounding spaces, so remote "1.4" against local "1.3"
					// gives true, and " 1.3" against "1.3" gives false.
					if((appUpdateInfoLocal == null)||(!appUpdateInfoLocal.isRecommend())) {
						newUpdateInfo = true;
					}else {
						if(!appUpdateInfo.getVersion().trim().equalsIgnoreCase(appUpdateInfoLocal.getVersion().trim())) {
							newUpdateInfo = true;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		AppUpdateManager.getInst().setShouldShowNewSign(newUpdateInfo);
	}

	public AppUpdateType getAppUpdateType() {
		return mAppUpdateType;
	}

}
