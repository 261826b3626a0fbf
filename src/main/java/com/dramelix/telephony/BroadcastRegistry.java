/*
 * Registers runtime broadcast receivers, one per action string, each forwarding its broadcasts to
 * a ReceiverCallback according to the result code. registerReceivers loops over register, which
 * builds a receiver, registers it on the given Context and returns it, or null on failure. Callers
 * keep the returned receivers and pass each one to unregister.
 */
package com.dramelix.telephony;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

//注册动态广播
public class BroadcastRegistry {
	/**
	 * Returns null when actions is null; otherwise entry i holds the receiver for actions[i], or
	 * null where that action was empty or its registration failed.
	 */
	public static BroadcastReceiver[] registerReceivers(final Context context,
			final String[] actions, final ReceiverCallback callback) {
		BroadcastReceiver[] receivers = null;
		try {
			if (actions != null) {
				int count = actions.length;
				BroadcastReceiver[] registered = new BroadcastReceiver[count];
				for (int i = 0; i < count; i++) {
					BroadcastReceiver receiver = register(context, actions[i], callback);
					registered[i] = receiver;
				}
				receivers = registered;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return receivers;
	}


	public static BroadcastReceiver register(final Context context,
			final String action, final ReceiverCallback callback) {

		BroadcastReceiver receiver = null;
		if (!TextUtils.isEmpty(action)) {
			try {
				BroadcastReceiver created = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, final Intent intent) {
						try {
							if (callback != null) {
								// A null callback leaves the receiver registered but doing
								// nothing.
								if (getResultCode() == Activity.RESULT_OK) {
									// 成功
									callback.onReceive(context, intent);
								} else {
									// 失败
									callback.onResultError(context, intent);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				// RECEIVER_NOT_EXPORTED exists from API 33 and keeps other apps' broadcasts out;
				// earlier releases take the two-argument form.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					context.registerReceiver(created, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
				} else {
					context.registerReceiver(created, new IntentFilter(action));
				}
				receiver = created;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return receiver;
	}

	public static void unregister(final Context context,
			final BroadcastReceiver receiver) {
		try {
			// An error, such as unregistering the same receiver twice, is printed and swallowed
			// rather than thrown.
			context.unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
