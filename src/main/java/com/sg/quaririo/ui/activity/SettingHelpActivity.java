package com.sg.quaririo.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.sg.quaririo.R;
import com.sg.quaririo.util.PreferenceUtil2;

/**
 * How call forwarding is set up, and which carrier the codes are for: choosing a carrier stores it
 * and returns result 1, which makes the caller reload its codes.
 */
public class SettingHelpActivity extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_help);
        findViewById(R.id.icon_arrow).setOnClickListener(this);
        findViewById(R.id.operator_yd).setOnClickListener(this);
        findViewById(R.id.operator_lt).setOnClickListener(this);
        findViewById(R.id.operator_dx).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String provider = null;
        if (v.getId() == R.id.operator_yd) {
            provider = "移动";
        } else if (v.getId() == R.id.operator_lt) {
            provider = "联通";
        } else if (v.getId() == R.id.operator_dx) {
            provider = "电信";
        }
        if (provider != null) {
            PreferenceUtil2.putValue(this, "providers_name", provider);
            setResult(1);
        }
        finish();
    }
}
