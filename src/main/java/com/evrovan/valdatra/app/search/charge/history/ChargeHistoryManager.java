package com.evrovan.valdatra.app.search.charge.history;

import android.text.TextUtils;

import com.evrovan.valdatra.app.startup.RequestRegistry;
import com.evrovan.valdatra.app.util.SharedPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The numbers topped up before, newest first, at most MAX_COUNT and without repeats, kept in
 * SharedPrefs; and the address of the top-up bill page.
 */
public class ChargeHistoryManager {
	private static final String KEY = "charge_phone_history";
	private static final int MAX_COUNT = 4;
	private static ChargeHistoryManager instance;

	public static synchronized ChargeHistoryManager getInstance() {
		if (instance == null) {
			instance = new ChargeHistoryManager();
		}
		return instance;
	}

	public synchronized List<String> getHistory() {
		String saved = SharedPrefs.getInstance().getString(KEY, "");
		List<String> result = new ArrayList<String>();
		if (!TextUtils.isEmpty(saved)) {
			result.addAll(Arrays.asList(saved.split(",")));
		}
		return result;
	}

	public synchronized void addHistory(String number) {
		if (TextUtils.isEmpty(number)) {
			return;
		}
		List<String> history = getHistory();
		history.remove(number);
		history.add(0, number);
		while (history.size() > MAX_COUNT) {
			history.remove(history.size() - 1);
		}
		SharedPrefs.getInstance().putString(KEY, TextUtils.join(",", history));
	}

	public synchronized void clearHistory() {
		SharedPrefs.getInstance().remove(KEY);
	}

	/**
	 * The order list of the top-up orders, shown as a web page.
	 */
	public String getBillUrl() {
		RequestRegistry registry = RequestRegistry.getInstance();
		return registry.getItem(registry.orderRoot).getUrl() + "?family=life&genus=recharge";
	}
}
