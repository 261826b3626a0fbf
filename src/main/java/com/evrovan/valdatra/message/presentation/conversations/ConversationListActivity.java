/*
 * An activity that forwards straight to the main tab host. It sets a white background, logs an
 * analytics event with an empty parameter map, starts MainTabHostActivity with the tab index extra
 * set to 1, then finishes itself and shows no screen of its own.
 */
package com.evrovan.valdatra.message.presentation.conversations;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.evrovan.valdatra.app.tabhost.MainTabHostActivity;
import com.evrovan.valdatra.app.ui.BaseActivity;

import java.util.HashMap;

public class ConversationListActivity extends BaseActivity {

    public static final int DELETE_CONVERSATION_TOKEN = 1801;
    public static final String INTENT_EXTRA_FROM_SHORTCUT = "intent_extra_from_short_cut";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        super.onCreate(savedInstanceState);
        
        getFlurry().logEvent("短信图标", new HashMap<String, String>());

        // Forward to the main tab host, opening the message tab
        Intent intent = new Intent(this, MainTabHostActivity.class);
        // With CLEAR_TOP, if the tab host is already in the task, the activities above it are
        // cleared instead of a new copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("show_tab_index", 1);
        intent.putExtra("init_short_cut_key_ex", true);
        startActivity(intent);
        finish();
    }
}
