/*
 * Holds one conversation's summary row: counts, snippet, read and draft flags, address and SIM.
 * TelNode.fromThread and applyThread read it, and toContentValues turns it into column values. The
 * nested ThreadLastMessage is a bare holder for a thread's latest message.
 */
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
	public int snippetType;
	public int readFlag;
	public int flagTwo;
	public int hasDraft;
	public int isGroup;
	public String address;
	public long versionDate;
	public int todoCount;
	public int mmsDraft;
	public int lastType;
	public int replyed;
	public int simId;
	public int lastSmsId;

	/**
	 * Covers only some fields; draft, group, SIM and dates other than date are left out.
	 */
	public String toString() {
		return "id="+threadId+" add="+address+" date="+date+" msgCnt="+msgCount+" unMsg="+unreadCount+" body="+snippet+" cs="+snippetType
				+" read="+readFlag+" att="+flagTwo;
	}
	public static class ThreadLastMessage {
		public String body;
		public int msgType;
		public int msgId;
		public long date;
		public int readFlag;
		public int threadId;
	}

	public static ContentValues toContentValues(ThreadInfo cv, Context context) {
		ContentValues values = new ContentValues();
		values.put("thread_id", cv.threadId);
		values.put("msgcnt", cv.msgCount);
		values.put("mmscnt", cv.mmsCount);
		values.put("unmsgcnt", cv.unreadCount);
		values.put("snippet_cs", cv.snippetType);
		values.put("read", cv.readFlag);
		values.put("attach", cv.flagTwo);
		values.put("error", cv.hasDraft);
		values.put("is_group", cv.isGroup);
		values.put("sms_draft", cv.todoCount);
		values.put("mms_draft", cv.mmsDraft);
		values.put("msg_box", cv.lastType);
		values.put("replyed", cv.replyed);
		values.put("version_date", cv.versionDate);
		values.put("date", cv.date);
		values.put("snippet", cv.snippet);
		values.put("address", cv.address);

		// The SIM is stored only on multi-SIM devices, under a column name DualSimUtil supplies,
		// and is skipped when that name is empty.
		if (DualSimUtil.isMultiSimDevice(context)) {
			String dateIndex = DualSimUtil.getDateColumnName(context);
			if (!TextUtils.isEmpty(dateIndex)) {
				values.put(dateIndex, DualSimUtil.toSimId(cv.simId));
			}
		}
		return values;
	}
}
