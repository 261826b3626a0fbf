/*
 * Implemented by each data type that takes part in sync. The manager pulls unsynced items from it,
 * then reports commits, remote changes and clear requests back to it.
 */
package com.evrovan.valdatra.framework.cronus.service;

import com.evrovan.valdatra.framework.cronus.define.DataSyncItem;

import java.util.List;

public interface IDataSyncService {
	
	// 获取需求在后台同步的数据
	public List<DataSyncItem> getUnSyncData();
	
	// 通知某同步数据针对此次同步是否成功
	public void onDataSyncCommitComplete(List<DataSyncItem> dataSynced);
	
	// 更新数据
	public void onDataSyncUpdate(List<DataSyncItem> remoteData);
	
	// 清空该数据
	public void onClearLocalData();
}
