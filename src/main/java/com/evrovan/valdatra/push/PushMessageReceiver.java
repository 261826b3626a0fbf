/*
 * Reacts to push-service broadcasts by their action. Connection-state actions are ignored; bind
 * saves the client id and calls bindService; click opens MainTabHostActivity with is_from_push_tag
 * set. Receive parses the payload JSON: a non-empty cmd posts call events on EventBus or notifies
 * an unbind, otherwise the JSON goes with the app and message ids to PushDispatcher.
 */
package com.evrovan.valdatra.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sg.quaririo.ui.activity.QuariRioActivity;
import com.sg.quaririo.ui.presenter.QuariRioUserConfigPresenter;
import com.sg.quaririo.util.PreferenceUtil2;
import com.evrovan.valdatra.app.tabhost.MainTabHostActivity;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.lormetec.util.Logger2;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends BroadcastReceiver {
	private static final String TAG = "PushMessageReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}

		String act = intent.getAction();
		// The message is built only when Logger2.enabled is set, so disabled logging skips the
		// string concatenation.
		Logger2.log(
				TAG,
				Logger2.enabled ? ("act = " + act + ", " + "clientid = "
						+ intent.getStringExtra("clientid") + ", " + "text = "
						+ intent.getStringExtra("text")) : "");
		if ("com.evrovan.pushservice.action.pushstate.conn".equals(act)
				|| "com.evrovan.pushservice.action.pushstate.unconn".equals(act)) {
			// connection state changes need no handling
		} else if ("com.evrovan.pushservice.action.bind.RECEIVE".equals(act)) {
			PreferenceUtil2.saveClientId(context,
					intent.getStringExtra("clientid"));
			// A number bound before the client id came is bound again with it.
			new QuariRioUserConfigPresenter(context, null).bindService(context);
		} else if ("com.evrovan.pushservice.action.message.CLICK".equals(act)) {
			Intent notifyintent = new Intent();
			// NEW_TASK lets the start succeed from a non-activity context; CLEAR_TOP removes
			// activities above an existing MainTabHostActivity instance.
			notifyintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			notifyintent.setClass(context, MainTabHostActivity.class);
			notifyintent.putExtra("is_from_push_tag", true);
			ServiceLocator.getInstance().getContext()
					.startActivity(notifyintent);
		} else if ("com.evrovan.pushservice.action.message.RECEIVE".equals(act)) {
			String data = intent.getStringExtra("payload");
			try {
				// A malformed payload throws JSONException here, caught below, so the message is
				// dropped after printStackTrace.
				JSONObject json = new JSONObject(data);
				Logger2.log(TAG,
						Logger2.enabled ? ("JSON = " + json.toString()) : "");
				String cmd = json.optString("cmd");
				String session_id = json.optString("session_id");
				// optString returns an empty string for a missing cmd, which sends such payloads
				// to the dispatcher branch.
				if (!TextUtils.isEmpty(cmd)) {
					if ("endcall".equals(cmd)) {
						EventBus.getDefault().post(
								new QuariRioActivity.PushEndMessage(
										session_id));
					} else if ("startcall".equals(cmd)) {
						// startcall reuses PushEndMessage; the extra true argument sets it apart
						// from endcall.
						EventBus.getDefault().post(
								new QuariRioActivity.PushEndMessage(
										session_id, true));
					} else if ("changedevice".equals(cmd)) {
						QuariRioActivity.notifyUnbind(context, true);
					}
				} else {
					String appid = intent.getStringExtra("app_id");
					String messageid = intent.getStringExtra("message_id");
					JSONObject pushData = new JSONObject(data);
					PushDispatcher.dispatch(new PushMessage(pushData,
							messageid, appid));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
