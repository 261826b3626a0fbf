/*
 * Lets the user type a custom tag of at most ten characters for the phone number passed in the
 * intent. On submit, a non-blank tag is stored as a tag entry. For action type 1 it is also saved
 * as a call record with the call time and duration from the intent. The tag goes back to the
 * caller as the result, and Back returns RESULT_CANCELED.
 */
package com.evrovan.valdatra.app.mark;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.mark.CallLogManager;
import com.evrovan.valdatra.framework.mark.MarkTag;

public class AddNewTagActivity extends Activity implements View.OnClickListener {
    private EditText editText;
    private TextView numberText;
    private String number = "";
    /**
     * Never set above zero here and passed unchanged as the record flags.
     */
    private int recordFlags;
    private int actionType;
    private int source = 0;
    private String callTime;
    private String callDuration;

    private CallLogManager callLogManager;

    private TextWatcher tagWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Truncating calls this watcher again through setText; that second pass sees exactly
            // 10 characters and stops. For example, pasting 12 characters keeps the first 10, puts
            // the cursor at the end and shows one toast.
            if (s.length() > 10) {
                CharSequence str = s.subSequence(0, 10);
                editText.setText(str);
                editText.setSelection(10);
                showToast("抱歉，最多输入10个字");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_new_tag_layout);
        Intent intent = getIntent();

        recordFlags = 0;
        // If the extra is absent this becomes null, replacing the empty default.
        number = intent.getStringExtra("extra_number");
        actionType = intent.getIntExtra("extra_action", 0);
        source = intent.getIntExtra("extra_source", 0);
        callTime = intent.getStringExtra("extra_calltime");
        callDuration = intent.getStringExtra("extra_callduration");

        findViewById(R.id.mini_mark_new_tag_commit_btn).setOnClickListener(this);
        numberText = (TextView) findViewById(R.id.mark_number_string);
        numberText.setText(number);

        // Keeps the keyboard open so the user can type at once into the focused field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        editText = (EditText) findViewById(R.id.mark_new_tag_text);
        editText.addTextChangedListener(tagWatcher);
        editText.requestFocus();
        callLogManager = ServiceLocator.getInstance().getService(CallLogManager.class);
    }

    private boolean validateInput() {
        // Whitespace-only input counts as empty.
        if ("".equals(editText.getText().toString().trim())) {
            showToast("请输入身份信息后提交");
            return false;
        }
        return true;
    }

    private void submitTag() {
        if (validateInput()) {
            // The stored tag is not trimmed; trim is used only for the emptiness check.
            String tag = editText.getText().toString();
            MarkTag markTag = new MarkTag(2, tag);
            callLogManager.addEntry(markTag);
            // Only action type 1 also writes the call record, using the current time in
            // milliseconds as its timestamp string.
            if (actionType == 1) {
                callLogManager.addRecord(number, tag, 2, false, source, String.valueOf(System
                        .currentTimeMillis()), callTime, callDuration, null, recordFlags);
            }
            Intent intent = new Intent();
            intent.putExtra("extra_result", tag);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // The result is set before the default handling closes the activity, so the caller
            // sees a cancel.
            setResult(RESULT_CANCELED);
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.mini_mark_new_tag_commit_btn:
            submitTag();
            break;
        }
    }
}
