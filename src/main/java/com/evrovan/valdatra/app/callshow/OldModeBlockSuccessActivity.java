/*
 * Shows a fixed block-success screen in which each of its two buttons simply closes the activity.
 */
package com.evrovan.valdatra.app.callshow;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.sg.valdatra.R;

public class OldModeBlockSuccessActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.old_mode_block_success_view);
        // Both the commit and close buttons call finish, and no result is set for the caller.
        findViewById(R.id.old_block_close_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.old_block_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
