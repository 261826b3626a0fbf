/*
 * Base for transparent action screens that run one action on resume. Subclasses read extras in
 * onCreate, narrow isValid and implement perform. onResume then runs perform if the input is
 * valid, or else shows an error toast and closes.
 */
package com.evrovan.valdatra.app.search.new_main.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.sg.valdatra.R;

public abstract class YPActionBase extends Activity implements ActionRunnable {
    protected boolean handled;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawableResource(R.color.transparent_valdatra);
        super.onCreate(savedInstanceState);
        intent = getIntent();
    }

    protected String getExtra(String name) {
        // Without an intent, getExtra returns an empty string while getExtraArray returns null.
        return intent != null ? intent.getStringExtra(name) : "";
    }

    protected String[] getExtraArray(String name) {
        return intent != null ? intent.getStringArrayExtra(name) : null;
    }

    public boolean isValid() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When handled is true this automatic run is skipped; while it is false, each resume
        // repeats the check.
        if (!handled) {
            if (isValid()) {
                perform();
            } else {
                Toast.makeText(this, "请输入正确信息", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // perform is reached only for request code 1 with RESULT_OK, non-null data, valid input
        // and a true key_confirm_result. A false confirmation or any other result closes the
        // screen, while a confirmed result for another request code does nothing.
        if (resultCode == RESULT_OK && data != null && isValid()) {
            boolean ok = data.getBooleanExtra("key_confirm_result", false);
            if (!ok) {
                finish();
            } else {
                switch (requestCode) {
                    case 1:
                        perform();
                        break;
                    default:
                        break;
                }
            }
        } else {
            finish();
        }
    }
}
