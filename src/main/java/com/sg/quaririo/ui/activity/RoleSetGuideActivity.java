package com.sg.quaririo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.sg.quaririo.R;
import com.sg.quaririo.event.AssistantRefreshEvent;
import com.sg.quaririo.util.CommonUtils;
import com.sg.quaririo.util.PreferenceUtil2;

import org.greenrobot.eventbus.EventBus;

/**
 * The onboarding step between call forwarding and the alias: the assistant's voice, female or
 * male, stored as "voice_assistant_type" for AliasGuideActivity to send with the alias.
 */
public class RoleSetGuideActivity extends Activity implements View.OnClickListener {
    private String role;
    private ImageView woman;
    private ImageView man;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_role_set);
        woman = (ImageView) findViewById(R.id.woman_voice);
        man = (ImageView) findViewById(R.id.man_voice);
        woman.setOnClickListener(this);
        man.setOnClickListener(this);
        findViewById(R.id.role_next_step).setOnClickListener(this);
        findViewById(R.id.role_close).setOnClickListener(this);
        showRole((String) PreferenceUtil2.get(this, "voice_assistant_type", "female"));
        CommonUtils.sendPingbackFlagged("intro_4_pv", 2, this);
    }

    private void showRole(String role) {
        this.role = role;
        boolean male = "male".equals(role);
        man.setImageResource(male ? R.drawable.man_voice_check : R.drawable.man_voice_uncheck);
        woman.setImageResource(male ? R.drawable.woman_voice_uncheck : R.drawable.woman_voice_check);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.woman_voice) {
            showRole("female");
        } else if (v.getId() == R.id.man_voice) {
            showRole("male");
        } else if (v.getId() == R.id.role_next_step) {
            PreferenceUtil2.putValue(this, "voice_assistant_type", role);
            CommonUtils.sendPingbackFlagged("intro_4_ch", 1, this);
            startActivity(new Intent(this, AliasGuideActivity.class));
            finish();
        } else if (v.getId() == R.id.role_close) {
            startActivityForResult(new Intent(this, QuitDialogActivity.class), 5);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5 && resultCode == RESULT_OK) {
            PreferenceUtil2.putValue(this, "ASSISTANT_SHOW_GUID", true);
            CommonUtils.sendPingbackFlagged("intro_4_q_ch", 1, this);
            finish();
            EventBus.getDefault().post(new AssistantRefreshEvent());
        }
    }

    /** Like the other guide steps, back is swallowed: the guide is left by its close button. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
