/*
 * Sends a carrier query text message chosen by a command from the launch intent. handleCommand
 * maps the command to a query type, reads the current fare info from the service locator and fills
 * in the number and message. perform then sends the text and finishes.
 */
package com.evrovan.valdatra.app.search.new_main.action;

import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.search.fare.FareInfo;
import com.evrovan.valdatra.app.search.fare.FareInfoProvider;
import com.evrovan.valdatra.app.ui.dialog.ToastManager;
import com.evrovan.valdatra.core.locator.ServiceLocator;

public class SMSAction extends YPActionBase {
    private String phoneNumber;
    private String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String cmd = getIntent().getStringExtra("cmd");
        handleCommand(cmd);
    }

    @Override
    public boolean isValid() {
        return super.isValid() && !TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(message);
    }

    @Override
    public void perform() {
        try {
            ToastManager.getInstance().show(R.string.search_check_tel_fare_sending_sms);
            SmsManager smsManager = SmsManager.getDefault();
            // No sent or delivery intents are passed, so the outcome of sending is not reported
            // back.
            smsManager.sendTextMessage(phoneNumber, null, message, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    private void handleCommand(String cmd) {
        // "ll" selects the data query (type 0) and "ye" the balance query (type 1); any other
        // command closes the screen at once.
        int type = -1;
        if ("ll".equalsIgnoreCase(cmd)) {
            type = 0;
        } else if ("ye".equalsIgnoreCase(cmd)) {
            type = 1;
        } else {
            finish();
            return;
        }
        FareInfo fareInfo = ServiceLocator.getInstance().getService(FareInfoProvider.class).getCurrentFareInfo();
        // Without fare info the carrier is unknown, so a toast is shown and nothing is sent.
        if (fareInfo == null) {
            ToastManager.getInstance().show(R.string.search_check_tel_fare_unknown_sp);
            finish();
        } else {
            message = (type == 0) ? fareInfo.getDataCommand() : fareInfo.getBalanceCommand();
            phoneNumber = fareInfo.getServiceNumber();
            perform();
        }
    }
}
