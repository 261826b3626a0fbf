/*
 * Edits the saved owner name from the settings screen. It loads the stored name, keeps a copy to
 * detect unsaved changes, and validates each edit while updating a greeting preview. Save checks
 * the length and network access, then sends the name with the stored voice type and phone number.
 * Only on success is the name stored locally before the activity closes. Back, the title and the
 * back arrow all go through the same check: they ask for confirmation when the text differs from
 * the name loaded at start. An UnbindEvent closes the screen.
 */
package com.sg.quaririo.ui.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.callback.ResultCallback;
import com.sg.quaririo.R;
import com.sg.quaririo.event.UnbindEvent;
import com.sg.quaririo.util.PreferenceUtil2;
import com.sg.quaririo.util.CommonUtils;
import com.sg.quaririo.ui.presenter.QuariRioUserConfigPresenter;
import com.sg.quaririo.views.CustomDialog;
import com.lormetec.util.Logger2;
import com.lormetec.util.NetworkUtil2;
import com.lormetec.util.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AliasSettingActivity extends PhoneBackActivity {
    private static final String TAG = "AliasSettingActivity";
    /**
     * Built on each call to dialogShow and read by its button handlers to cancel itself.
     */
    Dialog dialog;
    private EditText editText;
    private String name = "机主";
    private TextView textView_info;
    /**
     * A snapshot of the stored name when the screen opened. checkNeedShowDialog compares the
     * current text against it to decide whether edits would be lost.
     */
    private String mDefaultName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_alias);
        initActionBar();

        textView_info = (TextView) findViewById(R.id.tv_owner);

        editText = (EditText) findViewById(R.id.owner);

        name = (String) PreferenceUtil2.get(this, "role_name", "机主");
        if(TextUtils.isEmpty(name)){
            name = "机主";
        }

        mDefaultName = name;

        editText.setText(name);
        editText.requestFocus();
        editText.setSelection(name.length());
        // The preview is built once here because the watcher is not attached yet and does not fire
        // for the setText above.
        setAliasName();

        // The watcher is registered after the initial setText, so loading the stored name skips
        // the Chinese-only check.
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
                    // setText re-enters afterTextChanged with the restored text.
                    editText.setText(name);
                    editText.requestFocus();
                    editText.setSelection(name.length());
                } else {
                    name = s.toString();
                }
                // The empty check comes after the else branch, so an empty field sets name to the
                // default while the EditText stays empty.
                if (TextUtils.isEmpty(s)) {
                    name = "机主";
                }
                setAliasName();
            }
        });
        // Registration here is paired with unregistering in onDestroy. That pairing lets unbind
        // receive UnbindEvent only while the activity exists.
        CommonUtils.registerEventBus(this);
    }

    @Override
    public void onDestroy() {
        CommonUtils.unregisterEventBus(this);
        super.onDestroy();
    }

    @Override
    protected Fragment getFragment() {
        return null;
    }

    private void initActionBar() {
        ImageView back = (ImageView) findViewById(R.id.icon_arrow);

        TextView title = (TextView) findViewById(R.id.action_bar_tv);
        title.setText("称呼设置");

        ImageView save = (ImageView) findViewById(R.id.edit);
        save.setImageResource(R.drawable.alias_save_bg);
        save.setVisibility(View.VISIBLE);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkNeedShowDialog();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The watcher turns an empty field into the default, so the length limit is the
                // check that usually triggers. An 11-character name shows this toast and sends
                // nothing.
                if (TextUtils.isEmpty(name) || name.length() > 10) {
                    ToastUtils.showToast(AliasSettingActivity.this, "称呼仅支持十个以内的汉字");
                    return;
                }
                if (!NetworkUtil2.isNetworkAvailable(AliasSettingActivity.this)) {
                    ToastUtils.showToast(AliasSettingActivity.this, "请联网后再试");
                    return;
                }

                // The voice assistant type, defaulting to "female", is sent as the role.
                String voiceType = (String) PreferenceUtil2.get(AliasSettingActivity.this,
                        "voice_assistant_type", "female");
                String phoneNumber = (String) PreferenceUtil2.get(AliasSettingActivity.this,
                        "PHONE_NUMBER", "-1");
                Logger2.log(TAG, Logger2.debug ? "NUMBER = " + phoneNumber : "");
                QuariRioUserConfigPresenter configRequest
                        = new QuariRioUserConfigPresenter(AliasSettingActivity.this,
                        phoneNumber);

                Logger2.log(TAG, Logger2.debug ? "alias = " + voiceType + ", name = " + name : "");
                configRequest.setUserConfigRequest(voiceType, name, new ResultCallback() {
                    @Override
                    public void onSuccess(Object... objects) {

                        // The local name is updated only after the server accepts it. A failure
                        // shows an error and keeps the screen open for another try.
                        PreferenceUtil2.putValue(AliasSettingActivity.this, "role_name", name);
                        ToastUtils.showToast(AliasSettingActivity.this, getString(R.string.save_success));
                        finish();
                    }

                    @Override
                    public void onFailure(Object... objects) {
                        QuariRioUserConfigPresenter.showErrorMessage(AliasSettingActivity.this);
                    }
                });
            }
        });
    }

    private void setAliasName() {
        String info = "话术示例：您好，我是" + name + "的助理，请问你找他有什么事？";
        SpannableString spannableString = new SpannableString(info);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#878787")), info.indexOf(name), info.indexOf("的助理，"), 0);
        textView_info.setText(spannableString);
    }

    @Override
    void clickOperator() {
    }

    @Override
    protected void clickTitle() {
        checkNeedShowDialog();
    }

    private void dialogShow() {
        // Cancel only dismisses the dialog and keeps the edits. Affirm dismisses it and closes the
        // activity without saving.
        dialog = new CustomDialog.Builder(this).cancelTouchout(false)
                .view(R.layout.dialog_layout).style(R.style.MyDialog)
                .setContent(R.id.message, "确认要放弃编辑吗？")
                .addViewOnclick(R.id.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                })
                .addViewOnclick(R.id.affirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        finish();
                    }
                })
                .build();
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back is always consumed and sent through checkNeedShowDialog, so it never closes the
        // activity directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            result = true;
            checkNeedShowDialog();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void checkNeedShowDialog() {
        Logger2.log(TAG, Logger2.debug ? "mDefaultName = " + mDefaultName + ", editText.getText().toString() = " + editText.getText().toString() : "");
        // The comparison uses the trimmed field text, not name. For example, if the stored name
        // was the default and the user clears the field, "" differs from the snapshot and the
        // dialog appears, even though name has reverted to the default.
        if (!mDefaultName.equals(editText.getText().toString().trim())) {
            dialogShow();
        } else {
            finish();
        }
    }

    /**
     * Runs on the main thread because it calls finish.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void unbind(UnbindEvent event) {
        finish();
    }
}
