/*
 * Collects a number and contact details from two text fields and submits them as a background task
 * while a loading dialog shows. The submit button starts disabled, and updateFeedbackButton
 * enables it only when hasNumber and hasContact are both true. submitFeedback checks the trimmed
 * text again before it builds the task. pendingRequest holds the submitted task until
 * clearPendingRequest drops it, and cancelListener is attached to each loading dialog. An
 * underlined link opens a detail page with a fixed address.
 */
package com.evrovan.valdatra.app.compenstate;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.app.ui.ResultPartnerDetailActivity;
import com.evrovan.valdatra.app.ui.dialog.ToastManager;
import com.evrovan.valdatra.app.ui.dialog.LoadingDialog;
import com.evrovan.valdatra.core.task.CommitTask;

public class CompenstateActivity extends Activity {

    private ImageView feedbackImage;
    EditText numberEdit;
    EditText contactEdit;
    TextView feedbackButton;
    /**
     * Assigned on each submit and set back to null by clearPendingRequest.
     */
    CommitTask pendingRequest;

    /**
     * Both flags start false, which matches the button being disabled in onCreate;
     * updateFeedbackButton reads them.
     */
    boolean hasNumber = false;
    boolean hasContact = false;

    private TextWatcher contactWatcher = new ContactWatcher(this);
    private TextWatcher numberWatcher = new NumberWatcher(this);
    private TextView userPolicyView;
    DialogInterface.OnCancelListener cancelListener = new CancelListener(
            this);


    /**
     * Clickability is switched off as well as the look, so taps do nothing while the grey colours
     * show.
     */
    final void disableFeedbackButton() {
        feedbackButton.setClickable(false);
        feedbackButton.setBackgroundColor(Color.parseColor("#66dcdcdc"));
        feedbackButton.setTextColor(Color.parseColor("#828282"));
    }

    // Validates both inputs, then submits the request while a progress dialog is shown
    void submitFeedback() {
        // Text made only of spaces counts as empty: "  " has length 2 but trims to "", so it takes
        // the else branch, which shows a toast, focuses the field and clears it.
        if (numberEdit.getText().length() != 0 && !numberEdit.getText().toString().trim().equals("")) {
            if (contactEdit.getText().length() != 0 && !contactEdit.getText().toString().trim().equals("")) {
                String number = numberEdit.getText().toString().trim();
                String contact = contactEdit.getText().toString().trim();
                LoadingDialog dialog = new LoadingDialog(this, "\u6b63\u5728\u63d0\u4ea4...");
                // Both values reach the task trimmed, contact before number, together with the
                // dialog it is given.
                pendingRequest = new CommitFeedbackTask(this, dialog, contact, number);
                dialog.setCancelListener(cancelListener);
                // After the task is queued, the soft keyboard is hidden using the number field's
                // window token.
                TaskExecutor.getInstance().execute(pendingRequest);
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(numberEdit.getWindowToken(), 0);
            } else {
                ToastManager.getInstance().show("\u8bf7\u8f93\u5165\u4f60\u7684\u8054\u7cfb\u65b9\u5f0f");
                if (!contactEdit.isFocused()) {
                    contactEdit.requestFocus();
                }
                contactEdit.setText("");
            }
        } else {
            ToastManager.getInstance().show("\u8bf7\u8f93\u5165\u8bc8\u9a97\u53f7\u7801");
            if (!numberEdit.isFocused()) {
                numberEdit.requestFocus();
            }
            numberEdit.setText("");
        }
    }

    /**
     * Static, so it can be called without an activity instance; it only forwards to ToastManager.
     */
    static void showToast(String message) {
        ToastManager.getInstance().show(message);
    }

    void openUserPolicy() {
        Intent intent = new Intent(this, ResultPartnerDetailActivity.class);
        ResultPartnerDetailActivity.initIntent(intent, "\u7528\u6237\u8d54\u4ed8\u534f\u8bae",
                "http://haoma.example/compensate.html");
        startActivity(intent);
    }

    // The button is enabled only when both fields hold text
    void updateFeedbackButton() {
        if (hasContact && hasNumber) {
            feedbackButton.setClickable(true);
            // The selector drawable replaces the flat grey background that disableFeedbackButton
            // sets.
            feedbackButton.setBackgroundResource(R.xml.compenstate_btn_selector);
            feedbackButton.setTextColor(Color.parseColor("#FEEDA1"));
        } else {
            disableFeedbackButton();
        }
    }

    void clearPendingRequest() {
        pendingRequest = null;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.compenstate_layout);
        feedbackImage = (ImageView) findViewById( R.id.compenstate_img );
        numberEdit = (EditText) findViewById( R.id.compenstate_edit );
        numberEdit.addTextChangedListener(numberWatcher);
        contactEdit = (EditText) findViewById( R.id.compenstate_contact_info_edit );
        contactEdit.addTextChangedListener(contactWatcher);
        feedbackButton = (TextView) findViewById(R.id.compenstate_feedback_btn);
        feedbackButton.setOnClickListener(new FeedbackClickListener(
                this));
        // Disabled from the start, since both fields begin empty and the flags begin false.
        disableFeedbackButton();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(numberEdit.getWindowToken(), 0);
        userPolicyView = (TextView) findViewById(R.id.compenstate_user_policy);
        // setFlags replaces every paint flag, so the link text keeps only the underline flag.
        userPolicyView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        userPolicyView.setClickable(true);
        userPolicyView.setOnClickListener(new UserPolicyClickListener(this));
    }

}
