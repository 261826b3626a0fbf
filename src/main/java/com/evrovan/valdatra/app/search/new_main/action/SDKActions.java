/*
 * Runs a command from the launch intent as soon as the screen is created, then closes; only the
 * "charge" command, in any letter case, starts the phone charge screen.
 */
package com.evrovan.valdatra.app.search.new_main.action;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrovan.valdatra.app.search.charge.ChargePhoneActivity;

public class SDKActions extends YPActionBase {
    private String cmd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cmd = getIntent().getStringExtra("cmd");
        if (isValid()) {
            perform();
        }
        // The screen finishes whether or not the command was valid or recognised.
        finish();
    }

    @Override
    public boolean isValid() {
        return super.isValid() && !TextUtils.isEmpty(cmd);
    }

    @Override
    public void perform() {
        if ("charge".equalsIgnoreCase(cmd)) {
            Intent i = new Intent(this, ChargePhoneActivity.class);
            startActivity(i);
        }
    }
}
