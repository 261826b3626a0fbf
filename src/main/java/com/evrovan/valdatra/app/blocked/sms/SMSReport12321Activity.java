/*
 * Lets the user report a message sender to a report endpoint. The sender's number and text arrive
 * as intent extras, and the user types their own number. On submit the typed number is checked,
 * then submitReport runs one BackgroundTask on TaskExecutor that builds encoded parameters and
 * calls HttpClient2. A zero status opens the result page in ResultPartnerDetailActivity.
 * reportTask holds the running request, and cancelReport runs before each new submit, on back, on
 * dialog cancel and in onDestroy, so at most one task is held at a time.
 */
package com.evrovan.valdatra.app.blocked.sms;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.startup.RequestRegistry;
import com.evrovan.valdatra.app.ui.ResultPartnerDetailActivity;
import com.evrovan.valdatra.app.ui.dialog.LoadingDialog;
import com.evrovan.valdatra.app.ui.dialog.ToastManager;
import com.evrovan.valdatra.app.ui.widget.KeyboardSensitiveViewWrapper;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.http.HttpClient2;
import com.evrovan.valdatra.core.task.BackgroundTask;
import com.evrovan.valdatra.core.util.JsonUtils;
import com.evrovan.valdatra.core.util.codec.Codec;
import com.evrovan.valdatra.framework.network.CompositeCodec;
import com.evrovan.valdatra.framework.network.RequestBuilder;
import com.evrovan.valdatra.message.presentation.basic.ActionBar;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONObject;

public class SMSReport12321Activity extends Activity {

    private TextView phoneNumberView;
    private TextView smsContentView;
    private EditText reportEditText;
    /**
     * Number of the reported sender, taken from the intent and sent as dest_number.
     */
    private String phoneNumber;
    /**
     * The user's own number, set only after it passes isValidPhoneNumber, and sent as src_number.
     */
    private String myPhoneNumber;
    private String smsContent;
    private int reportType;
    private ActionBar actionBar;

    /**
     * Task of the request in flight, or null; each submit replaces it and cancelReport clears it.
     */
    private BackgroundTask<?> reportTask;
    private ScrollView contentScroll;
    /**
     * Request code that makes onActivityResult close this screen.
     */
    private final int requestCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sms_report12321_layout);
        // bindViews must run before readIntent, which writes into the text views.
        // setupKeyboardListener sets the contentScroll that scrollContentDown needs.
        bindViews();
        initActionBar();
        readIntent(getIntent());
        setupKeyboardListener();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); // 输入法管理器实例
        if (imm != null && this.reportEditText != null)
            imm.hideSoftInputFromWindow(reportEditText.getWindowToken(), 0); // 隐藏键盘
    }

    private void setupKeyboardListener() {
        KeyboardSensitiveViewWrapper entireView = (KeyboardSensitiveViewWrapper) findViewById(R.id.sms_report12321_entire_view);
        this.contentScroll = (ScrollView) findViewById(R.id.sms_report12321_content_scroll);
        // When the keyboard appears the content scrolls down by 100 px; hiding the keyboard does
        // nothing.
        entireView.setInputMethodSwitchListener(new KeyboardSensitiveViewWrapper.InputMethodSwitchListener() {

            @Override
            public void onKeyboardShown() {
                scrollContentDown();
            }

            @Override
            public void onKeyboardHidden() {

            }
        });
    }

    protected void scrollContentDown() {
        // The scroll is posted through the edit text to run 20 ms later rather than at once.
        reportEditText.postDelayed(new Runnable() {
            public void run() {
                contentScroll.scrollBy(0, 100);
            }
        }, 20);// scrollview开始执行的时间
    }

    private void bindViews() {
        phoneNumberView = (TextView) findViewById(R.id.sms_report12321_phonenumber);
        smsContentView = (TextView) findViewById(R.id.sms_report12321_sms);
        reportEditText = (EditText) findViewById(R.id.sms_report12321_report);
    }

    private void initActionBar() {
        FrameLayout mainView = (FrameLayout) findViewById(R.id.sms_report12321_main_view);
        actionBar = (ActionBar) findViewById(R.id.sms_report12321_action_bar);
        actionBar.setMainView(mainView);
        actionBar.setTitle("举报至12321");
        actionBar.showTitleDetail();
        // The action bar's back button hides the keyboard and finishes; the pending request is
        // then canceled in onDestroy.
        actionBar.backClickedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                finish();
            }
        });
        actionBar.hideMoreButton();
        // submitListener is a field initialized when the activity is constructed, so it is already
        // set when onCreate reaches this line.
        actionBar.setFuctionButton("提交", this.submitListener);
    }

    private void readIntent(Intent intent) {
        if (intent != null) {
            phoneNumber = intent.getStringExtra("intent_phone");
            smsContent = intent.getStringExtra("intent_sms");
            reportType = intent.getIntExtra("intent_type", 101);
            phoneNumberView.setText(phoneNumber);
            smsContentView.setText(smsContent);
        }
    }

    @Override
    protected void onDestroy() {
        cancelReport();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Back cancels any request, and returning super's result keeps the default back
            // handling.
            cancelReport();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void submitReport() {
        // Any earlier request is canceled first, so only the newest one is held.
        cancelReport();
        final LoadingDialog loadingDialog = new LoadingDialog(this, "正在举报");
        reportTask = new BackgroundTask() {
            @Override
            protected Object doWork() throws Exception {
                return fetchResult();
            }

            @Override
            protected void onCompletion(Object result, Throwable t, boolean canceled) {
                // A non-JSONObject result would throw a ClassCastException here; fetchResult
                // returns only what httpClient.getJsonWithParams returns.
                handleResult((JSONObject) result, t, canceled);
            }

            protected JSONObject fetchResult() throws Exception {
                RequestRegistry requestRegistry = RequestRegistry.getInstance();
                RequestBuilder builder = new RequestBuilder(
                        requestRegistry.getItem(requestRegistry.uploadReport).getUrl());

                HttpClient2 httpClient = ServiceLocator.getInstance().getService(HttpClient2.class);
                return httpClient.getJsonWithParams(builder.build(), buildReportParams());
            }

            protected void handleResult(JSONObject result, Throwable t, boolean canceled) {
                // The dialog is dismissed before any other check, so it closes on success, error
                // and cancel alike.
                loadingDialog.dismiss();
                if (canceled)
                    return;
                if (result == null) {
                    // With no result, only a connection failure or a missing throwable gets a
                    // message; other exceptions just close the dialog.
                    if (t instanceof HttpHostConnectException) {
                        ToastManager.getInstance().show("网络连接错误");
                    } else if (t == null) {
                        ToastManager.getInstance().show("发生未知错误");
                    }
                } else {
                    // A missing status counts as 1, a failure. Only 0 opens the result page; any
                    // other status shows the server's msg when it is non-empty.
                    int status = JsonUtils.getInt(result, "status", 1);
                    if (status == 0) {
                        openResultDetail();
                    } else {
                        String msg = JsonUtils.getString(result, "msg", "");
                        if (!TextUtils.isEmpty(msg)) {
                            ToastManager.getInstance().show(msg);
                        }
                    }
                }
            }
        };

        TaskExecutor.getInstance().execute(reportTask);
        // Canceling the dialog cancels the task through cancelReport.
        loadingDialog.setCancelListener(cancelListener);
    }

    View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The edit text holds the user's own number, trimmed before the checks. A failed check
            // clears the field and shows a red hint instead.
            String phoneNumber = reportEditText.getText().toString().trim();
            if (isValidPhoneNumber(phoneNumber)) {
                myPhoneNumber = phoneNumber;
                hideKeyboard();
                submitReport();
            } else {
                reportEditText.setText("");
                reportEditText.setHint("请输入正确本机号码");
                reportEditText.setHintTextColor(Color.RED);
            }
        }
    };

    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            cancelReport();
        }
    };

    private void cancelReport() {
        if (reportTask != null) {
            // Nulling the field lets the next submit or exit skip a task that is already canceled.
            reportTask.cancel(true);
            reportTask = null;
        }
    }

    /**
     * Accepts exactly 11 characters, starting with 1 and all digits. A 1 followed by ten digits
     * passes; twelve digits, or eleven characters containing a letter, fail.
     */
    private boolean isValidPhoneNumber(String number) {
        if (number.length() != 11) {
            return false;
        }
        if (!number.startsWith("1")) {
            return false;
        }
        if (!number.matches("[0-9]+")) {
            return false;
        }
        return true;
    }

    private Map<String, String> buildReportParams() {
        // The three fields go into one JSON object. Its text is encoded by CompositeCodec and sent
        // as the single parameter named content.
        Map<String, Object> jsonObject = new HashMap<String, Object>();
        jsonObject.put("src_number", myPhoneNumber);
        jsonObject.put("dest_number", phoneNumber);
        jsonObject.put("content", smsContent);
        String content = new JSONObject(jsonObject).toString();
        Codec codec = new CompositeCodec();
        Map<String, String> map = new HashMap<String, String>();
        map.put("content", codec.encodeString(content));
        return map;
    }

    private void openResultDetail() {
        // Opens the result page on top of this screen without finishing it.
        hideKeyboard();
        RequestRegistry requestRegistry = RequestRegistry.getInstance();
        Intent intent = new Intent(this, ResultPartnerDetailActivity.class);
        RequestBuilder builder = new RequestBuilder(
                requestRegistry.getItem(requestRegistry.reportResult12321).getUrl());
        // The time parameter carries the current time in milliseconds.
        builder.addExtraParam("time", System.currentTimeMillis() + "");
        ResultPartnerDetailActivity.initIntent(intent, "举报详情", builder.toString());
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 closes this screen; results for other codes are passed to super and
        // otherwise ignored.
        if (requestCode == this.requestCode) {
            hideKeyboard();
            finish();
        }
    }
}
