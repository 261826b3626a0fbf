/*
 * Runs push work as a sticky background service. onCreate builds a main-thread handler and a
 * worker HandlerThread, resets the stored connected flag, and hands both handlers to PushSDK.init.
 * Each start command passes its intent, with the same handlers, to PushSDK.doOnStart. Both calls
 * return LiveData whose first delivered value decides whether the service stops itself. Binding
 * returns a Stub that reads SharedPreferences values, and destruction quits the worker looper,
 * stops the statistics and connection managers, and kills the process.
 */
package com.evrovan.udp.push;

import android.arch.lifecycle.LifecycleService;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Pair;

import com.evrovan.udp.push.common.CommonInfo;
import com.evrovan.udp.push.common.Constants;
import com.evrovan.udp.push.connection.ConnectionManager;
import com.evrovan.udp.push.exception.ExceptionHandler;
import com.evrovan.udp.push.statistics.ActiveManager;
import com.evrovan.udp.push.statistics.LbsManager;
import com.evrovan.udp.push.util.LogUtil;
import com.evrovan.udp.push.util.PreferencesUtil;

public class PushService extends LifecycleService {

	private Stub stub;

	@Override
	public void onCreate() {
		super.onCreate();
		// Created on the thread running onCreate, the service's main thread, so an observer
		// removal sent here runs on that thread; LiveData requires removeObserver to be called on
		// the main thread.
		mMainThreadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {

				case MAIN_THREAD_MSG_REMOVE_OBSERVER:
					// msg.obj must be a Pair of a LiveData and the Observer to detach; any other
					// object type throws ClassCastException here.
					Pair<LiveData, Observer> pair = (Pair<LiveData, Observer>) msg.obj;

					pair.first.removeObserver(pair.second);
					break;

				default:
					break;
				}
			}
		};
		// The worker thread must be started before getLooper is called, because
		// HandlerThread.getLooper returns null for a thread that is not alive.
		mHandlerThread = new HandlerThread("MyHandlerThread");
		mHandlerThread.start();
		// handleMessage acts on no what code, but Runnables posted to this handler still run on
		// the worker thread.
		mHandler = new Handler(mHandlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg == null) {
					return;
				}

				switch (msg.what) {
				default:
					break;
				}
			}
		};

		// CommonInfo and the reset connected flag are both set up before init() hands the handlers
		// to PushSDK.
		CommonInfo.getInstance().init(this);
		SharedPreferences ps = PreferencesUtil.getPreferences(getApplicationContext(), "push_service_setting");
		// Each new service instance starts with is_connected false in push_service_setting, so a
		// value left by an earlier process does not carry over.
		ps.edit().putBoolean("is_connected", false).apply();

		// The crash handler is installed only in non-debug builds, and isInited keeps it from
		// being initialised twice.
		if (!Constants.DEBUG) {
			ExceptionHandler eHandler = ExceptionHandler.getInstance(this);
			if (!eHandler.isInited()) {
				eHandler.init();
			}
		}

		LogUtil.log4Console("TAG", "PushService onCreate");

		init();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		// Call mMainThreadHandler & mHandler in start.
		start(intent);

		// START_STICKY asks the system to recreate the service after it is killed; a recreated
		// start can pass a null intent, which start() forwards and checks only when logging.
		return START_STICKY;
	}

	/**
	 * Message codes that recycleHandler clears from mHandler's queue.
	 */
	public static final int PushSDK_Init = 1, PushSDK_DoOnStart = 2;
	public Handler mHandler;
	public HandlerThread mHandlerThread;

	// Runs observer removal on the main thread
	private Handler mMainThreadHandler;
	/**
	 * The what code that mMainThreadHandler treats as an observer removal.
	 */
	public static final int MAIN_THREAD_MSG_REMOVE_OBSERVER = 0x0f00;

	/**
	 * mHandlerThread is only created in onCreate, so calling this before onCreate throws
	 * NullPointerException.
	 */
	public void recycleHandler() {
		if (mHandler != null) {
			mHandler.removeMessages(PushSDK_Init);
			mHandler.removeMessages(PushSDK_DoOnStart);
		}

		mHandlerThread.getLooper().quit();
	}

	@Override
	public void onDestroy() {
		if (LogUtil.ENABLE_LOG)
			LogUtil.log4Console("Connection_Process", "PushService Destroyed!!!");
		try {
			LogUtil.log4Console("TAG", "PushService onDestroy");

			// The worker looper is quit before the location, activity and connection managers are
			// stopped.
			recycleHandler();

			LbsManager.getInstance().stop(false);
			ActiveManager.getInstance(this).onStop(false);
			ConnectionManager.getInstantce(this).recycleHandler();

			// Killing its own process ends every thread, so code after this call, including
			// super.onDestroy, is not expected to run.
			int pid = android.os.Process.myPid();
			android.os.Process.killProcess(pid);
		} catch (Exception e) {
			if (Constants.DEBUG)
				e.printStackTrace();
		}

		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The Stub is created on the first bind and reused, so every later bind returns the same
		// binder.
		if (null == stub)
			stub = new Stub(this);
		return stub.asBinder();
	}

	// static PushSDK initialize.
	private void init() {
		try {
			LiveData<Boolean> shouldStop = PushSDK.getInstantce(getApplicationContext()).init(mMainThreadHandler,
					mHandler);
			shouldStop.observeForever(new Observer<Boolean>() {
				@Override
				public void onChanged(Boolean value) {
					// The observer detaches on its first delivery, so only the first value counts:
					// true stops this service, false only logs, and null does nothing.
					shouldStop.removeObserver(this);

					if (value == null) {

					} else {
						LogUtil.log4Console("TAG", "PushSDK_Init " + value);

						if (value) {
							Intent intent = new Intent(getApplicationContext(), PushService.class);
							getApplicationContext().stopService(intent);
						}
					}
				}
			});
		} catch (Exception e) {
			if (Constants.DEBUG)
				e.printStackTrace();
		}
	}

	// dynamic PushSDK onStart.
	private void start(final Intent fIntent) {
		try {
			// Unlike init, false stops the service here and true keeps it running; the observer
			// likewise detaches after its first value.
			LiveData<Boolean> doOnStart = PushSDK.getInstantce(getApplicationContext()).doOnStart(fIntent,
					mMainThreadHandler, mHandler);
			doOnStart.observeForever(new Observer<Boolean>() {

				@Override
				public void onChanged(Boolean value) {
					doOnStart.removeObserver(this);

					if (value == null) {

					} else {
						if (!value) {
							Intent intent = new Intent(getApplicationContext(), PushService.class);
							getApplicationContext().stopService(intent);
						}
					}

					// The action and the method and package extras are read only for logging,
					// after the stop decision; a null intent skips this.
					if (fIntent != null) {
						String method = fIntent.getStringExtra("method");
						String action = fIntent.getAction();
						String packageName = fIntent.getStringExtra("package");

						LogUtil.log4Console("TAG", "PushSDK doOnStart " + value + ",action:" + action + ",method:" + method + ",packageName:" + packageName);
					}
				}
			});
		} catch (Exception e) {
			if (Constants.DEBUG)
				e.printStackTrace();
		}
	}

	/**
	 * Binder returned by onBind. Each getter opens the named preferences through PreferencesUtil
	 * on every call and returns the stored value or the caller's default.
	 */
	static class Stub extends IConfigRetriever.Stub {
		Context context;

		private Stub(Context context) {
			this.context = context;
		}

		@Override
		public String getPackageName() throws RemoteException {
			return context.getPackageName();
		}

		@Override
		public int getConfigInt1(String pref, String key, int default_value) throws RemoteException {
			return PreferencesUtil.getPreferences(context, pref).getInt(key, default_value);
		}

		@Override
		public long getConfigLong1(String pref, String key, long default_value) throws RemoteException {
			return PreferencesUtil.getPreferences(context, pref).getLong(key, default_value);
		}

		@Override
		public float getConfigFloat1(String pref, String key, float default_value) throws RemoteException {
			return PreferencesUtil.getPreferences(context, pref).getFloat(key, default_value);
		}

		@Override
		public boolean getConfigBoolean1(String pref, String key, boolean default_value) throws RemoteException {
			return PreferencesUtil.getPreferences(context, pref).getBoolean(key, default_value);
		}

		@Override
		public String getConfigString1(String pref, String key) throws RemoteException {
			// The String getters take no default parameter, so a missing key yields an empty
			// string.
			return PreferencesUtil.getPreferences(context, pref).getString(key, "");
		}

		@Override
		public int getConfigInt2(String pref, String pref1, String key, int default_value) throws RemoteException {
			// The second group passes a second name, pref1, to PreferencesUtil along with pref.
			return PreferencesUtil.getPreferences(context, pref, pref1).getInt(key, default_value);
		}

		@Override
		public long getConfigLong2(String pref, String pref1, String key, long default_value) throws RemoteException {
			return PreferencesUtil.getPreferences(context, pref, pref1).getLong(key, default_value);
		}

		@Override
		public float getConfigFloat2(String pref, String pref1, String key, float default_value) throws RemoteException {
			return PreferencesUtil.getPreferences(context, pref, pref1).getFloat(key, default_value);
		}

		@Override
		public boolean getConfigBoolean2(String pref, String pref1, String key, boolean default_value) throws RemoteException {
			return PreferencesUtil.getPreferences(context, pref, pref1).getBoolean(key, default_value);
		}

		@Override
		public String getConfigString2(String pref, String pref1, String key) throws RemoteException {
			return PreferencesUtil.getPreferences(context, pref, pref1).getString(key, "");
		}

	}
}
