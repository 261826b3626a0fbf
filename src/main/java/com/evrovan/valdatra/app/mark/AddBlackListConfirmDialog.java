/*
 * Asks whether to block the number and reports the answer to the caller as a boolean result extra.
 * Each choice records its own pingback.
 */
package com.evrovan.valdatra.app.mark;

import android.content.Intent;
import android.os.Bundle;

import com.evrovan.valdatra.app.ui.dialog.ValdatraActivityDialog;
import com.evrovan.valdatra.app.util.PingbackService;

public class AddBlackListConfirmDialog extends ValdatraActivityDialog {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent("将此号码加入黑名单，让TA再也打不进来");
        setTitle("坏人，都需要教训");
        setOkText("教训TA");
        setCancelText("原谅TA");
    }

    @Override
    protected void onOk() {
        super.onOk();
        PingbackService.getInst().increamentPingBackCount("AHR");
        Intent resultData = new Intent();
        resultData.putExtra("result_phone_number", true);
        // Both buttons return RESULT_OK, so the caller must read the boolean extra, true for
        // confirm, to learn which choice was made.
        setResult(RESULT_OK, resultData);
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        Intent resultData = new Intent();
        PingbackService.getInst().increamentPingBackCount("AHS");
        resultData.putExtra("result_phone_number", false);
        setResult(RESULT_OK, resultData);
    }
}
