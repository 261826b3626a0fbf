/*
 * Lets the user pick the name that the voice assistant calls its owner during first-run setup,
 * showing a live greeting preview as they type. The name is loaded from preferences, checked on
 * every edit, and sent to the server with the stored voice type as the role. Only after the server
 * reports success is it saved locally, and the user moves on to ExperienceGuideActivity. The close
 * button opens QuitDialogActivity. If the user confirms quitting there, the default name is sent
 * instead, the guide is marked as shown, and listeners get an AssistantRefreshEvent.
 */
package com.sg.quaririo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.callback.ResultCallback;
import com.sg.quaririo.R;
import com.sg.quaririo.event.AssistantRefreshEvent;
import com.sg.quaririo.util.PreferenceUtil2;
import com.sg.quaririo.util.CommonUtils;
import com.sg.quaririo.ui.presenter.QuariRioUserConfigPresenter;
import com.lormetec.util.Logger2;

import org.greenrobot.eventbus.EventBus;

public class AliasGuideActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "AliasGuideActivity";
    private EditText editText;
    /**
     * Holds the last accepted name. The preview and both server requests use it, so it can differ
     * from what the EditText shows.
     */
    private String name = "机主";
    private TextView textView_info;
    private QuariRioUserConfigPresenter configRequest;
    /**
     * Read once in onCreate, defaulting to "-1" when no phone number is stored. The presenter is
     * built from it.
     */
    private String number;
    private String role;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_owner);

        findViewById(R.id.alias_close).setOnClickListener(this);

        textView_info = (TextView) findViewById(R.id.tv_owner);

        editText = (EditText) findViewById(R.id.owner);

        // The watcher is registered before the initial setText further down, so the name loaded
        // from preferences also passes through this check.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only Chinese input is accepted; anything else restores the last valid name
                if (!TextUtils.isEmpty(s) && !CommonUtils.isChinese(s.toString())) {
                    // Calling setText here re-enters afterTextChanged with the restored text
                    // before this call returns.
                    editText.setText(name);
                    editText.requestFocus();
                    editText.setSelection(name.length());
                } else {
                    name = s.toString();
                }
                // This runs after the else branch, so clearing the field leaves the EditText empty
                // while name and the preview fall back to the default.
                if(TextUtils.isEmpty(s)){
                    name = "机主";
                }
                setAliasName();
            }
        });

        findViewById(R.id.owner_next_step).setOnClickListener(this);

        number = (String) PreferenceUtil2.get(this, "PHONE_NUMBER", "-1");
        Logger2.log(TAG, Logger2.debug ? "NUMBER = " + number : "");
        // The stored voice type, default "female", is sent as the role in both
        // setUserConfigRequest calls.
        role = (String) PreferenceUtil2.get(this, "voice_assistant_type", "female");
        configRequest = new QuariRioUserConfigPresenter(this, number);
        name = (String) PreferenceUtil2.get(this, "role_name", "机主");
        if(TextUtils.isEmpty(name)){
            name = "机主";
        }
        setAliasName();
        editText.setText(name);
        editText.requestFocus();
        editText.setSelection(name.length());
        CommonUtils.sendPingbackFlagged("intro_5_pv", 2, this);

        TextView tv = (TextView) findViewById(R.id.Binding);
        tv.getPaint().setFakeBoldText(true);
    }

    /**
     * Rebuilds the greeting preview and greys the name inside it. The fixed prefix before the name
     * is 10 characters long, so a two-character name gets a span from 10 to 12. The span starts at
     * the first occurrence of name in the sentence and ends where the fixed suffix begins.
     */
    private void setAliasName() {
        String info = "话术示例：您好，我是" + name + "的助理，请问你找他有什么事？";
        SpannableString spannableString = new SpannableString(info);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#878787")), info.indexOf(name), info.indexOf("的助理，"), 0);
        textView_info.setText(spannableString);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.owner_next_step:
                configRequest.setUserConfigRequest(role, name, new ResultCallback() {
                    @Override
                    public void onSuccess(Object... objects) {

                        // The name is written to preferences only after the server accepts it. On
                        // failure the activity stays open and the stored name is unchanged.
                        PreferenceUtil2.putValue(AliasGuideActivity.this, "role_name", name);
                        Intent intent = new Intent(AliasGuideActivity.this, ExperienceGuideActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onFailure(Object... objects) {
                        QuariRioUserConfigPresenter.showErrorMessage(AliasGuideActivity.this);
                    }
                });
                // This pingback is sent as soon as the request is issued, whatever its outcome.
                CommonUtils.sendPingbackFlagged("intro_5_ch", 1, this);
                break;
            case R.id.alias_close:
                // Request code 4 must match the check in onActivityResult.
                startActivityForResult(new Intent(this, QuitDialogActivity.class), 4);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4 && resultCode == RESULT_OK) {
            // The guide-shown flag is written before the request, so it stays set even if the
            // request fails. This path never writes role_name locally.
            PreferenceUtil2.putValue(this, "ASSISTANT_SHOW_GUID", true);
            configRequest.setUserConfigRequest(role, "机主", new ResultCallback() {
                @Override
                public void onSuccess(Object... objects) {
                    CommonUtils.sendPingbackFlagged("intro_5_q_ch", 1, AliasGuideActivity.this);
                    finish();
                    EventBus.getDefault().post(new AssistantRefreshEvent());
                }

                @Override
                public void onFailure(Object... objects) {
                    QuariRioUserConfigPresenter.showErrorMessage(AliasGuideActivity.this);
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and does nothing, so the screen can only be left through the next-step
        // or close buttons.
        return keyCode == KeyEvent.KEYCODE_BACK ? true : super.onKeyDown(keyCode, event);
    }
}
