/*
 * A background service that refreshes cached caller info. Each start command with a number deletes
 * that number's cached info and starts a worker thread if none is running. The worker keeps taking
 * numbers from the cache's pending queue. For numbers not cached, or cached too long ago, it
 * requests fresh data and broadcasts "cache_refresh_broadcast", but only while the network is
 * connected.
 */
package com.evrovan.valdatra.app.callrecord;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.network.NetworkMonitor;
import com.evrovan.valdatra.framework.telephony.callstore.CallInfoCache;
import com.evrovan.valdatra.framework.telephony.model.CacheRecord;

import java.util.Queue;

public class SearchCacheService extends Service {
	private CacheRefreshThread cacheThread;

	@Override
	public IBinder onBind(Intent intent) {
		// A start-only service: binding returns null.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String number = intent.getStringExtra("search_number");
			if (!TextUtils.isEmpty(number)) {
				getCallStore().deleteInfo(number);
				// Only one worker is kept; requests that arrive while it runs rely on it to drain
				// the queue.
				if (null == cacheThread || !cacheThread.isAlive()) {
					cacheThread = new CacheRefreshThread();
					cacheThread.start();
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private CallInfoCache getCallStore() {
		return ServiceLocator.getInstance().get(
				CallInfoCache.class);
	}

	private boolean isCacheEnabled() {
		return ServiceLocator.getInstance().get(
				NetworkMonitor.class).getNetworkStatus().isConnected();
	}

	class CacheRefreshThread extends Thread {

		@Override
		public void run() {
			CallInfoCache callStore = getCallStore();
			// The pending queue is fetched again on every pass, and the loop ends the first time
			// it is empty.
			do {
				Queue<String> queue = callStore.getPendingNumbers();
				if (queue.isEmpty()) {
					break;
				}
				String number = queue.poll();
				if (!callStore.isNumberCached(number)) {
					CacheRecord cacheRecord = callStore
							.getInfoByNumber(number);
					// 无缓存或缓存超过 7 天时刷新
					if (cacheRecord == null || System.currentTimeMillis()
							- cacheRecord.duration > 7 * 24 * 60 * 60 * 1000) {
						refreshRecord(number);
					}
				}
			} while (true);
		}

		private void refreshRecord(String number) {
			// Without a connection, the polled number is not refreshed and no broadcast is sent.
			if (isCacheEnabled()) {
				getCallStore().obtainHandle(number, 0L);
				Intent intent = new Intent();
				intent.setAction("cache_refresh_broadcast");
				SearchCacheService.this.sendBroadcast(intent);
			}
		}

	}
}
