package com.evrovan.valdatra.app.util;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evrovan.valdatra.app.startup.RequestRegistry;
import com.evrovan.valdatra.framework.network.AppInfo;
import com.evrovan.valdatra.framework.pingback.PingBackReporter;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's usage counters ("pingbacks"): every key counts how often something happened, and some keys
 * carry a content. They are gathered for a minute after the first one and then sent to the pingback
 * server as one query (key=count&amp;key=content...).
 */
public final class PingbackService implements PingBackReporter {
	static final long SEND_DELAY_MS = 60 * 1000L;

	private static final PingbackService instance = new PingbackService();

	private final Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
	private final List<String> contents = new ArrayList<String>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable sendTask = new Runnable() {
		@Override
		public void run() {
			oneWaySendPingBack(takePending());
		}
	};

	public static PingbackService getInst() {
		return instance;
	}

	private PingbackService() {
	}

	@Override
	public synchronized void increamentPingBackCount(String key) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		Integer count = counts.get(key);
		counts.put(key, count == null ? 1 : count + 1);
		scheduleSend();
	}

	/** Keeps {@code content} under {@code key}; with {@code sendNow} it goes out at once on its own. */
	public void addPingBackContent(String key, String content, boolean sendNow) {
		if (TextUtils.isEmpty(key) || content == null) {
			return;
		}
		String pair = key + "=" + Uri.encode(content);
		if (sendNow) {
			oneWaySendPingBack(pair);
			return;
		}
		synchronized (this) {
			contents.add(pair);
			scheduleSend();
		}
	}

	private void scheduleSend() {
		if (!handler.hasCallbacks(sendTask)) {
			handler.postDelayed(sendTask, SEND_DELAY_MS);
		}
	}

	/** Sends {@code query} (key=value pairs) to the pingback server on a thread of its own, not waiting for the answer. */
	public void oneWaySendPingBack(final String query) {
		if (TextUtils.isEmpty(query)) {
			return;
		}
		AppInfo server = RequestRegistry.getInstance().getItem(RequestRegistry.pingback).getUrl();
		final String url = server.getScheme() + "://" + server.getHost() + server.getPath() + "?" + query;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(10000);
					connection.getResponseCode();
					connection.disconnect();
				} catch (IOException e) {
					DebugLog.log("pingback not sent: " + e);
				}
			}
		}, "pingback").start();
	}

	/** The counts and contents gathered so far, as one query string; they are cleared. Null when none. */
	synchronized String takePending() {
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
