/*
 * Operation names carried by each sync item and compared by value with TextUtils.equals.
 */
package com.evrovan.valdatra.framework.cronus.define;

public class SyncOperation {
	public static final String OPER_INSERT = "insert";
	public static final String OPER_UPDATE = "update";
	public static final String OPER_DELETE = "delete";
}
