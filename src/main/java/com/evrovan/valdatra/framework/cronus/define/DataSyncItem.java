/*
 * Holds one record exchanged during a sync: an id, optional raw content, the operation applied to
 * it and its last-modified time, all changeable through setters.
 */
package com.evrovan.valdatra.framework.cronus.define;

public class DataSyncItem {
	private String dataId;
	private byte dataContent[];
	private String operation;
	private long lastModify;
	
	/**
	 * The byte array is stored as the same reference, not copied, so later changes to the caller's
	 * array show through getDataContent.
	 */
	public DataSyncItem(String id, byte content[], String operation, long lastModify){
		this.dataId = id;
		this.dataContent = content;
		this.operation = operation;
		this.lastModify = lastModify;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getDataId() {
		return dataId;
	}

	public void setDataContent(byte dataContent[]) {
		this.dataContent = dataContent;
	}

	public byte[] getDataContent() {
		return dataContent;
	}

	public void setLastModify(long lastModify) {
		this.lastModify = lastModify;
	}

	public long getLastModify() {
		return lastModify;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getOperation() {
		return operation;
	}
}
