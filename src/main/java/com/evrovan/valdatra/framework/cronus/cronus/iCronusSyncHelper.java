/*
 * Declares two overloaded calls for checking updates and two for committing changes. One of each
 * takes a single sync service's info and the other a collection or a map. Results are judged by
 * the integer status codes below.
 */
package com.evrovan.valdatra.framework.cronus.cronus;

import com.evrovan.valdatra.app.util.Reserved;
import com.evrovan.valdatra.framework.cronus.service.DataSyncSvcInfo;

import java.util.Collection;
import java.util.Map;

public interface iCronusSyncHelper {
	/**
	 * Zero means success, and each nonzero code names one kind of failure.
	 */
	public static final int STATUS_SUC = 0;
	public static final int STATUS_ERR_NODATA = 1;
	public static final int STATUS_ERR_NET = 2;
	public static final int STATUS_ERR_NEEDUPDATE = 3;
	public static final int STATUS_ERR_SRV = 4;
	
	/**
	 * 校验更新
	 */
	public Reserved checkUpdate(String longitude, String latitude, DataSyncSvcInfo svcInfo);
	public Reserved checkUpdate(String longitude, String latitude, Collection<DataSyncSvcInfo> svcInfo);

	/**
	 * 提交修改
	 */
	public Reserved commitChange(String username, String sid, DataSyncSvcInfo svcInfo, Collection data);
	public Reserved commitChange(String username, String sid, Map data);
	
}
