/*
 * Builds search work as Runnable objects that report back through the nested callbacks. cancel
 * takes a Runnable previously returned by createTask or createCallbackTask.
 */
package com.evrovan.valdatra.framework.search;

import java.util.ArrayList;

public interface TaskDispatcher {
	interface ItemsCallback {
		void onItems(ArrayList<SearchItem> protocol, int jumpTimes,
				int index, String keyword);
	}

	interface StringListCallback {
		void onResult(String keyword, ArrayList<String> items);
	}

	BitmapCache getCurrent();

	/**
	 * Results arrive through the ItemsCallback along with the keyword; running or scheduling the
	 * returned Runnable is left to the caller.
	 */
	Runnable createTask(int taskType, String keyword, String baseUrl,
			String userAgent, ItemsCallback callback, String cityCode, double lat,
			double lon);

	Runnable createCallbackTask(String query, String city, StringListCallback callback);

	void cancel(Runnable task);
}
