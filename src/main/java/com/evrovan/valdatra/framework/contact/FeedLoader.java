/*
 * Declares the contract for loading contact feed data through callbacks, plus the value types
 * passed to them. A loader hands raw bytes, single items or a FeedSnapshot to the matching
 * callback, and runAction executes a FeedAction against a snapshot. RelativeTime turns a GMT ISO
 * 8601 timestamp into a Chinese relative label such as minutes or hours ago.
 */
package com.evrovan.valdatra.framework.contact;

import android.content.Context;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public interface FeedLoader {
	void loadBytes(Context ctx, BytesCallback callback);
	void loadItem(Context ctx, ItemCallback callback, boolean reverse);
	void loadSnapshot(Context ctx, SnapshotCallback callback);
	void runAction(Context ctx, FeedSnapshot snapshot, FeedAction action);

	/** 相对时间 */
	static class RelativeTime {
		public int typeCode;
		public int count;
		public String timestamp; // 日期格式遵循ISO 8601，使用GMT

		private static final String[] WEEKDAYS = {"日", "一", "二", "三", "四", "五", "六"};
		/**
		 * Shared by all instances. Its zone is reset to GMT on every describe call before parsing,
		 * which matches the literal Z in the pattern.
		 */
		private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

		RelativeTime(int typeCode, int count, String timestamp) {
			this.typeCode = typeCode;
			this.count = count;
			this.timestamp = timestamp;
		}
	
		/** 将之转换为可读的文本，如一小时前 */
		public String describe() {
			String desc = null;
			if (timestamp != null) {
				Calendar dateTime = Calendar.getInstance();
				DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
				// Parsing with a ParsePosition returns null on a malformed string instead of
				// throwing, and the next line maps that to the unknown-time label.
				Date date = DATE_FORMAT.parse(timestamp, new ParsePosition(0));
				if (date == null) desc = "未知时间";
				else {
					dateTime.setTime(date);
					Calendar now = Calendar.getInstance();
					now.setTime(new Date());
					if (now.before(dateTime)) desc = "刚刚"; // 未来时间一律显示刚刚
					else if (now.get(Calendar.YEAR) == dateTime.get(Calendar.YEAR) &&
							now.get(Calendar.MONTH) == dateTime.get(Calendar.MONTH) &&
							now.get(Calendar.DATE) == dateTime.get(Calendar.DATE)) {
						// Reached only when both calendars fall on the same day in the default
						// time zone. Integer division floors the result: a gap of 5,400,000 ms (90
						// minutes) gives 1 hour ago, and 59,999 ms gives just now.
						long interval = now.getTimeInMillis() - dateTime.getTimeInMillis();
						if (interval < 60000) desc = "刚刚";
						else if (interval < 3600000) desc = (interval/60000) + "分钟前";
						else desc = (interval/3600000) + "小时前";
					} else {
						// Day numbers count whole days since the epoch in UTC, whatever the
						// calendar zone. A difference of 0 or 1 gives yesterday, 2 to 6 gives the
						// weekday name, 7 to 13 gives one week ago, and anything older is capped
						// at two weeks ago.
						long nowDay = now.getTimeInMillis() / 86400000L;
						long dateDay = dateTime.getTimeInMillis() / 86400000L;
						// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the weekday
						// branch subtracts one to index WEEKDAYS.
						if (nowDay - dateDay <= 1) desc = "昨天";
						else if (nowDay - dateDay < 7) desc = "星期" + WEEKDAYS[dateTime.get(Calendar.DAY_OF_WEEK) - 1];
						else if (nowDay - dateDay < 14) desc = "1周前";
						else desc = "2周前";
					}
				}
			} else {
				desc = "未知时间";
			}
			return desc;
		}		
	}
	
	class FeedBlock {
		ContactProtos.ContactBook startRange;
		ContactProtos.ContactBook endRange;
		ContactProtos.Contact startItem;
		ContactProtos.Contact endItem;
		ContactDiffer.DiffKind action;
		
		FeedBlock(ContactProtos.Contact startItem, ContactProtos.Contact endItem, ContactProtos.ContactBook startRange,
				  ContactProtos.ContactBook endRange, ContactDiffer.DiffKind action) {
			this.startItem = startItem;
			this.endItem = endItem;
			this.startRange = startRange;
			this.endRange = endRange;
			this.action = action;
		}
	}
	
	class FeedSnapshot {
		Map<Long, ContactProtos.AccountInfo> entriesById;
		List<ContactProtos.Contact> topItems;
		List<ContactProtos.Contact> newItems;
		List<FeedBlock> blocks;
		
		public boolean isEmpty() {
			// All three lists must already be assigned, or this throws NullPointerException.
			return topItems.isEmpty() && newItems.isEmpty() && blocks.isEmpty();
		}
		public int newCount() {
			return newItems.size();
		}
		public int topCount() {
			return topItems.size();
		}
		public int blockCount() {
			return blocks.size();
		}
	}
	
	interface BlockCallback {
		void onBlock(ContactProtos.ContactBook cb);
	}
	
	interface ItemCallback {
		void onItem(RelativeTime time, boolean isToday);
	}

	interface SnapshotCallback {
		void onSnapshot(FeedSnapshot snapshot);
	}

	interface BytesCallback {
		void onBytes(int action, byte[] data);
	}

	interface FeedAction {
		void run();
	}
}
