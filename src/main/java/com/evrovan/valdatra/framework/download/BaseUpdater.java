/*
 * Keeps RecordCache objects keyed by record key and refreshes them through a ConfigLoader work
 * queue. A run asks the subclass for the server reply through buildPayload and parses it as a JSON
 * object. For each registered key found in it, the run either resets the cache or stores that
 * entry's JSON in cacheDir, parses it into an SmsRecord and applies it. Applied results reach
 * onUpdateApplied before their cached files are deleted. Outcomes go to a CityListCallback as a
 * state code and the keys that changed.
 */
package com.evrovan.valdatra.framework.download;

import android.text.TextUtils;

import com.evrovan.valdatra.core.http.HttpClient2;
import com.evrovan.valdatra.core.http.NetworkChangeListener;
import com.evrovan.valdatra.core.http.NetworkState;
import com.evrovan.valdatra.core.util.JsonUtils;
import com.evrovan.valdatra.core.util.io.DefaultByteSource;
import com.evrovan.valdatra.core.util.io.FilePaths;
import com.evrovan.valdatra.core.util.io.FileUtils;
import com.evrovan.valdatra.framework.network.NetworkMonitor;
import com.evrovan.valdatra.framework.refresh.ConfigLoader;
import com.evrovan.valdatra.framework.refresh.LoaderTask;
import com.evrovan.valdatra.framework.location.LocationProvider;
import com.evrovan.valdatra.framework.refresh.record.RecordCache;
import com.evrovan.valdatra.framework.refresh.record.SmsRecord;
import com.evrovan.valdatra.framework.refresh.record.SmsTask;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public abstract class BaseUpdater implements NetworkChangeListener {
	/**
	 * Record key to cache; register replaces any cache already stored under the same key.
	 */
	private ConcurrentHashMap<String, RecordCache> updaters = new ConcurrentHashMap<String, RecordCache>();
	private final String cacheDir;
	private ResourceDownloader store = new ResourceDownloader();
	private LocationProvider config;
	private NetworkMonitor networkHelper;
	private HttpClient2 requester;
	private ConfigLoader workQueue;

	public BaseUpdater(LocationProvider config,
			NetworkMonitor networkHelper, HttpClient2 requester, String cacheDir) {
		super();
		this.config = config;
		this.networkHelper = networkHelper;
		this.requester = requester;
		// The no-argument call updates every registered key with no callback. call(Object) expects
		// the Object[] {String[] keys, callback or null} built by notifyUpdates; any other
		// argument fails the cast and reports false.
		this.workQueue = new ConfigLoader(new LoaderTask() {
			
			@Override
			public Object call() throws Exception {
				return updateAll();
			}
			
			public Boolean updateAll() throws Exception{
				return runUpdate(Collections.list(updaters.keys()), null);
			}
			
			@Override
			public boolean call(Object result) throws Exception {
				boolean isSuccess;
				try{
					Object[] args = (Object[])result;
					String[] keys = (String[])args[0];
					CityListCallback callback = args[1] != null ? (CityListCallback)args[1] : null;
					isSuccess = runUpdate(Arrays.asList(keys), callback);
				}catch(Exception e){
					e.printStackTrace();
					isSuccess = false;
				}
				return isSuccess;
			}
		}, config.getPeriod(), config.getKey());
		this.cacheDir = cacheDir;
	}

	public void register(RecordCache updater) {
		updaters.put(updater.getRecord().getKey(), updater);
	}
	
	protected HttpClient2 getRequester(){
		return requester;
	}
	
	protected LocationProvider getConfig(){
		return config;
	}
	
	protected ConcurrentHashMap<String, RecordCache> getUpdaters(){
		return updaters;
	}
	
	/**
	 * Success only means buildPayload returned non-empty text. An unparsable reply still counts as
	 * success and yields an empty array. The callback gets 0 or 1 and never a null array.
	 */
	private boolean runUpdate(List<String> keys, CityListCallback callback){
		boolean isSucceed;
		String[] updates = null;
		try {
			FileUtils.makeDirs(cacheDir);
			String result = buildPayload(keys);
			if (!TextUtils.isEmpty(result)) {
				isSucceed = true;
				updates = applyUpdates(result);
			}else{
				isSucceed = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			isSucceed = false;
		}
		
		if (callback != null) {
			try {
				callback.onResult(isSucceed ? 0 : 1, updates == null ? new String[0] : updates);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return isSucceed;
	}

	protected abstract String buildPayload(List<String> keys);

	protected abstract void onUpdateApplied(SmsRecord result);

	/**
	 * The key must be registered; an empty amount is sent as "1".
	 */
	protected String getVersion(String key) {
		String version = updaters.get(key).getRecord().getAmount();
		if (TextUtils.isEmpty(version)) {
			version = "1";
		}
		return version;
	}

	/**
	 * Null when the reply is not a JSON object. Only keys that are both registered and in the
	 * reply, and whose cache matches the current network state, are handled. "action" 1 resets; 0,
	 * or no action, rebuilds; other values are skipped. Errors are caught per key, so one bad
	 * entry does not stop the rest. Example: {"a":{"action":1},"b":{"action":5}} gives ["a"].
	 */
	private String[] applyUpdates(String data) {
		JSONObject json = JsonUtils.parseObject(data);
		if (json == null)
			return null;

		List<String> names;
		NetworkState state = networkHelper.getNetworkStatus();
		names = new ArrayList<String>();
		Set<String> keys = updaters.keySet();
		for (String key : keys) {
			try {
				RecordCache updater = updaters.get(key);
				if (json.has(key) && updater.matches(state)) {
					JSONObject update = json.getJSONObject(key);
					int action = JsonUtils.getInt(update, "action", 0);
					if (action == 1) {
						// reset
						updater.reset();
						names.add(key);

					} else if (action == 0) {
						// update
						SmsRecord result = buildUpdate(key, update);
						if (result != null) {
							// The data file goes in as the task tag and the JSON copy as its temp
							// path, so execute deletes both.
							applyItem(new UpdateRecord(
								updater.getRecord(), result,
								getDataFilePath(key), getFilePath(key)));
							names.add(key);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return names.toArray(new String[0]);
	}

	private SmsRecord buildUpdate(String key, JSONObject update)
			throws UnsupportedEncodingException {
		// If the stored JSON copy matches the entry, parsing reuses the existing data file.
		// Otherwise the copy is rewritten and the old data file deleted before parsing.
		return update != null ? (isUpToDate(key, update) ? createUpdate(key,
				update) : rebuildUpdate(key, update)) : null;
	}

	private boolean isUpToDate(String key, JSONObject content)
			throws UnsupportedEncodingException {
		String filename = getFilePath(key);
		boolean isUpToDate = false;
		// A missing file counts as out of date; the texts must match exactly.
		if (FileUtils.isFile(filename)) {
			String localContent = new DefaultByteSource()
					.readFileText(filename);
			isUpToDate = content.toString().equals(localContent);
		}
		return isUpToDate;
	}

	private SmsRecord rebuildUpdate(String key, JSONObject update) {
		FileUtils.writeText(getFilePath(key), update.toString());
		FileUtils.deleteFile(getDataFilePath(key));
		return createUpdate(key, update);
	}

	private SmsRecord createUpdate(String key, JSONObject update) {
		return store.parseResource(key, getDataFilePath(key), update);
	}

	private String getFilePath(String key) {
		return FilePaths.joinPath(cacheDir, key);
	}

	/**
	 * Key "abc" gives "abc_data" joined to cacheDir, beside the JSON copy "abc".
	 */
	private String getDataFilePath(String key) {
		return FilePaths.joinPath(cacheDir,
				String.format("%s%s", key, "_data"));
	}

	/**
	 * The cache is found by the result's own key. Only when apply returns true do the hook and
	 * then execute run. If the hook throws, the files stay and true is still returned.
	 */
	private boolean applyItem(SmsTask item) {
		boolean isApplied = false;
		try {
			RecordCache updater = updaters
					.get(item.getResult().getKey());
			if (updater != null && updater.apply(item)) {
				isApplied = true;
				onUpdateApplied(item.getResult());
				// 调用Execute
				item.execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isApplied;
	}

	@Override
	public void onNetworkChanged(NetworkState state) {
		workQueue.startTask(state);
	}

	protected void notifyUpdates(String[] keys, CityListCallback callback) {
		// If the queue refuses the task, the callback gets state 2 and an empty array at once.
		if(!workQueue.startTask(new Object[] { keys, callback })){
			try {
				callback.onResult(2, new String[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
