/*
 * Finds departure, refund and reschedule notices among inbox messages from the railway sender and
 * marks each seat or passenger part of a departure-notice node as Returned or Rescheduled.
 * recognizeBatch scans a whole box. It attaches a TicketInfo to each departure node and adds
 * refund and change results to the two static lists, saving new ones through SmsDatabaseHelper.
 * markReturnedSeats then matches every node's ticket against those lists. recognizeNode handles a
 * single node; when downloading, it marks the newest earlier matching node in a thread list
 * directly. The date helpers derive departure times, same-day checks and festival labels.
 */
package com.dramelix.util;

import android.content.Context;
import android.provider.Telephony.TextBasedSmsColumns;

import com.dramelix.bean.MergedMsgNode;
import com.dramelix.kernel.ContentRecognHelper;
import com.dramelix.kernel.ContentRecognHelper.TrainBackRecogn;
import com.dramelix.kernel.ContentRecognHelper.TrainChangeRecogn;
import com.dramelix.kernel.ContentRecognHelper.TrainRecogn;
import com.dramelix.kernel.RecResult;
import com.dramelix.os.SmsDatabaseHelper;
import com.dramelix.threadchat.ThreadItem;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Recognizes railway ticket messages and marks per-seat or per-passenger states on merged message
 * nodes. Back and change results are cached in static lists shared by every call until clear
 * runs.
 */
public final class AdMarker {
	/**
	 * Per-part state held in MergedMsgNode.partStates: the marking methods set Returned or
	 * Rescheduled, and markParts copies states in from a caller array.
	 */
	public static enum AdRecogState {
		Normal(0), Returned(1), Rescheduled(2);

		@SuppressWarnings("unused")
		private final int code;

		private AdRecogState(int code) {
			this.code = code;
		}
	}

	/**
	 * Snapshot of a recognized departure or change notice. The indexes of seats and passengers are
	 * used directly as indexes into the node's partStates.
	 */
	public static class TicketInfo implements Serializable {

		private final boolean normal;
		public final long recTime;
		public final String lunarDate;
		public final String date;
		public final String name;
		public final String train;
		public final String number;
		public final String title;

		public boolean isNormal() {
			return normal;
		}

		public final String departPlace;
		public final String seat;
		public final String[] passengers;
		public final String[] seats;

		public TicketInfo(TrainRecogn recogn) {
			this.normal = true;
			this.recTime = recogn.RecTime64;
			this.lunarDate = recogn.RecTimeStr;
			this.date = recogn.RecDateStr;
			this.name = recogn.strName;
			this.train = recogn.strTrain;
			this.number = recogn.strNumber;
			this.title = recogn.strTitle;
			this.departPlace = recogn.strLocation;
			this.seat = recogn.strSeat;
			this.passengers = recogn.passengers;
			this.seats = recogn.seats;
		}

		/**
		 * Same fields as the departure form, but normal is false, so this ticket can still be
		 * marked refunded by seat but is skipped when reschedules are marked.
		 */
		public TicketInfo(TrainChangeRecogn recogn) {
			this.normal = false;
			this.recTime = recogn.RecTime64;
			this.lunarDate = recogn.RecTimeStr;
			this.date = recogn.RecDateStr;
			this.name = recogn.strName;
			this.train = recogn.strTrain;
			this.number = recogn.strNumber;
			this.title = recogn.strTitle;
			this.departPlace = recogn.strLocation;
			this.seat = recogn.strSeat;
			this.passengers = recogn.passengers;
			this.seats = recogn.seats;
		}
	}

	/**
	 * Accumulate across recognizeBatch calls and are never trimmed here, so matching can use
	 * results from earlier batches until clear is called.
	 */
	private static ArrayList<TrainBackRecogn> backRecognList = new ArrayList<TrainBackRecogn>();
	/**
	 * Collects reschedule results in the same way; they are matched only by ticket number and
	 * passenger name, never by train or seat.
	 */
	private static ArrayList<TrainChangeRecogn> changeRecognList = new ArrayList<TrainChangeRecogn>();
	/**
	 * isRailwayNumber accepts an address only if it matches one of these anchored regexes as a
	 * whole, so longer numbers that merely contain the digits are rejected.
	 */
	private final static String[] trainPatterns = { "^(12306)$" };
	/**
	 * Matches month and day in the 月/日 form, e.g. "3月5日" gives groups 3 and 5.
	 */
	private final static Pattern datePattern = Pattern
			.compile("(\\d{1,2})月(\\d{1,2})日");
	/**
	 * Hour and minute separated by an ASCII or full-width colon; the character class also admits
	 * '|', so "8|30" matches as well.
	 */
	private final static Pattern timePattern = Pattern
			.compile("(\\d{1,2})[:|：](\\d{1,2})");
	/**
	 * Keyed by the yyyyMMdd string that getLunarFestival builds; each value is two labels joined
	 * by ':', which that method splits into a two-element array.
	 */
	private static final Map<String, String> lunarFestivals = new HashMap<String, String>();
	static {
		// 前缀1位的要补零
		lunarFestivals.put("20160205", "腊月廿七:廿七");
		lunarFestivals.put("20160206", "腊月廿八:廿八");
		lunarFestivals.put("20160207", "大年廿九:除夕");
		lunarFestivals.put("20160208", "正月初一:初一");
		lunarFestivals.put("20160209", "正月初二:初二");
		lunarFestivals.put("20160210", "正月初三:初三");
		lunarFestivals.put("20160211", "正月初四:初四");
		lunarFestivals.put("20160212", "正月初五:初五");
		lunarFestivals.put("20160213", "正月初六:初六");

		lunarFestivals.put("20160222", "正月十五:元宵");
		lunarFestivals.put("20170124", "腊月廿七:廿七");
		lunarFestivals.put("20170125", "腊月廿八:廿八");
		lunarFestivals.put("20170126", "腊月廿九:廿九");
		lunarFestivals.put("20170127", "大年三十:除夕");
		lunarFestivals.put("20170128", "正月初一:初一");
		lunarFestivals.put("20170129", "正月初二:初二");
		lunarFestivals.put("20170130", "正月初三:初三");
		lunarFestivals.put("20170131", "正月初四:初四");
		lunarFestivals.put("20170201", "正月初五:初五");
		lunarFestivals.put("20170202", "正月初六:初六");
		lunarFestivals.put("20170211", "正月十五:元宵");
	}

	/**
	 * 从铁路运行提醒内容中识别发车时间，因为没有年份，识别出来要默认和收件时间同一年，如果发车时间比收件早就要把年份加一岁
	 */
	public static long computeExpireAt(long receiveTime, String date,
			String time) {
		// Starts from the receive time, so the year, seconds and any field that did not parse keep
		// their receive values; e.g. with an unmatched time the receive hour and minute stay.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(receiveTime);

		// 处理月日
		Matcher matcher = datePattern.matcher(date);
		if (matcher.find()) {
			// parseIntSafely gives -1 on bad text, which the range check rejects, leaving the
			// receive month in place.
			int month = parseIntSafely(matcher.group(1));
			if (month >= 1 && month <= 12) {
				calendar.set(Calendar.MONTH, month - 1);
			}
			int day = parseIntSafely(matcher.group(2));
			if (day >= 1 && day <= 31) {
				calendar.set(Calendar.DAY_OF_MONTH, day);
			}
		}

		// 处理时分
		matcher = timePattern.matcher(time);
		if (matcher.find()) {
			int hour = parseIntSafely(matcher.group(1));
			// Hour 24 is accepted; the lenient default Calendar rolls it to hour 0 of the next
			// day.
			if (hour >= 0 && hour <= 24) {
				calendar.set(Calendar.HOUR_OF_DAY, hour);
			}
			int minute = parseIntSafely(matcher.group(2));
			if (minute >= 0 && minute <= 59) {
				calendar.set(Calendar.MINUTE, minute);
			}
		}

		long result = calendar.getTimeInMillis();
		Calendar receiveCalendar = Calendar.getInstance();
		receiveCalendar.setTimeInMillis(receiveTime);
		int year = receiveCalendar.get(Calendar.YEAR);

		// A departure earlier than receipt is taken as next year, e.g. received Dec 30 with "1月2日"
		// yields Jan 2 of the following year.
		if (receiveTime > result) {
			year++;
			calendar.set(Calendar.YEAR, year);
			long next = calendar.getTimeInMillis();

			// 如果比当前时间多出2个月，还不是第二年，直接返回
			if (next - receiveTime < 61L * 24 * 3600 * 1000) {
				result = next;
			}
		}

		return result;
	}

	/**
	 * Returns -1 for null or non-numeric text, since Integer.parseInt throws NumberFormatException
	 * for both; callers filter it out with their range checks.
	 */
	private static int parseIntSafely(String text) {
		int result = -1;
		try {
			result = Integer.parseInt(text);
		} catch (NumberFormatException e) {
		}
		return result;
	}

	/**
	 * 检测两个时间是否同一天
	 */
	public static boolean isSameDay(long time1, long time2) {
		// 如果两个日期间隔超过一天就不可能是同一天
		if (Math.abs(time1 - time2) >= 24L * 3600 * 1000) {
			return false;
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time1);
		int year1 = calendar.get(Calendar.YEAR);
		int dayOfYear1 = calendar.get(Calendar.DAY_OF_YEAR);

		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time2);
		int year2 = calendar.get(Calendar.YEAR);
		int dayOfYear2 = calendar.get(Calendar.DAY_OF_YEAR);

		// Compares year and day-of-year in the default time zone, so two instants one minute apart
		// across midnight give false.
		if (year1 == year2 && dayOfYear1 == dayOfYear2) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Formats the time in the default zone and looks it up; returns null for any day not in the
	 * table, otherwise the two labels split at ':'.
	 */
	public static String[] getLunarFestival(long time) {
		String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA)
				.format(new Date(time));
		String festival = lunarFestivals.get(day);
		return festival == null ? null : festival.split(":");
	}

	/**
	 * 时间往前倒退15天
	 */
	public static long minusFifteenDays(long time) {
		return time - 15L * 24 * 3600 * 1000;
	}

	/**
	 * 是铁路发的短信
	 */
	public static boolean isRailwayNumber(String address) {
		boolean ret = false;
		// The null check must come first because Pattern.matches would throw on a null input.
		if (address == null) {
			return ret;
		}
		for (String pattern : trainPatterns) {
			if (Pattern.matches(pattern, address)) {
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Re-recognizes the node, then copies caller-supplied states starting at offset. With a ticket
	 * and existing partStates, part i takes status[offset+i] while that index is in range; e.g.
	 * offset 2 and three parts with a five-entry status give parts 0..2 the states 2..4. With no
	 * ticket and no partStates, a new array takes the tail of status from offset, and nothing is
	 * set if offset reaches status.length.
	 */
	public static void markParts(Context context, String sender, MergedMsgNode node, AdRecogState[] status, int offset) {
		recognizeNode(context, sender, node, 0, false, null);
		TicketInfo ticket = node.getTrainInfo();
		if (ticket != null && node.partStates != null && status != null) {
			for (int i = 0; i < node.partStates.length; i++) {
				int index = offset + i;
				if (index < status.length) {
					node.partStates[i] = status[index];
				}
			}
		}
		else if (ticket == null && node.partStates == null && status != null) {
			int num = status.length - offset;
			if (num > 0) {
				node.partStates = new AdRecogState[num];
				System.arraycopy(status, offset, node.partStates, 0, num);
			}
		}
	}

	/**
	 * 识别某一条联运过的联系人是否是铁路发的短信
	 */
	public static void refreshAd(Context context, String sender,
			MergedMsgNode node) {
		// isDownload is false, so only a departure notice is recognized here; the one-element list
		// then lets markReturnedSeats apply refunds and changes already in the static lists to
		// this node.
		recognizeNode(context, sender, node, 0, false, null);
		ArrayList<MergedMsgNode> list = new ArrayList<MergedMsgNode>(1);
		list.add(node);
		markReturnedSeats(list);
	}
	
	/**
	 * Refund and change notices are tried, in that order, only when isDownload is true. Each one
	 * marks the newest earlier matching node in itemList and is saved under the node's id string,
	 * so itemList must be non-null then. Unlike recognizeBatch, nothing is added to the static
	 * lists.
	 */
	public static void recognizeNode(Context context, String sender,
			MergedMsgNode node, int boxType, boolean isDownload, List<ThreadItem> itemList) {
		if (isRailwayNumber(sender)) {
			ContentRecognHelper cr = ContentRecognHelper.getInstance();
			// Only inbox nodes that are selectable are recognized. Others are left unchanged.
			if (node.status != TextBasedSmsColumns.MESSAGE_TYPE_INBOX || !node.isSelectable()) {
				return;
			}
			// The counter is stripped from the body first; recognizeBatch uses the same box index
			// and type string, so both paths recognize the same text in the same way.
			RecResult[] res = cr
					.GetListWithSTypeByBoxIndex(MultipartSmsUtil.stripCounter(node.body),
							node.date, 0, "100,110,120");
			TrainRecogn trainRecogn = cr.GetTrainRecognFromList(res, 0);
			if (trainRecogn != null) {
				// 如果是发车通知
				node.setTrainRecogn(trainRecogn);
			} else if (isDownload) {
				SmsDatabaseHelper helper = SmsDatabaseHelper
						.getInstance(context);
				TrainBackRecogn backRecogn = cr.GetTrainBackRecognFromList(res,
						0);
				if (backRecogn != null) {
					// 如果是退票通知
					markReturnedInList(itemList, backRecogn, node.date);
					helper.saveTrainBack(boxType, node.getIdsString(), backRecogn);
				} else {
					TrainChangeRecogn changeRecogn = cr
							.GetTrainChangeRecognFromList(res, 0);
					if (changeRecogn != null) {
						// 如果是改签通知
						node.setTrainChangeRecogn(changeRecogn);
						markRescheduledInList(itemList, changeRecogn, node.date);
						helper.saveTrainChange(boxType, node.getIdsString(), changeRecogn);
					}
				}
			}
		}
	}

	public static void clear() {
		backRecognList.clear();
		changeRecognList.clear();
	}
	
	/**
	 * 识别整个信箱的浮层
	 */
	public static void recognizeBatch(Context context, int boxType, List<MergedMsgNode> itemList) {
		SmsDatabaseHelper helper = SmsDatabaseHelper.getInstance(context);
		// Results already saved for this box are loaded first, so a message part is recognized at
		// most once across runs; new results are saved as soon as they are found.
		Map<String, TrainBackRecogn> backMaps = helper.getTrainBackRecogs(boxType);
		Map<String, TrainChangeRecogn> changeMaps = helper.getTrainChangeRecogs(boxType);
		ContentRecognHelper cr = ContentRecognHelper.getInstance();
		for (MergedMsgNode node : itemList) {
			if (node.status != TextBasedSmsColumns.MESSAGE_TYPE_INBOX || !node.isSelectable()) {
				continue;
			}
			if (isRailwayNumber(node.address)) {
				RecResult[] res = cr
						.GetListWithSTypeByBoxIndex(MultipartSmsUtil.stripCounter(node.body),
								node.date, 0, "100,110,120");
				TrainRecogn trainRecogn = cr.GetTrainRecognFromList(res, 0);
				if (trainRecogn != null) {
					// 如果是发车通知
					node.setTrainRecogn(trainRecogn);
				} else {
					// Refunds are checked per message part: each idMap entry pairs a part id with
					// its text, which is looked up in the saved map before recognition runs. The
					// size taken here shows below whether this node produced any refund.
					int prevSizeOfBackList = backRecognList.size();
					Map<String, String> idMap = node.getIdMap();
					for (Entry<String, String> entry : idMap.entrySet()) {
						TrainBackRecogn backRecognFromDB = backMaps.get(entry.getKey());
						if (backRecognFromDB == null) {
							TrainBackRecogn backRecogn = cr.GetTrainBackRecognFromList(cr.GetListWithSTypeByBoxIndex(entry.getValue(),
										node.date, 0, "100,110,120"), 0);
							if (backRecogn != null) {
								backRecognList.add(backRecogn);
								helper.saveTrainBack(boxType, entry.getKey(), backRecogn);
							}
						} else {
							backRecognList.add(backRecognFromDB);
						}
					}
					
					// A change notice is looked up only when no part of this node produced a
					// refund; saved changes are keyed by the node's combined id string, not per
					// part.
					if (backRecognList.size() == prevSizeOfBackList) {
						// 如果退票记录一有来自整个退票单的任何一张票，就不去搜已查到的退票或改签短信了
						TrainChangeRecogn changeRecognFromDB = changeMaps.get(node.getIdsString());
						if (changeRecognFromDB == null) {
							TrainChangeRecogn changeRecogn = cr.GetTrainChangeRecognFromList(res, 0);
							if (changeRecogn != null) {
								// 如果是改签通知
								node.setTrainChangeRecogn(changeRecogn);
								changeRecognList.add(changeRecogn);
								helper.saveTrainChange(boxType, node.getIdsString(), changeRecogn);
							}
						} else {
							// 改签查找可以从缓存或者数据库中获取
							node.setTrainChangeRecogn(changeRecognFromDB);
							changeRecognList.add(changeRecognFromDB);
						}
					}
					
				}
			}
		}
		// Marking runs after the whole scan, so a refund found in a later node still marks an
		// earlier departure node; the lists also still hold results from previous batches.
		if (backRecognList.size() > 0 || changeRecognList.size() > 0) {
			// 内存里还有缓存，就在内存里标记退改票
			markReturnedSeats(itemList);
		}
	}
	
	/**
	 * For each node with a ticket, seat i becomes Returned when some refund matches number, train
	 * and seat, ignoring case. For a normal ticket, passenger i then becomes Rescheduled when a
	 * change has the same number and lists that passenger. Because both loops write the same
	 * partStates index, Rescheduled overwrites Returned at the same position.
	 */
	private static void markReturnedSeats(List<MergedMsgNode> itemList) {
		for (MergedMsgNode node : itemList) {
			TicketInfo trainInfo = node.getTrainInfo();
			if (trainInfo != null) {
				for (int i = 0; i < trainInfo.seats.length; ++i) {
					for (int j = 0; j < backRecognList.size(); ++j) {
						if (backRecognList.get(j).strNumber
								.equalsIgnoreCase(trainInfo.number)
								&& backRecognList.get(j).strTrain
										.equalsIgnoreCase(trainInfo.train)
								&& backRecognList.get(j).strSeat
										.equalsIgnoreCase(trainInfo.seats[i])) {
							// 退票
							node.partStates[i] = AdRecogState.Returned;
							break;
						}
					}
				}
				if (trainInfo.isNormal()) {
					// 只有原始发车通知才会被改签
					for (int i = 0; i < trainInfo.passengers.length; ++i) {
						for (int j = 0; j < changeRecognList.size(); ++j) {
							if (changeRecognList.get(j).strNumber
									.equalsIgnoreCase(trainInfo.number)
									&& containsIgnoreCase(
											changeRecognList.get(j).passengers,
											trainInfo.passengers[i])) {
								// 改签
								node.partStates[i] = AdRecogState.Rescheduled;
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Walks itemList from the end, skipping nodes dated after the refund and stopping at the first
	 * node more than 61 days older, which relies on the list being in ascending date order. The
	 * first node with a matching seat has that one seat marked, and the search ends.
	 */
	private static void markReturnedInList(List<ThreadItem> itemList,
			TrainBackRecogn backRecogn, long timeStamp) {
		for (int i = itemList.size() - 1; i >= 0; i--) {
			ThreadItem item = itemList.get(i);
			if (item.isSelectable()) {
				// The cast relies on every selectable ThreadItem being a MergedMsgNode.
				MergedMsgNode node = (MergedMsgNode) item;
				if (node.date > timeStamp) {
					continue;
				}
				if (timeStamp - node.date > 61L * 24 * 3600 * 1000) {
					break;
				}
				TicketInfo trainInfo = node.getTrainInfo();
				if (trainInfo == null) {
					continue;
				}
				boolean flag = false;
				for (int j = 0; j < trainInfo.seats.length; ++j) {
					if (backRecogn.strNumber
							.equalsIgnoreCase(trainInfo.number)
							&& backRecogn.strTrain
									.equalsIgnoreCase(trainInfo.train)
							&& backRecogn.strSeat
									.equalsIgnoreCase(trainInfo.seats[j])) {
						// 退票
						node.partStates[j] = AdRecogState.Returned;
						flag = true;
						break;
					}
				}
				if (flag) {
					// 只标一条退票，找到了就退出
					break;
				}
			}
		}
	}

	/**
	 * Uses the same backward 61-day window, but checks only normal tickets. Every passenger named
	 * in the change is marked on the first matching node before the search stops; e.g. a change
	 * listing two of three passengers marks those two parts.
	 */
	private static void markRescheduledInList(List<ThreadItem> itemList,
			TrainChangeRecogn changeRecogn, long timeStamp) {
		for (int i = itemList.size() - 1; i >= 0; i--) {
			ThreadItem item = itemList.get(i);
			if (item.isSelectable()) {
				MergedMsgNode node = (MergedMsgNode) item;
				if (node.date > timeStamp) {
					continue;
				}
				if (timeStamp - node.date > 61L * 24 * 3600 * 1000) {
					break;
				}
				TicketInfo trainInfo = node.getTrainInfo();
				if (trainInfo == null || !trainInfo.isNormal()) {
					continue;
				}
				boolean flag = false;
				for (int j = 0; j < trainInfo.passengers.length; ++j) {
					if (changeRecogn.strNumber
							.equalsIgnoreCase(trainInfo.number)
							&& containsIgnoreCase(changeRecogn.passengers,
									trainInfo.passengers[j])) {
						// 改签
						node.partStates[j] = AdRecogState.Rescheduled;
						flag = true;
					}
				}
				if (flag) {
					// 只标一条改签，找到了就退出
					break;
				}
			}
		}
	}

	/**
	 * Linear search ignoring case; an empty array or a null text gives false.
	 */
	private static boolean containsIgnoreCase(String[] list, String text) {
		boolean ret = false;
		for (String s : list) {
			if (s.equalsIgnoreCase(text)) {
				ret = true;
				break;
			}
		}
		return ret;
	}
}
