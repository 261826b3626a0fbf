/*
 * Checks for app updates, downloads the new APK into one fixed file with resumable HTTP range
 * requests, verifies its size and MD5, and hands it to the system installer through a dialog, a
 * notification or a direct launch. One shared instance holds the task started last and an action
 * ID. Each download generation carries an ID, and APK writes and completion callbacks go ahead
 * only while that ID is still current, so superseded work stops touching the file. Update
 * metadata, force flags, the check timestamp and the build code recorded at install time live in
 * key-value preferences. deleteOldUpdateFile uses that build code after an upgrade to remove the
 * used APK.
 */
package com.evrovan.valdatra.app.appupdate;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.evrovan.valdatra.app.flurry.FlurryReporter2;
import com.evrovan.valdatra.app.notifications.NotificationHelper;
import com.evrovan.valdatra.app.settingnewstyle.AboutActivity;
import com.evrovan.valdatra.app.startup.RequestRegistry;
import com.evrovan.valdatra.app.ui.dialog.ConfirmDialog;
import com.evrovan.valdatra.app.ui.dialog.ConfirmListener;
import com.evrovan.valdatra.app.ui.dialog.LoadingDialog;
import com.evrovan.valdatra.app.ui.dialog.ToastManager;
import com.evrovan.valdatra.app.util.DebugLog;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.core.storage.KeyValueStore;
import com.evrovan.valdatra.core.locator.DeviceInfo2;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.locator.SysUpgradeListener;
import com.evrovan.valdatra.core.task.BackgroundTask;
import com.evrovan.valdatra.core.task.TaskManager;
import com.evrovan.valdatra.core.util.codec.HashUtil;
import com.evrovan.valdatra.core.util.io.FileUtils;
import com.evrovan.valdatra.framework.network.AppInfo;
import com.evrovan.valdatra.framework.network.NetworkMonitor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppUpdateManager implements OnAppUpdateFinished, SysUpgradeListener {
	
	/**
	 * Eagerly created sole instance returned by getInst; the constructor is private, so every
	 * caller shares one task slot and one action ID.
	 */
	private static AppUpdateManager mAppUpdateManager = new AppUpdateManager();
	
	/**
	 * Generation counter: a download keeps the value it started with and compares it to this one
	 * before resuming, writing the APK or reporting completion. The constructor resets it to 0.
	 */
	private int mActionID = -1;
	/**
	 * Task started last; it is null until the first start and is read by isRunning and by the
	 * preemption rules.
	 */
	private CheckUpdateTask mAppCheckUpdateInstance;

	private AppUpdateManager() {
		mActionID = 0;
	}
	
	/**
	 * After makeInstallPackageIntent has stored app_updated_finished and the build code of that
	 * moment, a different running build code means the app was upgraded. In that case the APK is
	 * deleted, the flag is cleared, the new code is stored, and (true, old code) is returned.
	 * Otherwise it returns (false, stored code), and that code may be empty.
	 */
	Pair<Boolean, String> deleteOldUpdateFile() {
		DeviceInfo2 deviceInfo = ServiceLocator.getInstance().getDeviceInfo();
		String lastBuildCode = SharedPrefs.getInstance().getString("app_updated_build_code", "");
		if(SharedPrefs.getInstance().getBoolean("app_updated_finished", false) && !TextUtils.isEmpty(lastBuildCode)) {
			String curBuildCode = deviceInfo.getBuildCode();
			if(!lastBuildCode.equals(curBuildCode)) {
				deleteAPKFileLocked();
				SharedPrefs.getInstance().putBoolean("app_updated_finished", false);
				SharedPrefs.getInstance().putString("app_updated_build_code", curBuildCode);
				return new Pair<Boolean, String>(true, lastBuildCode);
			}
		}
		return new Pair<Boolean, String>(false, lastBuildCode);
	}

	/**
	 * The ID is bumped before the delete and under the same lock as appendBytesToApkFileLocked, so
	 * a download holding the old ID stops writing instead of refilling the file.
	 */
	private synchronized void deleteAPKFileLocked() {
		increaseActionID();
		FileUtils.deleteFile(AppUpdateConstants.DEFAULT_UPDATE_APK_NAME);
	}
	
	public interface AppUpdateCallbackUpdateInfo {
		void onUpdateInfo(AppUpdateInfo appUpdateInfo);
	}
	
	
	/**
	 * Cancelling the loading dialog only raises this flag; the request already in flight is not
	 * aborted, and its answer is ignored.
	 */
	private DialogInterface.OnCancelListener dlgOnCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			mBeCancelAppUpdate = true;
		}
	};
	private boolean mBeCancelAppUpdate = false;
	/**
	 * With no connection it only shows a toast. Otherwise it runs a MANUAL check behind a loading
	 * dialog. A null answer gets a toast, parsed JSON goes to the caller's callback, and a parse
	 * failure counts as no update, calling onCheckDone.
	 */
	public void doManualCheckEx(final Context context,
			final AppUpdateCallbackUpdateInfo appUpdateCallbackUpdateInfo,
			final AboutActivity.NoUpdateCallback onNoUpdateInfo) {
		if (!ServiceLocator.getInstance().getService(NetworkMonitor.class).getNetworkStatus().isConnected()) {
			ToastManager.getInstance().show("网络连接失败");
		} else {
			// Reset on each check so a cancel from an earlier dialog cannot suppress this result.
			mBeCancelAppUpdate = false;
			LoadingDialog loadingDialog = new LoadingDialog(context, "正在检测更新...");
			loadingDialog.show(new Runnable() {
				@Override
				public void run() {
					RequestRegistry requestRegistry = RequestRegistry.getInstance();
					AppCheck appCheck = new AppCheck(requestRegistry.getItem(requestRegistry.appUpdate).getUrl(), AppUpdateType.MANUAL);
					String jsonString = appCheck.check();
					if (!mBeCancelAppUpdate) {
						if(jsonString == null){//服务器不在家
							TaskExecutor.getInstance().post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(context,"服务器不在家",Toast.LENGTH_SHORT).show();
								}
							});
						}else{
							try {
								JSONObject json = new JSONObject(jsonString);
								AppUpdateInfo appUpdateInfo = new AppUpdateInfo(json);
								if(json != null) {
									appUpdateCallbackUpdateInfo.onUpdateInfo(appUpdateInfo);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								//没有更新。
								TaskExecutor.getInstance().post(new Runnable() {//json解析错误，就认为没有更新-_-||
									@Override
									public void run() {
										onNoUpdateInfo.onCheckDone();
										ToastManager.getInstance().show("已经是最新版本");
									}
								});
							}
						}
					}
				}
			}, dlgOnCancelListener);
		}
	}
	
	public static AppUpdateManager getInst() {
		return mAppUpdateManager;
	}

	/**
	 * 文件md5校验
	 * @param destination
	 * @param remoteMd5String
	 * @return
	 */
	private boolean checkMD5Locked(String destination, String remoteMd5String){
		// Returns false when the path or the expected hash is empty; otherwise it needs an exact
		// string match with the MD5 that HashUtil reports.
		boolean result=false;
        if(!TextUtils.isEmpty(destination) && !TextUtils.isEmpty(remoteMd5String)){
        	String fileMd5String = null;
        	// Hashing holds the manager's lock, so it cannot interleave with appends or deletes
        	// done under the same lock.
        	synchronized (this) {
				fileMd5String =HashUtil.md5OfFile(destination);
			}
                result = remoteMd5String.equals(fileMd5String);
        }
        return result;
	}
	
	//定时检测，
	private void showAutoDialog(final Context context, JSONObject json){
		String currentVersion = null;
		String url = null;
		try {
			currentVersion = json.getString("currentVision");
			url = json.getString("Uri");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String msgStr = "发现新版本:"+currentVersion+"\n"+"是否现在更新？";
		ConfirmDialog confirmDialog = new ConfirmDialog(context, new ConfirmListener() {
			@Override
			public void onOk(Object appUrl) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse((String)appUrl));
				context.startActivity(i);
			}
			@Override
			public void onCancel(Object obj) {
			}
		}, "下载更新", msgStr,"更新", "稍后");
		confirmDialog.tag = url;
		confirmDialog.show();
	}
	private void showInstallDialog(final Context context, JSONObject json){
		String currentVersion = null;
		String url = null;
		try {
			currentVersion = json.getString("currentVision");
			url = json.getString("Uri");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String msgStr = "发现新版本:"+currentVersion+"\n"+"是否现在安装？";
		ConfirmDialog confirmDialog = new ConfirmDialog(context, onInstallClicked, "现在安装", msgStr,"安装", "稍后");
		confirmDialog.tag = url;
		confirmDialog.show();
	}
	/**
	 * Ok launches the installer on the fixed APK path and ignores the object it is given.
	 */
	private ConfirmListener onInstallClicked = new ConfirmListener() {
		@Override
		public void onOk(Object obj) {
			installNewApk();
		}
		@Override
		public void onCancel(Object obj) {
		}
	};
	/**
	 * 只有结果为！=null 时才生效
	 * @param context
	 * @param jsonStr
	 * @throws JSONException
	 */
	private void handlerUpDate(final Context context, final String jsonStr) throws JSONException{
		// Handles the answer from the weekly check. An empty or null answer backdates
		// app_update_time by 604800000 ms (7 × 24 × 3600 × 1000), one full interval. An answer
		// that AppUpdateInfo rejects is dropped. A valid one shows the install dialog when the
		// matching APK is already complete, and the download dialog otherwise.
		if(!TextUtils.isEmpty(jsonStr)){
			AppUpdateInfo appUpdateInfo = null;
			try {
				appUpdateInfo = new AppUpdateInfo(jsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(appUpdateInfo != null){
				boolean hasNewAppUpdateInfo = hasAvailableApk(appUpdateInfo);
				if(hasNewAppUpdateInfo){
					// Reparsing can throw JSONException, which propagates to the onCompletion in
					// checkAppUpdateSevenDay, and that handler also backdates the timestamp.
					showInstallDialog(context,new JSONObject(jsonStr));
				}else{
					showAutoDialog(context,new JSONObject(jsonStr));
				}
			}
		}else{
			SharedPrefs.getInstance().putLong(
					"app_update_time", 
					System.currentTimeMillis() - 604800000L);
		}
	}
	
	public void setAppUpdateInfo(AppUpdateInfo appUpdateInfo){
		setAppUpdateInfo(appUpdateInfo.toString());
	}
	/**
	 * Returns null when nothing is stored, the value was cleared, or it no longer parses.
	 */
	public AppUpdateInfo getAppUpdateInfo(){
		String jsonString = SharedPrefs.getInstance().getString("app_update_info", "");
		AppUpdateInfo appUpdateInfo = null;
		if(!TextUtils.isEmpty(jsonString)){
			try {
				appUpdateInfo = new AppUpdateInfo(jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return appUpdateInfo;
	}
	/**
	 * Returns false at once when the info or its MD5 is missing. The cheap length comparison runs
	 * first, so the file is hashed only when its size equals the announced total.
	 */
	public boolean hasAvailableApk(AppUpdateInfo appUpdateInfo){
		if(appUpdateInfo != null && !TextUtils.isEmpty(AppUpdateConstants.DEFAULT_UPDATE_APK_NAME) && !TextUtils.isEmpty(appUpdateInfo.getMd5())){
			long totalSize = appUpdateInfo.getTotalSize();
			return getLocalFileSizeNonLocked() == totalSize
					&& checkMD5Locked(AppUpdateConstants.DEFAULT_UPDATE_APK_NAME, appUpdateInfo.getMd5());
		}		
		return false;
	}
		
	/**
	 * A running task is kept when its ordinal exceeds the new type's, for example running 2 and
	 * new 1 gives 2 - 1 = 1 > 0, and also when NORMAL arrives while NORMAL_SEVEN runs. When
	 * preempting, the ID is bumped by 1 before the cancel so the old task sees a stale ID. With
	 * nothing running, the current ID is reused.
	 */
	public void doCheckAndUpdate(AppUpdateType appUpdateType, AppUpdateCallback appUpdateCallback) {
		if(isRunning()) {
			AppUpdateType runningType = mAppCheckUpdateInstance.getAppCheckUpdate().getAppUpdateType();
			if(runningType.ordinal() - appUpdateType.ordinal() > 0 || (runningType == AppUpdateType.NORMAL_SEVEN && appUpdateType == AppUpdateType.NORMAL)) {
				return;
			}
			int actionID = increaseAndGetActionIDBlock(1);
			mAppCheckUpdateInstance.cancel(true);
			startNewAppCheckUpdate(appUpdateType, appUpdateCallback, actionID);
		} else {
			int actionID = increaseAndGetActionIDBlock(0);
			startNewAppCheckUpdate(appUpdateType, appUpdateCallback, actionID);
		}
	}

	/**
	 * The task is stored before execution so later requests can compare against it and cancel it.
	 */
	private void startNewAppCheckUpdate(AppUpdateType appUpdateType, AppUpdateCallback appUpdateCallback, int actionID) {
		mAppCheckUpdateInstance = new CheckUpdateTask(appUpdateType, appUpdateCallback, this, actionID) {
			@Override
			protected Boolean doWork() throws Exception {
				RequestRegistry requestRegistry = RequestRegistry.getInstance();
				getAppCheckUpdate().checkAndUpdate(requestRegistry.getItem(
						requestRegistry.appUpdate).getUrl());
				return true;
			}
		};
		TaskExecutor.getInstance().execute(mAppCheckUpdateInstance);
	}

	/**
	 * Both tests reduce to the running ordinal being strictly lower than the new one (running 1,
	 * new 2 gives -1). Only then is the running task replaced. Otherwise the request gets no
	 * callback.
	 */
	public void doAppUpdate(AppUpdateType appUpdateType,
			AppUpdateCallback appUpdateCallback,
			AppUpdateInfo appUpdateInfo) {
		if(isRunning()) {
			AppUpdateType runningType = mAppCheckUpdateInstance.getAppCheckUpdate().getAppUpdateType();
			if(runningType.ordinal() - appUpdateType.ordinal() <= 0 && runningType.ordinal() - appUpdateType.ordinal() < 0) {
				mAppCheckUpdateInstance.cancel(true);
				int actionID = increaseAndGetActionIDBlock(1);
				startNewDoAppUpdate(appUpdateType, appUpdateCallback, appUpdateInfo, this, actionID);
			}
		} else {
			int actionID = increaseAndGetActionIDBlock(0);
			startNewDoAppUpdate(appUpdateType, appUpdateCallback, appUpdateInfo, this, actionID);
		}
	}

	/**
	 * Skips the server query and downloads the given info directly, after counting a pingback and
	 * reporting a manual trigger.
	 */
	private void startNewDoAppUpdate(AppUpdateType appUpdateType,
			AppUpdateCallback appUpdateCallback,
			final AppUpdateInfo appUpdateInfo,
			OnAppUpdateFinished onAppUpdateFinished, 
			int actionID ) {
		PingbackService.getInst().increamentPingBackCount("MANUAL_UPDATE_CHECK");
		
		mAppCheckUpdateInstance = new CheckUpdateTask(appUpdateType, appUpdateCallback, onAppUpdateFinished, actionID) {
			@Override
			protected Boolean doWork() throws Exception {
				getFlurry().reportUpgradeTrigger(getCurNetType(), "手动升级");
				getAppCheckUpdate().doAppUpdate(appUpdateInfo);
				return true;
			}
		};
		TaskExecutor.getInstance().execute(mAppCheckUpdateInstance);
	}

	/**
	 * Goes through makeInstallPackageIntent, so launching also records the install for
	 * deleteOldUpdateFile.
	 */
	public void installNewApk() {
		DebugLog.log("AppUpdateManager.installNewApk()");
		ServiceLocator.getInstance().getContext().startActivity(makeInstallPackageIntent(getHMTApkFilePath()));
	}
	
	public boolean isRunning() {
		if(mAppCheckUpdateInstance != null && mAppCheckUpdateInstance.isRunning()) {
			return true;
		}
		return false;
	}

	AppDownloadTask getAppDownloadTask(AppUpdateType appUpdateType, AppUpdateCallback appUpdateCallback,
			OnAppUpdateFinished onAppUpdateFinished, int actionID) {
		return new AppDownloadTask(appUpdateType, appUpdateCallback, onAppUpdateFinished, actionID);
	}

	/**
	 * Returns the resume offset under the lock: -1 when actionID is stale, telling the caller to
	 * give up. It is 0 when the marker was rewritten and the APK recreated empty, and otherwise
	 * the current APK length. For example, a release interrupted after 12 MB resumes at 12582912
	 * when the marker names the same version.
	 */
	private long getLocalFileSize(AppUpdateInfo appUpdateInfo, int actionID, String versionFileName) {
		synchronized (this) {
			if(actionID != getActionID()) {
				return -1;
			}
			boolean needsDownload = needCreateNewDownloadTask(appUpdateInfo.getVersion(), versionFileName);
			return needsDownload ? 0 : getLocalFileSizeNonLocked();
		}
	}

	private long getLocalFileSizeNonLocked() {
		File f = new File(AppUpdateConstants.DEFAULT_UPDATE_APK_NAME);
		return (f!= null && f.exists())? f.length(): 0;
	}
	
	/**
	 * A marker file holds the version whose bytes are in the APK. With no APK, it writes the
	 * marker, creates an empty APK and returns true. With a missing or empty marker, or a
	 * different version, it rewrites the marker, recreates the APK empty and returns true. With a
	 * matching version it returns false, keeping the partial file.
	 */
	private boolean needCreateNewDownloadTask(String updateVersion, String fileName){
		boolean bNeedCreate = true;

		if(!FileUtils.isFile(AppUpdateConstants.DEFAULT_UPDATE_APK_NAME)){
			FileUtils.writeBytes(fileName, updateVersion.getBytes());
			FileUtils.createFile(AppUpdateConstants.DEFAULT_UPDATE_APK_NAME);
		}else{
			byte[] buffer = FileUtils.readBytes(fileName);
			if(buffer == null || buffer.length == 0){
				FileUtils.writeBytes(fileName, updateVersion.getBytes());
				FileUtils.deleteFile(AppUpdateConstants.DEFAULT_UPDATE_APK_NAME);
				FileUtils.createFile(AppUpdateConstants.DEFAULT_UPDATE_APK_NAME);				
			}else{
				String oldVersion = new String(buffer);
				if(!TextUtils.isEmpty(oldVersion)){
					if(oldVersion.equals(updateVersion)){
						bNeedCreate = false;
					}else{
						FileUtils.writeBytes(fileName, updateVersion.getBytes());
						FileUtils.deleteFile(AppUpdateConstants.DEFAULT_UPDATE_APK_NAME);
						FileUtils.createFile(AppUpdateConstants.DEFAULT_UPDATE_APK_NAME);
					}
				}
			}
		}
		return bNeedCreate;
	}
	
	/**
	 * The first call only records the time. Later calls act once more than 604800000 ms have
	 * passed and a connection exists, for example stored 1000 and now 604801001. The timestamp is
	 * updated before the request, so repeat calls inside the window do nothing.
	 */
	public void checkAppUpdateSevenDay(final Context context){
		KeyValueStore store = ServiceLocator.getInstance().getService(KeyValueStore.class);
		long currTime = System.currentTimeMillis();
		long updateTime = store.getLong("app_update_time", 0L);
		if(updateTime == 0){
			store.putLong("app_update_time",currTime);
		}else if(currTime - updateTime > 604800000L && 
				ServiceLocator.getInstance().getService(NetworkMonitor.class).getNetworkStatus().isConnected()){
			store.putLong("app_update_time", currTime);
			ServiceLocator.getInstance().getService(TaskManager.class).
			execute(new BackgroundTask<String>() {
				@Override
				protected String doWork() throws Exception {
					RequestRegistry requestRegistry = RequestRegistry.getInstance();
					AppCheck appCheck = new AppCheck(requestRegistry.getItem(requestRegistry.appUpdate).getUrl(), AppUpdateType.NORMAL_SEVEN);
					return appCheck.check();
				}
				@Override
				protected void onCompletion(String result, Throwable error, boolean isCanceled) {
					try {
						handlerUpDate(context,result);
					} catch (JSONException e) {
						e.printStackTrace();
						SharedPrefs.getInstance().putLong(
								"app_update_time",
								System.currentTimeMillis() - 604800000L);
					}
				}
			});
		}
	}
	
	/**
	 * chmod 644 makes the file readable to the package installer, which runs as another app; a
	 * failure there is only printed. It also records app_updated_finished and the current build
	 * code for deleteOldUpdateFile.
	 */
	Intent makeInstallPackageIntent(String apkFilePath) {
		Intent install = new Intent(Intent.ACTION_VIEW);
		try {
			chFileInstallMod("644", apkFilePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		SharedPrefs.getInstance().putBoolean("app_updated_finished", true);
		DeviceInfo2 deviceInfo = ServiceLocator.getInstance().getDeviceInfo();
		SharedPrefs.getInstance().putString("app_updated_build_code", deviceInfo.getBuildCode());
		install.setDataAndType(
				Uri.fromFile(new File(apkFilePath)),
				"application/vnd.android.package-archive");
		// The callers start this from a context obtained through ServiceLocator rather than from
		// an activity, which requires a new task.
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		return install;
	}

	/**
	 * Spawns chmod as a child process without waiting for it or reading its exit status.
	 */
	private synchronized void chFileInstallMod(String mode, String apkFilePath) throws IOException {
		String command = "chmod " + mode + " " + apkFilePath;
		Runtime.getRuntime().exec(command);
	}

	/**
	 * Runs one download generation under a fixed action ID. It resolves the resume offset, streams
	 * the rest of the APK and verifies the hash. Progress goes to the callback, and completion
	 * goes to the listener only while its ID is current.
	 */
	final class AppDownloadTask {
		
		private static final int APP_UPDATE_STATUS_START = 100;
		private static final int STATUS_APP_UPDATE_ERROR = 104;
		private static final int STATUS_APP_UPDATE_PROGRESS = 105;
		private static final int STATUS_APP_UPDATE_FINISH = 106;
		private static final int STATUS_APP_UPDATE_START = 107;
		
		private static final int BUFFSIZE = 1024;	//1K
		/**
		 * Each read takes at most 1024 bytes and a flush follows every 128 reads, so the 128 ×
		 * 1024 = 131072-byte buffer cannot overflow.
		 */
		private static final int BUFFERCOUNT = 128;
		private static final int TIME_OUT = 30000;	//30s
		private AppUpdateCallback mAppUpdateCallback;
		private OnAppUpdateFinished onAppUpdateFinished;
		private AppUpdateType appUpdateType;
		private AppUpdateInfo appUpdateInfo;
		
		private final String mFileSaveDir;
		private final String mVersionFileName;
		private final int id;
		
		public AppDownloadTask(AppUpdateType appUpdateType, AppUpdateCallback mAppUpdateCallback, OnAppUpdateFinished onAppUpdateFinished, int id) {
			this.onAppUpdateFinished = onAppUpdateFinished;
			this.appUpdateType = appUpdateType;
			this.mAppUpdateCallback = mAppUpdateCallback;
			this.id = id;
			
			mFileSaveDir = ServiceLocator.getInstance().getFileDir();
			FileUtils.makeDirs(mFileSaveDir);
			
			mVersionFileName = mFileSaveDir + File.separator + "currentDownloadVersion";
		}

		private String check(AppInfo appInfo, AppUpdateType appUpdateType){
			return new AppCheck(appInfo,appUpdateType).check();
		}
		
		/**
		 * Invalid JSON in the answer is only printed, and no error callback follows.
		 */
		public void checkAndUpdate(AppInfo appInfo){
			String jsonStr = check(appInfo,appUpdateType);
			if(!TextUtils.isEmpty(jsonStr)){
				try {
					doAppUpdate(new JSONObject(jsonStr));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		private void doAppUpdate(JSONObject json){
			getFlurry().reportUpgradeTrigger(getCurNetType(), "自动升级");
			
			try {
				AppUpdateInfo appUpdateInfo = new AppUpdateInfo(json);
				doAppUpdate(appUpdateInfo);
			} catch (JSONException e) {
				Log.e("ValdatraApplication", "AppUpdate.doAppUpdate()" + e);
			}
		}

		/**
		 * Always signals start first. A missing URL ends the call with no further callback. An
		 * offset of -1 means a newer generation exists, so it returns quietly. A complete,
		 * verified file finishes without network. Otherwise it downloads and then verifies the
		 * MD5.
		 */
		public void doAppUpdate(AppUpdateInfo appUpdateInfo) {
			this.appUpdateInfo = appUpdateInfo;
			
			setAppUpdateStatus(STATUS_APP_UPDATE_START);
			
			if (!TextUtils.isEmpty(appUpdateInfo.getDownloadUrl())) {
				String url = appUpdateInfo.getDownloadUrl();

				long totalSize = appUpdateInfo.getTotalSize();
				long localSize = getLocalFileSize(appUpdateInfo, id, mVersionFileName);
				
				if (localSize == totalSize && hasAvailableApk(appUpdateInfo)) {
					setAppUpdateStatus(STATUS_APP_UPDATE_FINISH);
					// checkBlock keeps a preempted task from launching an installer or posting a
					// notice.
					if(checkBlock(id) && onAppUpdateFinished != null) {
						onAppUpdateFinished.onDownloadTaskFinished(appUpdateInfo, appUpdateType);
					}
				} else {
					if (localSize >= 0) {
						PingbackService.getInst().increamentPingBackCount("APP_UPDATE_DOWNLOAD");
						download(url, localSize, AppUpdateConstants.DEFAULT_UPDATE_APK_NAME, totalSize);
					} else {
						return;
					}
					// Runs however download returned, so a partial file fails the hash and is
					// reported as an error.
					if (checkMD5Locked(AppUpdateConstants.DEFAULT_UPDATE_APK_NAME, appUpdateInfo.getMd5())) {
						setAppUpdateStatus(STATUS_APP_UPDATE_FINISH);
						if(onAppUpdateFinished != null && checkBlock(id)) {
							onAppUpdateFinished.onDownloadTaskFinished(appUpdateInfo, appUpdateType);
						}
					} else {
						setAppUpdateStatus(STATUS_APP_UPDATE_ERROR);
						return;
					}
				}
			}
		}

		/**
		 * Resumes with the header bytes=lStart-, for example bytes=12582912-. pos is the absolute
		 * offset in the release, so progress and the final flush compare against totalSize. Every
		 * exit reports the bytes read in this session and closes the stream and connection.
		 */
		private void download(String mUrl, long lStart, String sDownloadFile, long totalSize) {
			
			// This is the manager's isRunning, about the latest task; stale generations are
			// stopped by the ID test during appends.
			if(!isRunning()) {
				return;
			}

			getFlurry().reportUpgradeStart(getCurNetType(), lStart, totalSize);
			
			DebugLog.log("ValdatraApplication", "AppUpdate.download()" + mUrl);
			
			HttpURLConnection conn = null;
			BufferedInputStream bis = null;
			long lRange = lStart;			//设置起始位置的标准为上一次下载的位置
			long totalReadSize = 0;
			//上报的下载结果，出错时为错误信息
			String reportResult = "成功";
			try {
				URL url = new URL(mUrl);
				conn = (HttpURLConnection)url.openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(TIME_OUT);			//设置连接超时时间
				//设置下载内容的起始位置
				String sProperty = "bytes=" + lStart + "-";
				conn.setRequestProperty("Range", sProperty);
				
				bis = new BufferedInputStream(conn.getInputStream());
				long pos = 0;
				if (lRange > 0)
					pos = lRange;
				//建立缓存区,提高文件读写效率
				byte[] buffer = new byte[BUFFERCOUNT * BUFFSIZE];
				//缓存区中已读取的字节数
				int offsetSize = 0;
				//单次读取的字节数
				int readSize;
				//循环向文件中写入数据
				int count = 0;
				//试图节约cpu
				long lastRefreshTime = System.currentTimeMillis();
				final long minRefreshTime = 250;
				
				while((readSize = bis.read(buffer, offsetSize, BUFFSIZE)) > 0) {
					if(!isRunning()) {
						return;
					}
					totalReadSize += readSize;
					pos += readSize;
					offsetSize += readSize;
					count++;
					// offsetSize rather than a fixed 128 KB is written, because a read may return
					// fewer than 1024 bytes.
					if(count == BUFFERCOUNT) {
						count = 0;
						// False means the ID went stale or the append failed; the download stops
						// without an error callback.
						if (!appendBytesToApkFileLocked(id, buffer, sDownloadFile, offsetSize)) {
							DebugLog.log("ValdatraApplication", "AppUpdateManager.AppDownloadTask.download(1)");
							return;
						}
						offsetSize = 0;
					}else if(pos == totalSize){
						if(!appendBytesToApkFileLocked(id, buffer, sDownloadFile, offsetSize)) {
							DebugLog.log("ValdatraApplication", "AppUpdateManager.AppDownloadTask.download(2)");
							return;
						}
					}
					//刷新时间间隔
					long curTime = System.currentTimeMillis();
					// Throttled to roughly four updates a second, plus one at the end. 100L * pos
					// / totalSize is integer division: 3000000 of 5000000 gives 60.
					if(curTime - lastRefreshTime > minRefreshTime || pos >= totalSize) {
						
						long percentage = Math.round(100L * pos / totalSize);
						
						String percent = percentage + "%";
						setAppUpdateStatus(STATUS_APP_UPDATE_PROGRESS, percent);
						DebugLog.log("ValdatraApplication", "AppUpdate.download(" + percent + ")");

						lastRefreshTime = curTime;
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				setAppUpdateStatus(STATUS_APP_UPDATE_ERROR);
				reportResult = "错误:" + e.getMessage();
			} catch (ProtocolException e) {
				e.printStackTrace();
				setAppUpdateStatus(STATUS_APP_UPDATE_ERROR);
				reportResult = "错误:" + e.getMessage();
			} catch (IOException e) {
				e.printStackTrace();
				setAppUpdateStatus(STATUS_APP_UPDATE_ERROR);
				reportResult = "错误:" + e.getMessage();
			} catch (Exception e) {
				DebugLog.log("ValdatraApplication", "AppUpdateManager.AppDownloadTask.download()" + e);
				reportResult = "错误:" + e.getMessage();
			} finally {
			    getFlurry().reportUpgradeDone(getCurNetType(), totalReadSize, reportResult);
				if(bis != null) {
					try {
						bis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(conn != null) {
					conn.disconnect();
				}
			}
		}

		/**
		 * PROGRESS needs the percentage as its first argument. Codes without a case are ignored.
		 */
		private void setAppUpdateStatus(int appStatus, String... args) {
			switch(appStatus) {
			case STATUS_APP_UPDATE_START:
				mAppUpdateCallback.onAppUpdateStart();
				break;
			case STATUS_APP_UPDATE_PROGRESS:
				mAppUpdateCallback.onAppUpdateProgress(args[0]);
				break;
			case STATUS_APP_UPDATE_ERROR:
				mAppUpdateCallback.onAppUpdateError();
				break;
			case STATUS_APP_UPDATE_FINISH:
				mAppUpdateCallback.onAppUpdateEnd();
				break;
			}
		}

		public final AppUpdateType getAppUpdateType() {
			return appUpdateType;
		}

		public AppUpdateInfo getAppUpdateInfo() {
			return appUpdateInfo;
		}
	}

	/**
	 * Requires a task to have been started, because the field is null before that.
	 */
	public AppUpdateType getUpdateType() {
		return mAppCheckUpdateInstance.getAppCheckUpdate().getAppUpdateType();
	}
	
	public void doManualUpdate(AppUpdateInfo appUpdateInfo, AppUpdateCallback appUpdateCallback) {
		doAppUpdate(AppUpdateType.MANUAL, appUpdateCallback, appUpdateInfo);
	}
	
	final int getActionID() {
		return mActionID;
	}
	
	final void increaseActionID() {
		mActionID++;
	}

	/**
	 * Atomic add-and-read: a value of 1 starts a generation that invalidates running work, and 0
	 * keeps the current ID.
	 */
	final synchronized int increaseAndGetActionIDBlock(int value) {
		mActionID += value;
		return mActionID;
	}
	
	final synchronized boolean checkBlock(int id) {
		return mActionID == id;
	}

	/**
	 * The ID test and the append share one critical section, so a bump cannot fall between them.
	 */
	private synchronized boolean appendBytesToApkFileLocked(int actionID,
			byte[] buffer, String sDownloadFile,  int offsetSize)
			throws IOException {
		if(actionID != getActionID()) {
			return false;
		}
		return FileUtils.appendBytes(
				sDownloadFile,
				buffer,
				offsetSize);
	}

	/**
	 * NORMAL posts a notification that installs when tapped. FORCE and MANUAL open the installer
	 * at once. Other types, such as NORMAL_SEVEN, do nothing here.
	 */
	@Override
	public void onDownloadTaskFinished(AppUpdateInfo appUpdateInfo, AppUpdateType appUpdateType) {
		if (appUpdateType == AppUpdateType.NORMAL) {
			notifySystem(appUpdateInfo.getTitle(), appUpdateInfo.getText());
		} else if (appUpdateType == AppUpdateType.FORCE || appUpdateType == AppUpdateType.MANUAL) {
			ServiceLocator.getInstance().getContext().startActivity(makeInstallPackageIntent(getHMTApkFilePath()));
		}
	}

	/**
	 * The icon's resource ID doubles as the notification ID, so a newer notice replaces the older
	 * one. FLAG_AUTO_CANCEL removes it on tap.
	 */
	private void notifySystem(String title, String text) {
		Context context = ServiceLocator.getInstance().getContext();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Building the intent here already records the install in preferences, before any tap.
		Intent intent = makeInstallPackageIntent(getHMTApkFilePath());
		PendingIntent pendingIntent = PendingIntent.getActivity(ServiceLocator.getInstance().getContext(), 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = NotificationHelper.build(new Notification.Builder(context).setSmallIcon(android.R.drawable.stat_sys_download_done).setTicker(title)
				.setWhen(System.currentTimeMillis()).setContentTitle(title).setContentText(text).setContentIntent(pendingIntent));

		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		nm.notify(android.R.drawable.stat_sys_download_done, notification);
	}
	
	protected FlurryReporter2 getFlurry() {
		return ServiceLocator.getInstance().getService(FlurryReporter2.class);
	}
	
	private String getCurNetType() {
		return ServiceLocator.getInstance().getService(NetworkMonitor.class).getNetworkStatus().getTypeName();
	}

	/**
	 * Clears stored info only when the build number rose: 120 to 121 clears it, while 121 to 121
	 * keeps it.
	 */
	@Override
	public void onSysUpgraded(int currentBuild, int previousBuild) {
		DebugLog.log("AppUpdateManager.onSysUpgraded.checkSysUpgrade(currentBuild:" + currentBuild + ",previousBuild:" + previousBuild);
		if (currentBuild > previousBuild) {
			setAppUpdateInfo("");
		}
	}
	
	/**
	 * Empty or unparsable input clears the stored info. The force flag and raw JSON are written on
	 * every call, so any non-forced or failed input also clears an earlier forced state.
	 */
	public void setAppUpdateInfo(String jsonString) {
		AppUpdateInfo appUpdateInfo = null;
		boolean success = false;
		boolean forced = false;
		if(!TextUtils.isEmpty(jsonString)){
			try {
				appUpdateInfo = new AppUpdateInfo(jsonString);
				success = true;
				SharedPrefs.getInstance().putString("app_update_info", appUpdateInfo.toString());
				// A release the answer marks forced ("force": 1) is kept for the forced-update screen.
				forced = new JSONObject(jsonString).optInt("force") == 1;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(!success) {
			SharedPrefs.getInstance().putString("app_update_info", "");
		}
		SharedPrefs.getInstance().putBoolean("flag_force_update", forced);
		SharedPrefs.getInstance().putString("info_force_update", forced ? jsonString : "");
	}

	private boolean hasNewAppUpdateInfo() {
		return getAppUpdateInfo() != null;
	}
	
	public boolean hasNewRecommendAppUpdateInfo() {
		AppUpdateInfo appUpdateInfo = getAppUpdateInfo();
		return appUpdateInfo != null && appUpdateInfo.isRecommend();
	}

	public void setShouldShowNewSign(boolean value) {
		SharedPrefs.getInstance().putBoolean("APP_UPDATE_STATUS", value);
	}
	
	/**
	 * Needs both the APP_UPDATE_STATUS flag and stored info that still parses, so clearing the
	 * info in onSysUpgraded hides the sign.
	 */
	public boolean shouldShowNewSign() {
		return (SharedPrefs.getInstance().getBoolean("APP_UPDATE_STATUS", false) && hasNewAppUpdateInfo());
	}

	/**
	 * Like installNewApk() but for any path; it still records the install for deleteOldUpdateFile.
	 */
	public void installNewApk(String apkPath) {
		ServiceLocator.getInstance().getContext().startActivity(makeInstallPackageIntent(apkPath));
    }

	public String getHMTApkFilePath() {
		return AppUpdateConstants.DEFAULT_UPDATE_APK_NAME;
	}
}
