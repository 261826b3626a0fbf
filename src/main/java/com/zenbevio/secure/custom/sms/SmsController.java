package com.zenbevio.secure.custom.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Watches the SMS that arrive while a pay screen waits for its code, from when the listener is set
 * until unregister(), and hands the listener each message whose text it finds a valid code in.
 */
public class SmsController {
    private final Context context;
    private SmsInterceptListener listener;
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener == null) {
                return;
            }
            StringBuilder body = new StringBuilder();
            for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                if (message != null) {
                    body.append(message.getMessageBody());
                }
            }
            SmsCodeInfo info = listener.parseSmsCode(body.toString());
            if (info != null && info.valid) {
                listener.showSmsInterceptDialog(info);
            }
        }
    };

    public SmsController(Context context) {
        this.context = context;
    }

    public void setListener(SmsInterceptListener listener) {
        this.listener = listener;
        if (!registered) {
            IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
            filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
            registered = true;
        }
    }

    public void unregister() {
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
        listener = null;
    }
}
