package com.dramelix.telephony;

import android.content.Context;
import android.content.Intent;

/**
 * onReceive runs for RESULT_OK. Every other result code goes to onResultError.
 */
public interface ReceiverCallback {
   	public void onReceive(Context context, Intent intent);
    public void onResultError(Context context, Intent intent);
}
