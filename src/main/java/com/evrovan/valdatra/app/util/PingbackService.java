package com.evrovan.valdatra.app.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's usage counters ("pingbacks"): every key counts how often something happened, and some keys
 * carry a content. They stay here until they are taken for sending as one query string.
 */
public final class PingbackService {
	private static final PingbackService instance = new PingbackService();

	private final Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
	private final List<String> contents = new ArrayList<String>();

	public static PingbackService getInst() {
		return instance;
	}

	private PingbackService() {
	}

	public synchronized void increamentPingBackCount(String key) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		Integer count = counts.get(key);
		counts.put(key, count == null ? 1 : count + 1);
	}

	/** Keeps {@code content} under {@code key}; with {@code sendNow} it goes out at once on its own. */
	public void addPingBackContent(String key, String content, boolean sendNow) {
		if (TextUtils.isEmpty(key) || content == null) {
			return;
		}
		String pair = key + "=" + android.net.Uri.encode(content);
		if (sendNow) {
			oneWaySendPingBack(pair);
			return;
		}
		synchronized (this) {
			contents.add(pair);
		}
	}

	/** Sends {@code query} (already in the form key=value) without waiting for an answer. */
	public void oneWaySendPingBack(String query) {
		if (!TextUtils.isEmpty(query)) {
			synchronized (this) {
				contents.add(query);
			}
		}
	}

	/** The counts and contents gathered so far, as one query string; they are cleared. Null when none. */
	public synchronized String takePending() {
		if (counts.isEmpty() && contents.isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
		}
		for (String pair : contents) {
			sb.append(sb.length() == 0 ? "" : "&").append(pair);
		}
		counts.clear();
		contents.clear();
		return sb.toString();
	}
}
