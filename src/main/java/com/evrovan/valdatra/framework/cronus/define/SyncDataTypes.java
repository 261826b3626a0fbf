/*
 * Shared string key constants; DataSyncManager reads the auto-backup key as a setting that
 * defaults to on.
 */
package com.evrovan.valdatra.framework.cronus.define;

public final class SyncDataTypes {
	public static final String KEY_DATATYPE_BLACKLIST = "kDataTypeBlackList";
	public static final String KEY_DATATYPE_MARK = "kDataTypeMark";
	public static final String KEY_AUTO_BACKUP_SETTING_STATE = "key_auto_backup_setting_state";
}
