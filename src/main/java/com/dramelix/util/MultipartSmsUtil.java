package com.dramelix.util;

import android.provider.Telephony.TextBasedSmsColumns;
import android.util.Pair;

import com.dramelix.bean.MergedMsgNode;
import com.dramelix.threadchat.ThreadItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Detects and strips counters such as "1/3", "(1/3)" or "（1/3）" at the start of a body, which may
 * follow an optional 【tag】.
 */
public class MultipartSmsUtil {
	/**
	 * Each counter part is a single digit, so a counter such as "1/12" is not matched as 12 parts.
	 */
	private static final Pattern slashPattern = Pattern
			.compile("^(【.+?】)?(\\d)/(\\d)", Pattern.DOTALL);
	private static final Pattern parenPattern = Pattern
			.compile("^(【.+?】)?\\((\\d)/(\\d)\\)", Pattern.DOTALL);
	private static final Pattern fullWidthPattern = Pattern
			.compile("^(【.+?】)?（(\\d)/(\\d)）", Pattern.DOTALL);
	/**
	 * Matches a 【…】 or […] tag at the very end of the body.
	 */
	private static final Pattern trailingBracketPattern = Pattern
			.compile("((【|\\[)(.+?)(】|\\]))$", 0);

	/**
	 * Two chat items merge only if both are selectable, share a status of 1 or 2, share a thread,
	 * and have at most 5 nodes combined.
	 */
	public static boolean canMergeChat(ThreadItem t1, ThreadItem t2) {
		if (t1 == null || t2 == null || !t1.isSelectable()
				|| !t2.isSelectable())
			return false;
		// The casts assume every selectable ThreadItem passed in is a MergedMsgNode.
		final MergedMsgNode m1 = (MergedMsgNode) t1;
		final MergedMsgNode m2 = (MergedMsgNode) t2;
		return m1.status == m2.status
				&& (m1.status == TextBasedSmsColumns.MESSAGE_TYPE_INBOX || m1.status == TextBasedSmsColumns.MESSAGE_TYPE_SENT)
				&& (m1.getNodeCount() + m2.getNodeCount()) <= 5
				&& m1.threadId == m2.threadId
				&& (m1.simId == m2.simId || m1.simId + m2.simId <= 1);
	}
	
	/**
	 * Merged nodes combine only as inbox messages with the same SIM id. Node count and thread are not
	 * checked here.
	 */
	public static boolean canMergeMerged(MergedMsgNode m1, MergedMsgNode m2) {
		if (m1 == null || m2 == null || !m1.isSelectable()
				|| !m2.isSelectable())
			return false;
		return m1.status == m2.status && m1.status == TextBasedSmsColumns.MESSAGE_TYPE_INBOX && 
				m1.simId == m2.simId;
	}

	public static Pair<Integer, Integer> parseCounter(String body) {
		return MultipartSmsUtil.parseCounterInfo(body,
				new ListLoadHelper.IntRef(0), new ListLoadHelper.IntRef(0));
	}

	/**
	 * Returns (current, total) or null. start receives the length of any leading 【tag】, and length
	 * receives the length of the whole match.
	 */
	public static Pair<Integer, Integer> parseCounterInfo(String body,
			ListLoadHelper.IntRef start, ListLoadHelper.IntRef length) {
		int cur = 0, total = 0;
		String customTag = null;
		if (body != null) {
			Matcher matcher = slashPattern.matcher(body);
			// do/while(false) gives one block that break can leave, so the first pattern that
			// matches wins: slash, then ASCII parentheses, then full-width parentheses.
			do {
				if (matcher.find()) {
					cur = parseIntSafe(matcher.group(2));
					total = parseIntSafe(matcher.group(3));
					customTag = matcher.group(1);
					length.value = matcher.end() - matcher.start();
					break;
				}
				matcher = parenPattern.matcher(body);
				if (matcher.find()) {
					cur = parseIntSafe(matcher.group(2));
					total = parseIntSafe(matcher.group(3));
					customTag = matcher.group(1);
					length.value = matcher.end() - matcher.start();
					break;
				}
				matcher = fullWidthPattern.matcher(body);
				if (matcher.find()) {
					cur = parseIntSafe(matcher.group(2));
					total = parseIntSafe(matcher.group(3));
					customTag = matcher.group(1);
					length.value = matcher.end() - matcher.start();
				}
			} while (false);
		}
		if (customTag != null) {
			start.value = customTag.length();
		}
		// Rejects missing or impossible counters. A single-part total of 1, 0/2, and 4/3 all
		// return null.
		if (cur <= 0 || total <= 1 || cur > total) {
			return null;
		}
		return new Pair<Integer, Integer>(cur, total);
	}

	private static int parseIntSafe(String source) {
		// On unparseable input the method returns -1, which the range check above then rejects.
		int ret = -1;
		try {
			ret = Integer.parseInt(source);
		} catch (NumberFormatException e) {
		}
		return ret;
	}

	/**
	 * Only the first kind of counter found is removed, but replaceAll removes every occurrence of
	 * that kind anywhere in the body.
	 */
	public static String stripCounter(String body) {
		Matcher mat = slashPattern.matcher(body);
		if (mat.find()) {
			body = body.replaceAll("(【.+?】)?\\d/\\d", "");
		} else if ((mat = parenPattern.matcher(body)).find()) {
			body = body.replaceAll("(【.+?】)?\\(\\d/\\d\\)", "");
		} else if ((mat = fullWidthPattern.matcher(body)).find()) {
			body = body.replaceAll("(【.+?】)?（\\d/\\d）", "");
		}
		return body;
	}

	/**
	 * Returns the trailing tag text and its start offset, or null when the body does not end in a
	 * tag.
	 */
	public static Pair<String, Integer> findTrailingTag(String body) {
		final Matcher matcher = trailingBracketPattern.matcher(body);
		final boolean found = matcher.find();
		if (found) {
			final int start = matcher.start();
			return new Pair<String, Integer>(body.substring(start), start);
		}
		return null;
	}
}
