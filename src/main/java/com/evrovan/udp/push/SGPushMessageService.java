/*
 * Receives push intents through onStartCommand and routes each by action to a handler for
 * notification clicks, notification display, payload messages, client-id binding or
 * connection-state changes. Clicks are handled before the push-enabled check, so a click is still
 * forwarded and acknowledged when push is off, while every other action is dropped and the service
 * stopped. Handlers that forward messages to the host app go through sendIntent, which prefers
 * starting the app's own .push.PushReceiveService and otherwise broadcasts. Any exception raised
 * while routing is caught in dealMessage and printed only when Constants.DEBUG is set.
 */
package com.evrovan.udp.push;

import android.app.NotificationManager;
import android.app.Service;
import android.arch.lifecycle.LiveData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Pair;

import com.evrovan.udp.push.common.Constants;
import com.evrovan.udp.push.db.MessageIdManager;
import com.evrovan.udp.push.notification.SGNotificationManager;
import com.evrovan.udp.push.util.LogUtil;
import com.evrovan.udp.push.util.PreferencesUtil;
import com.evrovan.udp.push.util.PushSDKUtil;
import com.evrovan.udp.push.util.Utils;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SGPushMessageService extends Service {

	public SGPushMessageService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes the service unbindable, so it is only reached through startService
		// calls carrying one of the actions below.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		dealMessage(SGPushMessageService.this, intent);
		LogUtil.log4Console("TAG", "SGPushMessageService onStartCommand:" + intent);
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void dealMessage(Context context, Intent intent) {
		if (context == null || intent == null) {
			return;
		}

		try {
			String action = intent.getAction();
			// This check stands apart from the else-if chain and comes before the push-enabled
			// check, so a click is processed even when push is disabled.
			if("com.evrovan.pushservice.action.notification.CLICK".equals(action)){
				dealCommonMsgClick(context, intent);
			}
			// With push disabled the service stops itself here; for a click intent the click has
			// already been forwarded, and for any other action nothing is handled.
			if (!Utils.isPushEnable(context)) {
				stopSelf();
				return;
			}
			if ("com.evrovan.pushservice.action.notification.SHOW".equals(action)) {
				dealCommonMsgReceive(context, intent);
			} else if ("com.evrovan.pushservice.action.message.RECEIVE".equals(action)) {
				dealPayloadMsgReceive(context, intent);
			} else if ("com.evrovan.pushservice.action.bind.RECEIVE".equals(action)) {
				dealPushBind(context, intent);
			} else if ("com.evrovan.pushservice.action.pushstate.conn".equals(action)) {
				dealPushConn(context, true);
			} else if ("com.evrovan.pushservice.action.pushstate.unconn".equals(action)) {
				dealPushConn(context, false);
			}
		} catch (Exception e) {
			// Missing extras (null Bundle), a null or non-numeric message_key and similar failures
			// all end here, aborting the rest of that handler silently.
			if (Constants.DEBUG) {
				e.printStackTrace();
			}
		}
	}

	private void dealPushConn(Context context, boolean conn) {
		if (context == null) {
			return;
		}
		// No package or component is set, so the rebroadcast state reaches any receiver registered
		// for the action, not only this app.
		Intent pushConnIntent = new Intent();
		if (conn) {
			pushConnIntent.setAction("com.evrovan.pushservice.action.pushstate.conn");
		} else {
			pushConnIntent.setAction("com.evrovan.pushservice.action.pushstate.unconn");
		}
		// FLAG_INCLUDE_STOPPED_PACKAGES exists from API 12 and lets broadcasts reach apps in the
		// stopped state; setFlags replaces rather than adds flags.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
			pushConnIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		context.sendBroadcast(pushConnIntent);
	}

	private void dealPushBind(Context context, Intent intent) {
		if (context == null || intent == null) {
			return;
		}
		LogUtil.logNative(SGPushMessageService.this, LogUtil.getLogMsg(2, "SGPushMessageService.dealPushBind()-tag1"));
		// The SDK version string and the push-service priority are written on every bind, before
		// the client id is stored.
		PreferencesUtil.setSDKVersion(context, "4.2");
		PreferencesUtil.setPriority(context, PushSDKUtil.getPushServicePriority(context));

		LogUtil.logNative(SGPushMessageService.this, LogUtil.getLogMsg(2, "SGPushMessageService.dealPushBind()-tag2"));
		// getExtras returns null when the intent has no extras; the resulting exception is caught
		// in dealMessage, so nothing is stored or forwarded.
		Bundle bundle = intent.getExtras();
		String clientId = bundle.getString("clientid");
		PreferencesUtil.putClientId(context, clientId);
		String msg = bundle.getString("msg");

		//转发clientId
		Intent payloadMsgIntent = new Intent("com.evrovan.pushservice.action.bind.RECEIVE");
		LogUtil.logNative(SGPushMessageService.this, LogUtil.getLogMsg(2, "SGPushMessageService.dealPushBind()-tag3"));
		// Scoping the intent to this package makes sendIntent try this app's PushReceiveService
		// before falling back to a broadcast.
		payloadMsgIntent.setPackage(context.getPackageName());
		payloadMsgIntent.putExtra("clientid", clientId);
		payloadMsgIntent.putExtra("msg", msg);
		LogUtil.logNative(SGPushMessageService.this, LogUtil.getLogMsg(2, "SGPushMessageService.dealPushBind()-tag4"));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1){
			LogUtil.logNative(SGPushMessageService.this, LogUtil.getLogMsg(2, "SGPushMessageService.dealPushBind()-tag5"));
			payloadMsgIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
		LogUtil.logNative(SGPushMessageService.this, LogUtil.getLogMsg(2, "SGPushMessageService.dealPushBind()-tag6"));
		sendIntent(context, payloadMsgIntent);
	}

	private void dealPayloadMsgReceive(Context context, Intent intent) {
		if (context == null || intent == null) {
			return;
		}

		LogUtil.logNative(SGPushMessageService.this, LogUtil.getLogMsg(2, "SGPushMessageService.dealPayloadMsgReceive()-tag1"));
		//转发信息
		Bundle bundle = intent.getExtras();
		String payload = bundle.getString("payload");
		String messageId = bundle.getString("message_id");
        String sendTimes = bundle.getString("send_times");

		// The message id and send count are checked together by MessageIdManager; when checkMsg
		// returns false the message is dropped, and send_times itself is never forwarded.
		if (!MessageIdManager.getInstance(SGPushMessageService.this).checkMsg(messageId, sendTimes)) {
			return;
		}

		String appId = bundle.getString("app_id");

		Intent payloadMsgIntent = new Intent("com.evrovan.pushservice.action.message.RECEIVE");
		LogUtil.logNative(SGPushMessageService.this, LogUtil.getLogMsg(2, "SGPushMessageService.dealPayloadMsgReceive()-tag2"));
		payloadMsgIntent.setPackage(context.getPackageName());
		payloadMsgIntent.putExtra("payload", payload);
		payloadMsgIntent.putExtra("app_id", appId);
		payloadMsgIntent.putExtra("message_id", messageId);
		LogUtil.logNative(SGPushMessageService.this, LogUtil.getLogMsg(2, "SGPushMessageService.dealPayloadMsgReceive()-tag3"));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1){
			LogUtil.logNative(SGPushMessageService.this, LogUtil.getLogMsg(2, "SGPushMessageService.dealPayloadMsgReceive()-tag4"));
			payloadMsgIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
		LogUtil.logNative(SGPushMessageService.this, LogUtil.getLogMsg(2, "SGPushMessageService.dealPayloadMsgReceive()-tag5"));
		sendIntent(context, payloadMsgIntent);
		LogUtil.logNative(SGPushMessageService.this, LogUtil.getLogMsg(2, "SGPushMessageService.dealPayloadMsgReceive()-tag6"));
	}

	private void dealCommonMsgReceive(Context context, Intent intent){
		if(context == null || intent == null){
			return;
		}
		// When the display preference is off, show intents are discarded without any notification.
		if(!PreferencesUtil.getNotificationDisplayStatus(context)){
			return;
		}
		// A fresh manager is created per message; init reads the incoming intent, and
		// showNotification is called only after it.
		SGNotificationManager sgNotificationManager = new SGNotificationManager();
		sgNotificationManager.init(context, intent);
		sgNotificationManager.showNotification();
	}

	private void dealCommonMsgClick(Context context, Intent intent){
		if(context == null || intent == null){
			return;
		}
		//转发信息
		LogUtil.logNative(SGPushMessageService.this, LogUtil.getLogMsg(2, "SGPushMessageService.dealCommonMsgClick()-tag1"));
		// Absent extras come back as null and are forwarded as null extras on the CLICK intent.
		String appId = intent.getStringExtra("app_id");
		String messageId = intent.getStringExtra("message_id");
		String messageKey = intent.getStringExtra("message_key");
		String url = intent.getStringExtra("url");
		String payload =  intent.getStringExtra("payload");
		String title = intent.getStringExtra("title");
		String text = intent.getStringExtra("text");

		LogUtil.logNative(SGPushMessageService.this, LogUtil.getLogMsg(2, "SGPushMessageService.dealCommonMsgClick()-tag2"));
		Intent payloadMsgIntent = new Intent("com.evrovan.pushservice.action.message.CLICK");
		payloadMsgIntent.setPackage(context.getPackageName());
		payloadMsgIntent.putExtra("message_id", messageId);
		payloadMsgIntent.putExtra("app_id", appId);
		payloadMsgIntent.putExtra("payload", payload);
		payloadMsgIntent.putExtra("url", url);
		payloadMsgIntent.putExtra("title", title);
		payloadMsgIntent.putExtra("text", text);
		payloadMsgIntent.putExtra("icon_url", intent.getStringExtra("icon_url"));

		LogUtil.logNative(SGPushMessageService.this, LogUtil.getLogMsg(2, "SGPushMessageService.dealCommonMsgClick()-tag3"));
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1){
			LogUtil.logNative(SGPushMessageService.this, LogUtil.getLogMsg(2, "SGPushMessageService.dealCommonMsgClick()-tag4"));
			payloadMsgIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
		LogUtil.logNative(SGPushMessageService.this, LogUtil.getLogMsg(2, "SGPushMessageService.dealCommonMsgClick()-tag5"));
		sendIntent(context, payloadMsgIntent);
		LogUtil.logNative(SGPushMessageService.this, LogUtil.getLogMsg(2, "SGPushMessageService.dealCommonMsgClick()-tag6"));

		//点击回执
		Intent clickIntent = new Intent("com.evrovan.pushservice.action.notification.CLICK_ACK");
		clickIntent.putExtra("app_id", appId);
		clickIntent.putExtra("message_id", messageId);
		LogUtil.logNative(SGPushMessageService.this, LogUtil.getLogMsg(2, "SGPushMessageService.dealCommonMsgClick()-tag7"));
		// The LiveData yields a pair of package lists; observeForever needs no lifecycle owner, so
		// the observer must remove itself.
		final LiveData<Pair<List<String>, List<String>>> appList = Utils.getHighestServiceInfo(context);
		appList.observeForever(new PushManager.HighestAppObserver() {
			@Override
			public void onChanged(Pair<List<String>, List<String>> pair) {
				super.onChanged(pair);
				LogUtil.logNative(SGPushMessageService.this,LogUtil.getLogMsg(2,"SGPushMessageService.dealCommonMsgClick()-tag8"));
				// oldApps and newApps are fields of PushManager.HighestAppObserver; the observer
				// stays registered until both are non-null, so later updates can send further
				// acknowledgements.
				if(oldApps != null && newApps != null){
					appList.removeObserver(this);
				}
				if(pair.first != null){
					LogUtil.logNative(SGPushMessageService.this,LogUtil.getLogMsg(2,"SGPushMessageService.dealCommonMsgClick()-tag9"));
					for(int i = 0; i<oldApps.size(); i++) {
						LogUtil.logNative(SGPushMessageService.this,LogUtil.getLogMsg(2,"SGPushMessageService.dealCommonMsgClick()-tag10"));
						// The same clickIntent is reused, so each iteration overwrites the
						// component and starts PushService in that package with the app and
						// message ids.
						clickIntent.setComponent(new ComponentName(oldApps.get(i), PushService.class.getName()));
						context.startService(clickIntent);
					}
					LogUtil.logNative(SGPushMessageService.this,LogUtil.getLogMsg(2,"SGPushMessageService.dealCommonMsgClick()-tag11"));
				}
				if(pair.second != null){
					LogUtil.logNative(SGPushMessageService.this,LogUtil.getLogMsg(2,"SGPushMessageService.dealCommonMsgClick()-tag9"));
					for(int i = 0; i<newApps.size(); i++) {
						LogUtil.logNative(SGPushMessageService.this,LogUtil.getLogMsg(2,"SGPushMessageService.dealCommonMsgClick()-tag10"));
						clickIntent.setComponent(new ComponentName(newApps.get(i), PushService.class.getName()));
						context.startService(clickIntent);
					}
					LogUtil.logNative(SGPushMessageService.this,LogUtil.getLogMsg(2,"SGPushMessageService.dealCommonMsgClick()-tag11"));
				}
			}
		});
		LogUtil.logNative(SGPushMessageService.this, LogUtil.getLogMsg(2, "SGPushMessageService.dealCommonMsgClick()-tag12"));
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is cancelled by tag (package name) and id (message_key parsed as int);
		// a null or non-numeric key throws, which skips the URL and app-launch steps below, though
		// the acknowledgement observer is already registered.
		manager.cancel(context.getPackageName(), Integer.parseInt(messageKey));
		LogUtil.logNative(SGPushMessageService.this, LogUtil.getLogMsg(2, "SGPushMessageService.dealCommonMsgClick()-tag13"));
		if(!TextUtils.isEmpty(url)){
			if(!url.startsWith("http://") && !url.startsWith("https://")){
				url = "http://" + url;
			}
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// NEW_TASK is required because the activity is started from a service context rather
			// than an activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			List<ResolveInfo> browers = context.getPackageManager().queryIntentActivities(i, 1);
			// The view intent is started only when some activity resolves it, so a device without
			// a matching browser does nothing instead of throwing.
			if(browers != null && browers.size()>0){
				context.startActivity(i);
			}
		}else{
			// With no URL, opening the app is the fallback click action.
			startApp(context);
		}
	}

	private void startApp(final Context context){
		// getServiceInfo throws when the component is not declared, leaving this false.
		boolean hasPushService = false;
		try {
			context.getPackageManager().getServiceInfo(
					new ComponentName(context.getPackageName(), context.getPackageName() + ".push.PushReceiveService"), PackageManager.GET_META_DATA);
			hasPushService = true;
		} catch (Exception e) {
		}

		// If the app declares PushReceiveService, nothing is launched here, since the click was
		// already delivered to that service by sendIntent.
		if(!hasPushService) {
			final Intent clickIntent = new Intent("com.evrovan.pushservice.action.message.CLICK");
			final PackageManager packageManager = context.getPackageManager();
			AsyncTask<Void, Void, List<ResolveInfo>> task = new AsyncTask<Void, Void, List<ResolveInfo>>() {

				@Override
				protected List<ResolveInfo> doInBackground(Void... params) {
					// Runs off the main thread and lists receivers in all packages registered for
					// the CLICK action.
					return packageManager.queryBroadcastReceivers(clickIntent, 0);
				}

				@Override
				protected void onPostExecute(List<ResolveInfo> result) {
					boolean isPushClickReceived = false;
					if (result != null && result.size() > 0) {
						for (ResolveInfo resolveInfo : result) {
							String packageName = resolveInfo.activityInfo.packageName;
							// A receiver in this package means the app handles the click broadcast
							// itself, so no activity is launched.
							if (context.getPackageName().equals(packageName)) {
								isPushClickReceived = true;
								break;
							}
						}
						if (!isPushClickReceived) {
							// Otherwise the launcher activity is opened; getLaunchIntentForPackage
							// returns null when the package has no launcher entry, and then
							// nothing starts.
							Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
							if(intent != null){
								context.startActivity(intent);
							}
						}
					} else {
						Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
						if(intent != null){
							context.startActivity(intent);
						}
					}
				}
			};

			// From API 11 executeOnExecutor runs the task on the thread pool instead of the shared
			// serial executor.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			} else {
				task.execute();
			}
		}
	}

	private void sendIntent(Context context, Intent intent){
		if (intent == null || context == null) {
			return;
		}
		// An intent without a package cannot target PushReceiveService, so it goes out as a plain
		// broadcast.
		if (intent.getPackage() == null) {
			LogUtil.logNative(context, "SGPushMessageService.sendIntent.1");
			context.sendBroadcast(intent);
		} else {
			try {
				LogUtil.logNative(context, "SGPushMessageService.sendIntent.2");
				// The lookup throws NameNotFoundException when the target package does not declare
				// .push.PushReceiveService, sending control to the broadcast fallback below.
				context.getPackageManager().getServiceInfo(new ComponentName(intent.getPackage(), intent.getPackage() + ".push.PushReceiveService"),
						PackageManager.GET_META_DATA);
				LogUtil.logNative(context, "SGPushMessageService.sendIntent.3");
				// setClassName takes the package from context but the class name from the intent's
				// package; every caller sets the intent's package to context's own, so the two
				// agree.
				intent.setClassName(context, intent.getPackage() + ".push.PushReceiveService");
				context.startService(intent);
			} catch (Exception e) {
				// Any failure to find or start the service falls back to broadcasting the same
				// intent.
				LogUtil.logNative(context, "SGPushMessageService.sendIntent.4");
				context.sendBroadcast(intent);
			}
		}
	}

	/**
	 * Returns "" when the object or key is null, when the key is absent or maps to JSON null
	 * (isNull covers both), or when reading fails; otherwise the value's toString, so a stored
	 * number 5 yields "5".
	 */
	private String parseItem(JSONObject jsonObject, String key){
		String item = "";
		if(jsonObject == null || key == null){
			return item;
		}
		if(!jsonObject.isNull(key)){
			try {
				item = jsonObject.get(key).toString();
			} catch (JSONException e) {
				if (Constants.DEBUG) {
					e.printStackTrace();
				}
			}
		}
		return item;
	}
}
