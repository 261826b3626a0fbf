/*
 * Receives push broadcasts. When push is enabled, METHOD intents are forwarded straight to
 * PushService; every other action waits for Utils.getConnectedPushService to supply the connected
 * service's package name before dispatch. Dispatch handles three actions: a payload click is
 * acknowledged to the service, a SHOW request builds a notification from the JSON in the data
 * extra, and a notification click rebroadcasts the message inside this app, acknowledges it, then
 * opens a URL or the app. The notification-click intent is the PendingIntent that showNotification
 * itself builds, so both ends share the same extra keys.
 */
package com.evrovan.udp.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.evrovan.udp.push.common.Constants;
import android.support.v4.app.NotificationCompat;
import com.evrovan.udp.push.util.LogUtil;
import com.evrovan.udp.push.util.PreferencesUtil;
import com.evrovan.udp.push.util.Utils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receiver that forwards push broadcasts to the push service
 *
 */
public class PushServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, final Intent intent) {
		try {
			// The receiver can be invoked directly, so a null context or intent ends handling
			// quietly.
			if (context == null || intent == null) {
				return;
			}
			// When push is disabled, every broadcast, METHOD included, is dropped.
			if (!Utils.isPushEnable(context)) {
				return;
			}
			// The METHOD intent keeps its action and extras but is retargeted at PushService,
			// whose start() hands it to PushSDK.doOnStart.
			if ("com.evrovan.pushservice.action.METHOD".equals(intent.getAction())) {
				intent.setClass(context, PushService.class);
				context.startService(intent);
				return;
			}

			// Dispatch waits until the LiveData delivers the connected service's package name;
			// that name may be null or empty.
			LiveData<String> connectedPushService = Utils.getConnectedPushService(context);
			connectedPushService.observeForever(new Observer<String>() {
				@Override
				public void onChanged(String value) {
					dealReceivedBroadcastWithConnectedPushService(context, intent, value);
				}
			});
		} catch (Exception e) {
			// The same exception text goes both to the native log and to the upload log.
			LogUtil.logNative(context, LogUtil.getLogMsg(0, LogUtil.getExceptionInfo(e)));
			LogUtil.writeUpLoadlog(context, LogUtil.getLogMsg(0, LogUtil.getExceptionInfo(e)));
		}
	}

	// 弹出推送消息
	private void showNotification(Context context, String data, String appId, String messageId, String pushId, String messageKey) {
		if (context == null) {
			return;
		}
		try {
			// The click intent is addressed explicitly to this receiver class, so a tap comes back
			// here as the notification CLICK action.
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// content click actions
			Intent clickIntent = new Intent();
			clickIntent.setAction("com.evrovan.pushservice.action.notification.CLICK");
			clickIntent.setClassName(context.getPackageName(), PushServiceReceiver.class.getName());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				clickIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			}
			// data must be a JSON object string; null or malformed data throws JSONException,
			// which is caught below, so nothing is shown. parseItem yields "" for an absent field,
			// so every on/off check below treats a missing value as on.
			JSONObject jObj = new JSONObject(data);
			String title = parseItem(jObj, "title");
			String text = parseItem(jObj, "text");
			String url = parseItem(jObj, "url");
			String logo = parseItem(jObj, "logo");
			String ring = parseItem(jObj, "ring");
			String vibration = parseItem(jObj, "vibrate");
			String clear = parseItem(jObj, "clearable");
			String display = parseItem(jObj, "display");
			String sound = parseItem(jObj, "sound");

			// These extras are read back under the same keys by the notification CLICK branch of
			// dealReceivedBroadcastWithConnectedPushService.
			clickIntent.putExtra("url", url);
			clickIntent.putExtra("app_id", appId);
			clickIntent.putExtra("message_id", messageId);
			clickIntent.putExtra("clearable", clear);
			clickIntent.putExtra("payload", pushId);
			clickIntent.putExtra("title", title);
			clickIntent.putExtra("text", text);

			String pkgName = context.getPackageName();
			// The id comes from message_key: "42" gives id 42, replacing an earlier notification
			// with the same tag and id. An empty key, or "-1", gives a random non-negative int. A
			// non-numeric key throws NumberFormatException, caught below.
			int iId = -1;
			if (!TextUtils.isEmpty(messageKey)) {
				iId = Integer.parseInt(messageKey);
			}
			if (iId == -1) {
				iId = (int) (Math.random() * Integer.MAX_VALUE);
			}
			notificationManager.cancel(pkgName, iId);
			// Using iId as the request code keeps a separate PendingIntent per notification;
			// FLAG_UPDATE_CURRENT only refreshes the extras of one with the same id.
			PendingIntent pClickIntent = PendingIntent.getBroadcast(context, iId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			// Icon &big icon
			int iLogo = context.getResources().getIdentifier("sg_push_default_big_icon", "drawable", context.getPackageName());
			// A logo name starting with a digit, such as "12abc", is skipped. Any other non-empty
			// name is looked up as a drawable in this app and used only when found (id > 0);
			// otherwise the default big icon stays.
			Pattern pattern = Pattern.compile("^(\\d+)(.*)");
			if (!TextUtils.isEmpty(logo) && !pattern.matcher(logo).matches()) {
				int resIconId = context.getResources().getIdentifier(logo, "drawable", context.getApplicationContext().getPackageName());
				if (resIconId > 0) {
					iLogo = resIconId;
				}
			}

			NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(iLogo)
					.setContentTitle(title).setContentText(text).setContentIntent(pClickIntent).setTicker(title).setWhen(System.currentTimeMillis());

			// Lights are always on. ring "0" turns off sound and vibrate "0" turns off vibration;
			// any other value, "" included, enables them.
			int defaults = Notification.DEFAULT_LIGHTS;
			if (!"0".equals(ring)) {
				// A sound name starting with a digit falls back to the default sound; any other
				// name becomes an android.resource URI for the raw resource with that name in this
				// app.
				if (!TextUtils.isEmpty(sound)) {
					Matcher matcher = pattern.matcher(sound);
					if (matcher.matches()) {
						defaults |= Notification.DEFAULT_SOUND;
					} else {
						Uri uri = Uri.parse("android.resource://" + context.getApplicationContext().getPackageName() + "/" + context.getResources().getIdentifier(sound, "raw", context.getApplicationContext().getPackageName()));
						if (uri != null) {
							builder.setSound(uri);
						} else {
							defaults |= Notification.DEFAULT_SOUND;
						}
					}
				} else {
					defaults |= Notification.DEFAULT_SOUND;
				}
			}
			if (!"0".equals(vibration)) {
				defaults |= Notification.DEFAULT_VIBRATE;
			}
			builder.setDefaults(defaults);
			// FLAG_NO_CLEAR is added to the built Notification's flags after build(), not through
			// the builder.
			int flags = 0;
			if ("0".equals(clear)) {
				flags |= Notification.FLAG_NO_CLEAR;
			}
			builder.setAutoCancel(true);
			// display "0" returns after the cancel above, so an earlier notification with the same
			// id is still removed and nothing new appears.
			if ("0".equals(display)) {
				return;
			}
			Notification notification = builder.build();
			notification.flags |= flags;
			notificationManager.notify(pkgName, iId, notification);
		} catch (Exception ex) {
			if (Constants.DEBUG)
				ex.printStackTrace();
		}
	}

	/**
	 * Returns "" for a null object or key, an absent key or a JSON null, otherwise the value's
	 * toString, so a number 0 becomes "0".
	 */
	private String parseItem(JSONObject jObj, String item) {
		String ret = "";
		if (jObj == null || item == null) {
			return ret;
		}
		if (!jObj.isNull(item)) {
			try {
				ret = jObj.get(item).toString();
			} catch (JSONException e) {
				if (Constants.DEBUG)
					e.printStackTrace();
			}
		}
		return ret;
	}
	
	 /**
	  * packName picks the target of the acknowledgements: PushService in that package when it is
	  * non-empty, otherwise this app's own PushService.
	  */
	 private void dealReceivedBroadcastWithConnectedPushService(Context context, Intent intent, String packName) {
         String action = intent.getAction();
         //点击消息的处理
         if ("com.evrovan.pushservice.action.payload.CLICK".equals(action)) {
         	Intent ackIntent = new Intent("com.evrovan.pushservice.action.payload.CLICK_ACK");
         	ackIntent.putExtra("app_id", intent.getStringExtra("app_id"));
         	ackIntent.putExtra("message_id", intent.getStringExtra("message_id"));
         	if (!TextUtils.isEmpty(packName)) {
         		ackIntent.setClassName(packName, PushService.class.getName());
         	} else {
         		ackIntent.setClass(context, PushService.class);
         	}
         	context.startService(ackIntent);
         } else if ("com.evrovan.pushservice.action.notification.SHOW".equals(action)) { // 处理透传消息
         	// SHOW broadcasts are ignored entirely while the stored notification display status is
         	// off.
         	boolean isShowNotification = PreferencesUtil.getNotificationDisplayStatus(context);
         	if (isShowNotification) {
         		String messageId = intent.getStringExtra("message_id");
         		String messageKey = intent.getStringExtra("message_key");
         		String appId = intent.getStringExtra("app_id");
         		String action_data = intent.getStringExtra("data");
         		String pushId = intent.getStringExtra("payload");
         		showNotification(context, action_data, appId, messageId, pushId, messageKey);
         	}
         } else if ("com.evrovan.pushservice.action.notification.CLICK".equals(action)) { // 处理点击消息结果
         	String appId = intent.getStringExtra("app_id");
         	String messageId = intent.getStringExtra("message_id");
         	String url = intent.getStringExtra("url");
         	String payload = intent.getStringExtra("payload");
         	String title = intent.getStringExtra("title");
         	String text = intent.getStringExtra("text");
         	
         	// setPackage confines this broadcast to receivers in this app; from API 12,
         	// FLAG_INCLUDE_STOPPED_PACKAGES lets a stopped app still receive it.
         	Intent remoteIntent = new Intent("com.evrovan.pushservice.action.message.CLICK");
         	remoteIntent.setPackage(context.getPackageName());
         	remoteIntent.putExtra("payload", payload);
         	remoteIntent.putExtra("url", url);
         	remoteIntent.putExtra("title", title);
         	remoteIntent.putExtra("text", text);
         	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
         		remoteIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
         	}
         	context.sendBroadcast(remoteIntent);
         	Intent ackIntent = new Intent("com.evrovan.pushservice.action.notification.CLICK_ACK");
         	ackIntent.putExtra("app_id", appId);
         	ackIntent.putExtra("message_id", messageId);
         	if (!TextUtils.isEmpty(packName)) {
         		ackIntent.setClassName(packName, PushService.class.getName());
         	} else {
         		ackIntent.setClass(context, PushService.class);
         	}
         	context.startService(ackIntent);
         	if (!TextUtils.isEmpty(url)) { // 如果有url统一处理成web页面
             	if (!(url.startsWith("http://") || url.startsWith("https://"))) {
             		url = "http://" + url;
             	}
             	Intent filterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
             	filterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
             	PackageManager pkgManager = context.getPackageManager();
             	List<ResolveInfo> lst = pkgManager.queryIntentActivities(filterIntent, PackageManager.GET_ACTIVITIES);
             	if (lst != null && lst.size() > 0) {
             		context.startActivity(filterIntent);
             	}
         	} else {
             	// Without a URL, the app is launched only when no receiver in this package handles
             	// message.CLICK; if one exists, the broadcast sent above already reached it.
             	Intent filterIntent = new Intent("com.evrovan.pushservice.action.message.CLICK");
             	PackageManager pkgManager = context.getPackageManager();
             	List<ResolveInfo> lst = pkgManager.queryBroadcastReceivers(filterIntent, 0);
             	boolean flag = false;
             	if (lst != null && lst.size() > 0) {
             		for (ResolveInfo info : lst) {
             			String pkgName = info.activityInfo.packageName;
             			if (context.getPackageName().equals(pkgName)) {
             				flag = true;
             				break;
             			}
             		}
             	}
             	if (!flag) { // 回调点击消息的接口， 如果没有就默认打开app
             		// An app with no launcher activity returns null here, and then nothing is
             		// opened.
             		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getApplicationContext().getPackageName());
             		if (launchIntent != null) {
             			context.startActivity(launchIntent);
             		}
             	}
         	}
         }
     }
}
