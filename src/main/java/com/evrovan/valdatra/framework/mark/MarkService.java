/*
 * Records call marks (text tags and voice clips) for phone numbers. Each mark is sent to a server
 * in a background task, and one local row per normalized number is kept, along with a per-number
 * pop counter and a tag cache. The store depends on login state: an account-backed MarkPhoneDao
 * when logged in, else a local MarkPhoneTable. onLogin switches the store and copies the old rows
 * over. Marks that failed to send are saved unsynced and re-sent in batches by UploadTask on
 * network changes. For account sync, unsynced rows become items keyed "mark##number", and commit
 * results mark them synced or remove them.
 */
package com.evrovan.valdatra.framework.mark;

import android.text.TextUtils;
import android.util.Log;

import com.evrovan.valdatra.framework.cronus.define.DataSyncItem;
import com.evrovan.valdatra.framework.cronus.service.IDataSyncService;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

import com.evrovan.valdatra.core.database.DatabaseProvider;
import com.evrovan.valdatra.core.http.HttpClient2;
import com.evrovan.valdatra.core.http.NetworkChangeListener;
import com.evrovan.valdatra.core.http.NetworkState;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.BackgroundTask;
import com.evrovan.valdatra.core.task.TaskExecutor;
import com.evrovan.valdatra.core.util.JsonUtils;
import com.evrovan.valdatra.core.util.codec.ByteTextCodec;
import com.evrovan.valdatra.core.util.codec.Codec;
import com.evrovan.valdatra.core.util.io.FilePaths;
import com.evrovan.valdatra.core.util.io.FileUtils;
import com.evrovan.valdatra.framework.network.CompositeCodec;
import com.evrovan.valdatra.framework.network.NetworkMonitor;
import com.evrovan.valdatra.framework.network.RequestBuilder;
import com.evrovan.valdatra.framework.passport.PassportManager;
import com.evrovan.valdatra.framework.passport.PassportService2;
import com.evrovan.valdatra.framework.init.AbstractInitializable;
import com.evrovan.valdatra.framework.refresh.ConfigLoader;
import com.evrovan.valdatra.framework.location.LocationProvider;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;
import com.evrovan.valdatra.service.mark.VoiceMarkManager;

public class MarkService extends AbstractInitializable implements
		NetworkChangeListener, PassportManager.LoginCallback, IDataSyncService,
		VoiceMarkManager {

	/**
	 * Turns voice bytes into the text form sent as the "audio" request parameter.
	 */
	private ByteTextCodec base64Encoder = new ByteTextCodec();

	private DatabaseProvider database;
	/**
	 * Chosen by initStore from login state; the sync methods cast it to MarkPhoneDao, which only
	 * holds after a logged-in initStore.
	 */
	private MarkPhoneTable markStore;

	private NetworkMonitor networkState;
	private NumberLookup phoneManager;
	private HttpClient2 httpClient;
	private TaskExecutor taskExecutor;

	/**
	 * Runs UploadTask and is started with the new state on each network change; its period and key
	 * come from userInfo.
	 */
	private ConfigLoader uploadQueue;
	private PopCountTable popCountTable;

	private LocationProvider userInfo;
	private LocationProvider accountInfo;
	private LocationProvider loginInfo;

	private PassportService2 accountManager;
	
	//同步使用的字段
	private final String markTypeName = "mark";
	/**
	 * Joined with markTypeName to form sync ids, e.g. "mark" + "##" + "+100" gives "mark##+100",
	 * which onDataSyncCommitComplete splits back into its two parts.
	 */
	private final String idSeparator = "##";

	public MarkService(NetworkMonitor networkState, NumberLookup phoneManager,
			HttpClient2 httpClient, TaskExecutor taskExecutor,
			LocationProvider userInfo, LocationProvider accountInfo,
			LocationProvider loginInfo, DatabaseProvider database,
			int markCounterSize) {
		this.database = database;
		accountManager = ServiceLocator.getInstance()
				.get(PassportService2.class);
		// Runs after database and accountManager are assigned, since it reads both.
		initStore();

		this.networkState = networkState;
		this.phoneManager = phoneManager;
		this.httpClient = httpClient;
		this.taskExecutor = taskExecutor;

		// UploadTask reads the userInfo field only when it runs, so assigning that field a few
		// lines below is still in time.
		this.uploadQueue = new ConfigLoader(new UploadTask(), userInfo.getPeriod(),
				userInfo.getKey());
		this.popCountTable = new PopCountTable(database, markCounterSize);

		this.userInfo = userInfo;
		this.accountInfo = accountInfo;
		this.loginInfo = loginInfo;
	}

	/**
	 * Logged-in users get the account-backed MarkPhoneDao and others the plain MarkPhoneTable; it
	 * runs again on login, so markStore can change during the service's life.
	 */
	public void initStore() {
		if (accountManager.isLoggedIn())
			markStore = new MarkPhoneDao(database);
		else
			markStore = new MarkPhoneTable(database);
	}

	/**
	 * Sends one mark to accountInfo's URL and returns the server JSON, or null when the request
	 * throws IOException. Text marks (mark_type 0) are plain getJson calls; other types attach
	 * base64 audio as a body parameter when there is any, else fall back to getJson.
	 */
	private JSONObject postMark(String action, String number, String tag,
			boolean missed, int good, int mark_type, int source,
			String markTime, String calltime, String calldur, byte[] audio,
			int pos) {
		RequestBuilder builder = new RequestBuilder(accountInfo.getUrl());
		builder.appendParam("num", number);
		builder.appendParam("action", action);
		builder.appendParam("mark_type", String.valueOf(mark_type));
		builder.appendParam("tag", tag);
		builder.appendParam("source", String.valueOf(source));
		builder.appendParam("marktime", markTime);
		builder.appendParam("calltime", calltime);
		builder.appendParam("calldura", calldur);
		builder.appendParam("utime", String.valueOf(System.currentTimeMillis()));
		builder.appendParam("pos", String.valueOf(pos));

		// Callers pass -1 to leave "good" out; cancels and voice marks always do.
		if (good >= 0)
			builder.appendParam("good", "" + good);
		if (missed)
			builder.appendParam("missed", "yes");

		JSONObject res = null;
		try {
			if (mark_type == 0) {
				res = httpClient.getJson(builder.build());
			} else {
				Map<String, String> params = new HashMap<String, String>();
				// Audio that encodes to an empty string is not sent.
				if (audio != null && audio.length > 0
						&& !TextUtils.isEmpty(base64Encoder.encodeToString(audio))) {
					params.put("audio", base64Encoder.encodeToString(audio));
				}
				if (params.size() > 0)
					res = httpClient.getJsonWithParams(builder.build(), params);
				else
					res = httpClient.getJson(builder.build());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Returns null when there is no response or Result is non-zero; a response without Result
	 * defaults to 0 and counts as success. Maps HelpAmount to missed, UploadAmount to total,
	 * SucceedInfo to label and rank_nation to blocked.
	 */
	private CallLogState parseResult(JSONObject data) {
		if (data == null
				|| (JsonUtils.getInt(data, "Result", 0) != 0)) {
			return null;
		}

		CallLogState state = new CallLogState();
		state.setMissed(JsonUtils.getInt(data, "HelpAmount", 0));
		state.setTotal(JsonUtils.getInt(data, "UploadAmount", 0));
		state.setLabel(JsonUtils.getString(data, "SucceedInfo", ""));
		state.setBlocked(JsonUtils.getInt(data, "rank_nation", 0));
		return state;
	}

	@Override
	public boolean containsNumber(String number) {
		// An empty number reports true without touching the store.
		if (TextUtils.isEmpty(number)) {
			return true;

		}
		// Rows are keyed by the normalized number from lookupByNumber, so every read and write
		// must normalize the same way.
		String e164 = phoneManager.lookupByNumber(number).getNumber();
		return markStore.exists(e164);
	}

	@Override
	public void removeGroup(PhoneNumberInfo info) {
		if (info != null) {
			markStore.deleteByNumber(info.getNumber());
		}
	}

	/**
	 * Drops the local row and, for voice marks (type 1), the stored audio file.
	 */
	private void markNumberUpdated(String number, int markType) {
		markStore.deleteByNumber(number);
		if (1 == markType)
			deleteAudio(number);
	}

	/**
	 * Shared by the four mark entry points. It normalizes the number on the caller's thread, runs
	 * the server call and store update in a background task, and reports to listener when the task
	 * completes.
	 */
	private void submitMark(final String action, String number,
			final String tag, final int good, final boolean missed,
			final int mark_type, final int source, final String markTime,
			final String calltime, final String calldur, final byte[] audio,
			final CallLogListener listener, final int pos) {

		final PhoneNumberInfo phoneInfo = phoneManager
				.lookupByNumber(number);

		BackgroundTask<CallLogState> marker = new BackgroundTask<CallLogState>() {
			// Starts true and is cleared only when a cancel finds no network, which selects the -1
			// callback instead of -2.
			private AtomicBoolean networkChecked = new AtomicBoolean(true);

			@Override
			protected CallLogState doWork() throws Exception {
				return doMark();
			}

			@Override
			protected void onCompletion(CallLogState result, Throwable error,
					boolean cancelled) {
				notifyResult(result, error, cancelled);
			}

			protected CallLogState doMark() throws Exception {
				String e164Number = phoneInfo.getNumber();
				boolean isVanish = "cancel".equals(action);
				CallLogState state;
				// A cancel with no valid local row finishes locally, without a request, and
				// reports a default state.
				if (isVanish && !markStore.findByNumber(e164Number).isValid()) {
					markNumberUpdated(e164Number, mark_type);
					state = CallLogState.createDefault();
					return state;

				}
				// Offline cancels fail at once; uploads still go ahead, so a failed upload is kept
				// below as unsynced.
				if (isVanish && !networkState.getNetworkStatus().isConnected()) {
					networkChecked.set(false);
					return null;
				}

				// The raw tag is stored locally; only the request gets the URL-encoded form.
				String encodedTag = URLEncoder.encode(tag);
				JSONObject data = postMark(action, e164Number, encodedTag, missed,
						good, mark_type, source, markTime, calltime, calldur,
						audio, pos);
				state = parseResult(data);
				// On success a cancel removes the local row, and a new mark is saved as synced,
				// with audio written for voice marks.
				if (state != null) {
					if (isVanish) {
						markNumberUpdated(e164Number, mark_type);
					} else {
						markStore.saveRow(e164Number, tag, true, mark_type,
								source, markTime, calltime, calldur, pos);
						if (1 == mark_type
								&& audio != null)
							saveAudio(e164Number, audio);
					}
				} else if (!isVanish) {
					// A failed upload is still kept, flagged unsynced, so UploadTask can resend
					// it; a failed cancel leaves the row in place.
					markStore.saveRow(e164Number, tag, false, mark_type,
							source, markTime, calltime, calldur, pos);
					if (1 == mark_type
							&& audio != null)
						saveAudio(e164Number, audio);
				}
				return state;
			}

			protected void notifyResult(CallLogState result,
					Throwable anException, boolean cancelled) {
				// There are three outcomes. A parsed state goes to onStatusChanged; otherwise -2
				// with the number means the request ran but failed, and -1 with null means a
				// cancel was refused offline. Nothing is reported without a listener.
				if (result != null && listener != null)
					listener.onStatusChanged(phoneInfo, result);
				else if (networkChecked.get() && listener != null)
					listener.onCountChanged(phoneInfo, -2);
				else if (listener != null)
					listener.onCountChanged(null, -1);
			}
		};
		// With no listener the task is run as one-way.
		if (listener == null)
			marker.setIsOnewayTask(true);
		taskExecutor.execute(marker);
	}

	@Override
	public void addRecord(String number, String tag, int good,
			boolean missed, int source, String markTime, String calltime,
			String calldur, CallLogListener listener, int pos) {
		// Text mark: type 0 with no audio.
		submitMark("upload", number, tag, good, missed,
				0, source, markTime, calltime,
				calldur, null, listener, pos);
	}

	@Override
	public void cancelTag(String number, String tag, boolean missed, CallLogListener listener) {
		// Cancels a text mark; good -1 omits that parameter and the current time is sent as
		// marktime.
		submitMark("cancel", number, tag, -1, missed, 0, 0,
				String.valueOf(System.currentTimeMillis()), "", "", null, listener, 0);
	}

	@Override
	public void markVoice(String number, boolean missed, byte[] voice, CallLogListener listener) {
		// Voice mark: type 1 with an empty tag and the clip as audio, which doMark also writes to
		// disk when it saves the row.
		submitMark("upload", number, "", -1, missed, 1, 0,
				String.valueOf(System.currentTimeMillis()), "", "", voice, listener, 0);
	}

	@Override
	public void cancelVoice(String number, boolean missed, CallLogListener listener) {
		// Cancels a voice mark; on success or a local-only cancel the audio file is deleted with
		// the row.
		submitMark("cancel", number, "", -1, missed, 1, 0,
				String.valueOf(System.currentTimeMillis()), "", "", null, listener, 0);
	}

	@Override
	public byte[] getVoiceData(String number) {
		if (TextUtils.isEmpty(number))
			return null;
		String e164Number = phoneManager.lookupByNumber(number).getNumber();
		// Locks the service so this read does not interleave with saveAudio and deleteAudio, which
		// lock the same object.
		synchronized (this) {
			return FileUtils.readBytes(audioFileName(e164Number));
		}
	}

	@Override
	public void removeTag(MarkTag tag) {
		synchronized (this) {
			// Skipped until the tag cache is initialized.
			if (!checkInit())
				return;
			markCache.removeTag(tag);
		}
	}

	@Override
	public void onNetworkChanged(NetworkState networkState) {
		uploadQueue.startTask(networkState);
	}

	/**
	 * Resends unsynced text marks as one batch request; uploadQueue runs it through call().
	 */
	private class UploadTask implements Callable {

		/**
		 * An empty batch counts as success. Here a missing Result defaults to -1 and counts as
		 * failure, unlike in parseResult. Only a Result of 0 stores the marks via saveAll; an
		 * IOException returns false.
		 */
		private boolean uploadBatch(ArrayList<CallLogGroup> marks) {
			if (marks.size() == 0)
				return true;

			RequestBuilder builder = new RequestBuilder(userInfo.getUrl());
			builder.appendParam("mark_type",
					String.valueOf(0));
			builder.appendParam("utime", String.valueOf(System
					.currentTimeMillis()));

			Map<String, String> params = buildUploadParams(marks);

			boolean result = false;
			try {
				HttpClient2 httpClient = ServiceLocator.getInstance().get(
						HttpClient2.class);
				JSONObject data = httpClient.getJsonWithParams(builder.build(), params);
				if (data == null)
					result = false;
				else if (JsonUtils.getInt(data, "Result", -1) == 0) {
					markStore.saveAll(marks);
					result = true;
				}
			} catch (IOException e) {
			}

			return result;
		}

		/**
		 * Takes the store's unmarked sample and keeps only type 0 rows, so voice marks are never
		 * batch-uploaded; having no rows returns true.
		 */
		public Boolean uploadUnsynced() throws Exception {
			ArrayList<CallLogGroup> unsyncedMarks = markStore
					.getUnmarkedSample();
			if (unsyncedMarks == null || unsyncedMarks.size() == 0)
				return true;

			ArrayList<CallLogGroup> statMarks = new ArrayList<CallLogGroup>();
			for (CallLogGroup markRecord : unsyncedMarks) {
				if (markRecord.getMarkType() == 0) {
					statMarks.add(markRecord);
				}
			}
			return uploadBatch(statMarks);
		}

		/**
		 * Walks the list from the end, so the JSON array holds marks last-first: [a, b, c] becomes
		 * [c, b, a]. The array text is encoded with CompositeCodec and sent as the single "marks"
		 * parameter. Empty input gives null, but uploadBatch returns before calling it with an
		 * empty list.
		 */
		private Map<String, String> buildUploadParams(ArrayList<CallLogGroup> unsyncedMarks) {
			if (unsyncedMarks.size() == 0)
				return null;

			JSONArray marksData = new JSONArray();
			for (int i = unsyncedMarks.size() - 1; i >= 0; i--) {
				CallLogGroup markRecord = unsyncedMarks.get(i);
				Map<String, String> data = new HashMap<String, String>();
				data.put("num", markRecord.getNumber());
				data.put("tag", markRecord.getTag());
				data.put("source", String.valueOf(markRecord.getMarkSource()));
				data.put("calltime", markRecord.getMarkCallTime());
				data.put("calldura", markRecord.getMarkCallDuration());
				data.put("marktime", markRecord.getMarkTime());
				data.put("pos", String.valueOf(markRecord.getPos()));
				marksData.put(new JSONObject(data));
			}

			Codec dataCoder = new CompositeCodec();
			Map<String, String> params = new HashMap<String, String>();
			params.put("marks",
					dataCoder.encodeString(marksData.toString()));
			return params;
		}

		@Override
		public Object call() throws Exception {
			return uploadUnsynced();
		}

	}

	@Override
	public synchronized void deleteNumber(String number) {
		if (TextUtils.isEmpty(number))
			return;
		String e164Number = phoneManager.lookupByNumber(number).getNumber();
		popCountTable.incrementPopCount(e164Number);
	}

	@Override
	public CallLogGroup findGroup(PhoneNumberInfo mark) {
		return markStore.findByNumber(mark.getNumber());
	}

	/**
	 * Fetches the user's overall counts from loginInfo's URL in the background and reports them to
	 * listener, which must not be null because notifyResult calls it unchecked.
	 */
	@Override
	public void addListener(final CallLogListener listener) {
		BackgroundTask<CallLogState> monitor = new BackgroundTask<CallLogState>() {
			private boolean networkChecked = true;

			@Override
			protected CallLogState doWork() throws Exception {
				return fetchStats();
			}

			@Override
			protected void onCompletion(CallLogState result, Throwable error,
					boolean cancelled) {
				notifyResult(result, error, cancelled);
			}

			protected CallLogState fetchStats() throws Exception {
				if (!networkState.getNetworkStatus().isConnected()) {
					networkChecked = false;
					return null;
				}

				RequestBuilder builder = new RequestBuilder(loginInfo.getUrl());
				Log.v("Test",
						"userid:" + accountManager.getUserId());
				// The session token is sent as userid only when logged in and non-empty; otherwise
				// the request goes without it.
				if (accountManager.isLoggedIn()) {
					String userid = accountManager.getSessionToken();
					if (!TextUtils.isEmpty(userid)) {
						builder.appendParam("userid", userid);
						Log.v("Test", "has userid");
					} else {
						Log.e("Test", "has account---no id");
					}
				} else {
					Log.v("Test", "no-userid");
				}
				JSONObject data = httpClient.getJson(builder.build());
				CallLogState state = parseResult(data);
				if (state != null) {
					Log.v("Test", "UploadAmount:" + state.getTotal());
					Log.v("Test", "HelpAmount:" + state.getMissed());
				}
				return state;
			}

			protected void notifyResult(CallLogState stat, Throwable error,
					boolean cancelled) {
				// A stat goes to onStatusChanged; -2 means the request ran but failed, and -1
				// means there was no network.
				if (stat != null)
					listener.onStatusChanged(null, stat);
				else if (networkChecked)
					listener.onCountChanged(null, -2);
				else
					listener.onCountChanged(null, -1);
			}
		};

		taskExecutor.execute(monitor);
	}

	@Override
	public int count() {
		// Counts every row in the current store, which depends on login state.
		return markStore.countAll();
	}

	@Override
	public int countByNumber(String number) {
		// Numbers with no counter row read as 0.
		return popCountTable.getPopCount(phoneManager.lookupByNumber(number)
				.getNumber());
	}

	/**
	 * Ignores empty numbers and empty clips.
	 */
	private void saveAudio(String number, byte[] audio) {
		if (TextUtils.isEmpty(number) || audio == null || audio.length == 0)
			return;

		synchronized (this) {
			FileUtils.writeBytes(audioFileName(number), audio);
		}
	}

	private void deleteAudio(String number) {
		if (TextUtils.isEmpty(number))
			return;
		synchronized (this) {
			FileUtils.deleteFile(audioFileName(number));
		}
	}

	/**
	 * Builds root/mark_audio/number.audio, e.g. number "+100" gives mark_audio/+100.audio under
	 * the locator root.
	 */
	private String audioFileName(String number) {
		ServiceLocator locator = ServiceLocator.getInstance();
		String markAudioDir = FilePaths.joinPath(locator.getRootDir(),
				"mark_audio");
		return FilePaths.joinPath(markAudioDir, String.format("%s.audio", number));
	}

	/**
	 * Tag cache, replaced on each onInitialize and set to null by onClearInitedState; every use is
	 * guarded by checkInit under the service lock.
	 */
	private TagManager markCache = new TagManager();

	@Override
	public List<MarkTag> getEntries(int tagType) {
		synchronized (this) {
			if (!checkInit()) {
				return new ArrayList<MarkTag>();

			}
			List<MarkTag> entries;
			// Type 1 returns preset tags, 2 custom tags and any other value all tags; before init,
			// an empty list is returned.
			switch (tagType) {
			case 1:
				entries = markCache.getPresetTags();
				break;
			case 2:
				entries = markCache.getCustomTags();
				break;
			default:
				entries = markCache.getAllTags();
				break;
			}

			return entries;
		}
	}

	@Override
	public void addEntry(MarkTag tag) {
		synchronized (this) {
			if (!checkInit())
				return;
			markCache.addTag(tag);
		}
	}

	@Override
	public void onInitialize() {
		// Builds a fresh cache and loads it, so tags held in memory but never saved are dropped.
		markCache = new TagManager();
		markCache.reload();
	}

	@Override
	public void clear() {
		synchronized (this) {
			if (!checkInit())
				return;

			// Writes the tag cache out through save(); nothing is removed from it.
			markCache.save();
		}

	}

	@Override
	public boolean exists(String tag) {
		synchronized (this) {
			if (!checkInit())
				return false;
			return markCache.containsTag(tag);
		}
	}

	@Override
	public ArrayList<CallLogGroup> getGroups() {
		// Returns the store's unmarked rows, the same kind UploadTask samples.
		return markStore.getUnmarked();
	}

	@Override
	public void onClearInitedState() {
		markCache = null;
	}

	@Override
	public void onLogin() {
		initStore();
		migrateMarks();
	}

	/**
	 * Only when logged in and the local table has rows: it copies every row into a new
	 * MarkPhoneDao on a background task.
	 */
	private void migrateMarks() {
		if (accountManager.isLoggedIn()) {
			final MarkPhoneTable cache = new MarkPhoneTable(database);
			if (cache.countAll() == 0)
				return;
			TaskExecutor executor = ServiceLocator
					.getInstance().get(TaskExecutor.class);

			BackgroundTask<String> task = new BackgroundTask<String>() {

				@Override
				protected String doWork() throws Exception {
					return migrate();
				}

				protected String migrate() throws Exception {
					MarkPhoneDao dao = new MarkPhoneDao(database);
					for (CallLogGroup r : cache.getAll()) {
						dao.saveItem(r);
					}
					return null;
				}

				@Override
				protected void onCompletion(String result, Throwable error,
						boolean cancelled) {
					notifyResult(result, error, cancelled);
				}

				protected void notifyResult(String result, Throwable error,
						boolean cancelled) {
					// Calls setUnInited when the copy ends, whether migrate finished or threw.
					synchronized (this) {
						setUnInited();
					}
				}
			};
			executor.execute(task);
		}
	}

	//实现同步接口
	@Override
	public void onDataSyncCommitComplete(List<DataSyncItem> commitedDataSyncItemList) {
		if (null == commitedDataSyncItemList || commitedDataSyncItemList.size() < 1) {
			return;
		}
		Log.e("valdatra_test", "mark--onDataSyncCommitComplete: "+commitedDataSyncItemList.size());
		for (DataSyncItem commitedItem : commitedDataSyncItemList) {
			try {
				String dataId = commitedItem.getDataId();
				String[] splitIds = dataId.split(idSeparator);
				if (splitIds == null || splitIds.length < 2) {
					continue;
				}
				String typeName = splitIds[0];
				String number = splitIds[1];
				
				long commitTime = commitedItem.getLastModify();
				
				MarkRecord mark = null;
				// Other type names leave mark null, so the item is skipped.
				if (TextUtils.equals(typeName, markTypeName)) {
					MarkPhoneDao dao = (MarkPhoneDao) markStore;
					mark = dao.findRecordByNumber(number);
				}
				Log.e("valdatra_test", commitedItem.getOperation()+":"+number);
				// A row is settled only if the row's own sync time is no newer than this commit. A
				// row edited after the commit stays unsynced.
				if (mark != null && commitTime >= mark.syncTime) {
					if (TextUtils.equals(commitedItem.getOperation(), "insert") ||
							TextUtils.equals(commitedItem.getOperation(), "update")){
						if (TextUtils.equals(typeName, markTypeName)) {
							MarkPhoneDao dao = (MarkPhoneDao) markStore;
							dao.updateSyncState(number, true);
						}
						
					}else if (TextUtils.equals(commitedItem.getOperation(), "delete")){ //成功删除后
						if (TextUtils.equals(typeName, markTypeName)) {
							MarkPhoneDao dao = (MarkPhoneDao) markStore;
							dao.removeByNumber(number);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	@Override
	public List<DataSyncItem> getUnSyncData() {
		List<DataSyncItem> unSyncItemList = null;
		MarkPhoneDao dao;
		if (accountManager.isLoggedIn()) {
			unSyncItemList = new ArrayList<DataSyncItem>();
			dao = (MarkPhoneDao) markStore;
			List<MarkRecord> unsyncedMarks = dao.listUnsynced();
			for (MarkRecord record : unsyncedMarks) {
				String dataId = markTypeName+idSeparator+record.number;
				String operation = toSyncOperation(record.syncOperation);
				DataSyncItem unSyncItem = new DataSyncItem(dataId, null, operation, record.syncTime);
				unSyncItemList.add(unSyncItem);
			}
		}
		return unSyncItemList;
	}
	
	/**
	 * Maps "add" to "insert" and "delete" to itself; anything else, including null, becomes
	 * "update".
	 */
	private String toSyncOperation(String operation){
		String dest;
        if (TextUtils.equals(operation, "add")){
        	dest = "insert";
        }else if(TextUtils.equals(operation, "delete")){
        	dest = "delete";
        }else {
        	dest = "update";
        }
        return dest;
	}

	@Override
	public void onClearLocalData() {
		// do nothing
	}

	@Override
	public void onDataSyncUpdate(List<DataSyncItem> updatedDataItemList) {
		//do nothing
	}

	


}
