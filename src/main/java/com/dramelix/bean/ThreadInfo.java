package com.dramelix.bean;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.dramelix.sim.DualSimUtil;

public class ThreadInfo {

	public int threadId;
	public long date;
	public int msgCount;
	public int mmsCount;
	public int unreadCount;
	public String snippet;
	public int snippetCs;
	public int readFlag;
	public int attachCount;
	public int error;
	public int isGroup;
	public String address;
	public long versionDate;
	public int smsDraft;
	public int mmsDraft;
	public int msgBox;
	public int replyed;
	public int simId;

	/**
	 * Debug text only. Error, group, draft and SIM fields are left out.
	 */
	public String toString() {
		return "id="+threadId+" add="+address+" date="+date+" msgCnt="+msgCount+" unMsg="+unreadCount+" body="+snippet+" cs="+snippetCs
				+" read="+readFlag+" att="+attachCount;
	}
	public static class ThreadLastMessage {
		public String name;
		public int type;
		public int id;
		public long timestamp;
		public int flags;
		public int size;
	}

	/**
	 * Keys must match the table's column names. Only on multi-sim devices, and only when the
	 * column name from getDateColumnName is non-empty, is the converted SIM id added under that
	 * column.
	 */
	public static ContentValues toContentValues(ThreadInfo cv, Context context) {
		ContentValues values = new ContentValues();
		values.put("thread_id", cv.threadId);
		values.put("msgcnt", cv.msgCount);
		values.put("mmscnt", cv.mmsCount);
		values.put("unmsgcnt", cv.unreadCount);
		values.put("snippet_cs", cv.snippetCs);
		values.put("read", cv.readFlag);
		values.put("attach", cv.attachCount);
		values.put("error", cv.error);
		values.put("is_group", cv.isGroup);
		values.put("sms_draft", cv.smsDraft);
		values.put("mms_draft", cv.mmsDraft);
		values.put("msg_box", cv.msgBox);
		values.put("replyed", cv.replyed);
		values.put("version_date", cv.versionDate);
		values.put("date", cv.date);
		values.put("snippet", cv.snippet);
		values.put("address", cv.address);

		if (DualSimUtil.isMultiSimDevice(context)) {
			String dateIndex = DualSimUtil.getDateColumnName(context);
			if (!TextUtils.isEmpty(dateIndex)) {
				values.put(dateIndex, DualSimUtil.toSimId(cv.simId));
			}
		}
		return values;
	}
}
