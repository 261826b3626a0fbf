/*
 * Collects a phone number and an SMS code, asks for and checks the code over EventBus, and moves
 * on once the check passes. Two text watchers copy the inputs into number and code, and setButton
 * enables the next button only for an 11-character number and a 6-character code. getSMSCode and
 * verifySMSCode post request events. Results come back as subscribed events on the main thread. A
 * send result can start a 60-second countdown, a verify result of "true" fires two config
 * requests, and a ForwardingGuid event then ends the screen. The action extra picks bind mode or
 * onboarding mode, and initViews, onClick and showForwardingGuid all check it.
 */
package com.sg.quaririo.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sg.quaririo.R;
import com.sg.quaririo.event.AssistantRefreshEvent;
import com.sg.quaririo.event.OperatorEvent;
import com.sg.quaririo.event.PhoneNumberInputEvent;
import com.sg.quaririo.event.SendCodeRequestEvent;
import com.sg.quaririo.event.SendCodeResultEvent;
import com.sg.quaririo.event.VerifyCodeResultEvent;
import com.sg.quaririo.event.VerifyRequestEvent;
import com.sg.quaririo.util.AddressRefreshHelper;
import com.sg.quaririo.util.CodeCountDownTimer;
import com.sg.quaririo.util.CommonUtils;
import com.sg.quaririo.util.PreferenceUtil2;
import com.sg.quaririo.ui.presenter.QuariRioUserConfigPresenter;
import com.sg.quaririo.ui.presenter.SMSVerifyPresenter;
import com.lormetec.util.Logger2;
import com.lormetec.util.ScreenUtils;
import com.lormetec.util.StringUtils;
import com.lormetec.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers itself as the click listener for the close icon, the next button, the send-code text,
 * both agreement links and the three operator options in the dialog, so onClick dispatches on view
 * id.
 */
public class VerifyPhoneNumberActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "VerifyPhoneNumberActivity";
    /**
     * Untrimmed text of the phone field, set to "" rather than null when the field empties. It
     * feeds setButton, both config requests and the result Intent.
     */
    private String number;
    private boolean clickable = true;
    private Button button_next;
    private LinearLayout lv;
    private TextView tv_operator_label;
    private TextView tv_send_code;
    private EditText et_Number;
    private EditText et_sms_code;
    private ImageView iv_clean_number;
    private ImageView iv_clean_code;
    private TextView mTextView;
    /**
     * Untrimmed text of the code field, set to "" when the field empties, and read only by
     * setButton.
     */
    private String code;
    /**
     * Launch extra that may be null; every check compares it with equals on the literal, so null
     * counts as onboarding mode.
     */
    private String action;
    private CheckBox service_cb;
    private SMSVerifyPresenter smsVerifyPersenter;
    /**
     * Holds the countdown from the latest successful send so onDestroy can stop it.
     */
    CodeCountDownTimer myCountDownTimer = null;
    /**
     * Most recent operator dialog; show replaces it on each tap and dialogClosed cancels it.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_verify_layout);
        initViews();
        // EventBus throws if a subscriber registers twice, so the check guards against a repeated
        // onCreate path.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        smsVerifyPersenter = new SMSVerifyPresenter(this);
        CommonUtils.sendPingbackFlagged("intro_2_pv", 2, this);
    }

    private void initViews() {
        action = getIntent().getStringExtra("action");
        ImageView iv_close = (ImageView) findViewById(R.id.iv_close);
        button_next = (Button) findViewById(R.id.next_step);
        // The log message is built only when Logger2.DEBUG is set; otherwise an empty string is
        // passed.
        Logger2.log(TAG, Logger2.DEBUG ? "action = " + action : "");
        // Opening from ScoreActivity or QuariRioListFragment turns the close icon into a
        // back arrow and relabels the button as a bind action. onClick and showForwardingGuid
        // check the same two values.
        if ("ScoreActivity".equals(action) || "QuariRioListFragment".equals(action)) {
            iv_close.setImageResource(R.drawable.left_arrow);
            button_next.setText("绑定");
        }
        iv_close.setOnClickListener(this);
        button_next.setOnClickListener(this);

        TextView service_agreement = (TextView) findViewById(R.id.service_agreement);
        service_agreement.setText(CommonUtils.createGreenSpan("《服务协议》"));
        service_agreement.setOnClickListener(this);
        TextView privacy_agreement = (TextView) findViewById(R.id.privacy_agreement);
        privacy_agreement.setText(CommonUtils.createGreenSpan("《隐私协议》"));
        privacy_agreement.setOnClickListener(this);
        iv_clean_number = (ImageView) findViewById(R.id.icon_clean_number);
        iv_clean_code = (ImageView) findViewById(R.id.icon_clean_code);
        mTextView = (TextView) findViewById(R.id.tv_tips);
        et_Number = (EditText) findViewById(R.id.et_phone);
        lv = (LinearLayout) findViewById(R.id.item_operator);
        tv_operator_label = (TextView) findViewById(R.id.tv_operator_label);
        et_sms_code = (EditText) findViewById(R.id.et_code);
        tv_send_code = (TextView) findViewById(R.id.acquire_code);
        tv_send_code.setOnClickListener(this);
        service_cb = (CheckBox) findViewById(R.id.service_cb);
        et_Number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty means no characters, so a field holding only spaces still counts as a
                // number here.
                if (!TextUtils.isEmpty(s)) {
                    number = s.toString();
                    iv_clean_number.setVisibility(View.VISIBLE);
                    // The event fires each time the length lands on exactly 11. Replacing one
                    // digit goes 11, 10, 11 and posts again.
                    if (number.length() == 11) {
                        EventBus.getDefault().post(new PhoneNumberInputEvent(1, number));
                    }
                } else {
                    number = "";
                    iv_clean_number.setVisibility(View.GONE);
                }
                setButton();
            }
        });
        et_sms_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    code = s.toString();
                    iv_clean_code.setVisibility(View.VISIBLE);
                    // Hides the keyboard once a sixth character arrives, the same length setButton
                    // needs for the code.
                    if (s.length() > 5){
                        CommonUtils.hideKeyboard(VerifyPhoneNumberActivity.this);
                    }
                } else {
                    code = "";
                    iv_clean_code.setVisibility(View.GONE);
                }
                setButton();
            }
        });
        iv_clean_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text runs the watcher above, which clears number, hides this icon
                // and disables the button.
                et_Number.setText("");
            }
        });
        iv_clean_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_sms_code.setText("");
            }
        });
        lv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds and shows a fresh dialog.
                VerifyPhoneNumberActivity.this.show();
            }
        });
        ((TextView) findViewById(R.id.Binding)).getPaint().setFakeBoldText(true);
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the slide-out transition to every finish path, including both results in
        // showForwardingGuid and onActivityResult.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only emptiness is checked here, not length. A 10-digit number with a 6-character code
        // keeps whatever state setButton last set.
        if (TextUtils.isEmpty(et_Number.getText().toString()) || TextUtils.isEmpty(et_sms_code.getText().toString())) {
            button_next.setEnabled(false);
            button_next.setBackgroundColor(Color.parseColor("#e6e6e6"));
        }
        clickable = true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            // In onboarding mode closing asks first through QuitDialogActivity with request code
            // 1, which onActivityResult handles. In bind mode the screen just finishes.
            if (!"ScoreActivity".equals(action) && !"QuariRioListFragment".equals(action)) {
                Intent intent = new Intent(this, QuitDialogActivity.class);
                startActivityForResult(intent, 1);
            } else {
                VerifyPhoneNumberActivity.this.finish();
            }
        } else if (v.getId() == R.id.acquire_code) {
            // The trimmed text is validated and sent, while the fields number and code keep the
            // untrimmed text.
            getSMSCode(et_Number.getText().toString().trim());
        } else if (v.getId() == R.id.next_step) {
            verifySMSCode(et_Number.getText().toString().trim(), et_sms_code.getText().toString().trim());
        } else if (v.getId() == R.id.operator_yd) {
            // These three ids live in the dialog layout, not the screen. Each branch stores a
            // short operator label under providers_name, shows the full label in dark text and
            // closes the dialog.
            PreferenceUtil2.putValue(VerifyPhoneNumberActivity.this, "providers_name", "移动");
            tv_operator_label.setText("中国移动");
            tv_operator_label.setTextColor(Color.parseColor("#353535"));
            dialogClosed();
        } else if (v.getId() == R.id.operator_lt) {
            PreferenceUtil2.putValue(VerifyPhoneNumberActivity.this, "providers_name", "联通");
            tv_operator_label.setText("中国联通");
            tv_operator_label.setTextColor(Color.parseColor("#353535"));
            dialogClosed();
        } else if (v.getId() == R.id.operator_dx) {
            PreferenceUtil2.putValue(VerifyPhoneNumberActivity.this, "providers_name", "电信");
            tv_operator_label.setText("中国电信");
            tv_operator_label.setTextColor(Color.parseColor("#353535"));
            dialogClosed();
        } else if (v.getId() == R.id.service_agreement) {
            showUerPlan("服务协议", "http://service.example/mob/agreement.html");
        } else if (v.getId() == R.id.privacy_agreement) {
            showUerPlan("隐私协议", "http://corp.example/private.html");
        }
    }

    private void verifySMSCode(String number, String code) {
        // Checks run in order: number length 11, code present, agreement box ticked, network
        // available. Only the first failure is reported, and a network failure shows no toast from
        // this method.
        if (TextUtils.isEmpty(number) || number.length() != 11) {
            Toast.makeText(this, "手机号码不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, "请填写校验码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!service_cb.isChecked()) {
            Toast.makeText(this, "请阅读并同意《用户协议》和《隐私协议》", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!CommonUtils.checkNetworkAvailable(this)) {
            return;
        }
        Logger2.log(TAG, Logger2.DEBUG ? "number = " + number : "");
        // The payload joins number and code, for example "12345678901/vcode/654321", and uses what
        // code 3.
        EventBus.getDefault().post(new VerifyRequestEvent(3, number + "/vcode/" + code));
    }

    public void getSMSCode(String number) {
        // The keyboard closes before validation, so it hides even when the number is rejected.
        AddressRefreshHelper.hideSoftInput(this, et_Number);
        if (TextUtils.isEmpty(number) || number.length() != 11) {
            Toast.makeText(this, "手机号码不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!CommonUtils.checkNetworkAvailable(this)) {
            ToastUtils.showToast(this, getString(R.string.connect_network_todo));
            return;
        }
        EventBus.getDefault().post(new SendCodeRequestEvent(1, number));
    }

    /**
     * Results below WHAT_BASE_SEND are ignored. A result of 2 with "201" shows the matching limit
     * message. A result of 2 with an unmapped value shows nothing. A result of 2 with "Fail" falls
     * through and does nothing, since only what 3 with "success" starts the countdown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHandler4SendCode(SendCodeResultEvent event) {
        if (event == null) {
            return;
        }
        if (event.getWhat() < WHAT_BASE_SEND) {
            return;
        }
        clickable = true;
        Logger2.log(TAG, Logger2.DEBUG ? "event.getWhat() = " + event.getWhat() + ", event.getValue() = " + event.getValue() : "");
        if (WHAT_BASE_SEND == event.getWhat() && !"Fail".equals(event.getValue())) {
            String errorInfo = getErrorInfo(event.getValue());
            if (!StringUtils.isEmpty(errorInfo)) {
                mTextView.setText(errorInfo);
                mTextView.setVisibility(View.VISIBLE);
            }
            return;
        }
        if (3 == event.getWhat() && "success".equals(event.getValue())) {
            Toast.makeText(this, "验证码已发送到您的手机", Toast.LENGTH_SHORT).show();
            // The countdown runs 60000 ms in 1000 ms ticks and drives tv_send_code. A new timer
            // replaces the reference on each success.
            myCountDownTimer = new CodeCountDownTimer(tv_send_code, 60 * 1000, 1000);
            myCountDownTimer.start();
        }
    }

    /**
     * Shares a name with the send handler, but EventBus dispatches by parameter type, so this one
     * receives OperatorEvent only.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHandler4SendCode(OperatorEvent event) {
        if (event == null) return;
        if (event.getWhat() != 1) return;
        if (TextUtils.isEmpty(event.getValue())) return;
        // The delivered text is shown as is. The preference is set by substring match, so a value
        // matching none of the three labels updates the label but leaves providers_name unchanged.
        tv_operator_label.setText(event.getValue());
        tv_operator_label.setTextColor(Color.parseColor("#353535"));
        if (event.getValue().contains("移动")) {
            PreferenceUtil2.putValue(this, "providers_name", "移动");
        } else if (event.getValue().contains("电信")) {
            PreferenceUtil2.putValue(this, "providers_name", "电信");
        } else if (event.getValue().contains("联通")) {
            PreferenceUtil2.putValue(this, "providers_name", "联通");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHandler4VerifyCode(VerifyCodeResultEvent event) {
        if (event == null) {
            return;
        }
        // Only what 4 is handled. "false" means a wrong or expired code. Any other value except
        // "true" goes through getErrorInfo, which can return "" and show an empty tip.
        if (event.getWhat() != WHAT_BASE_VERIFY) {
            return;
        }
        if ("false".equals(event.getValue())) {
            ToastUtils.showToast(this, "验证码错误或过期");
            return;
        }
        if (!"true".equals(event.getValue())) {
            mTextView.setText(getErrorInfo(event.getValue()));
            mTextView.setVisibility(View.VISIBLE);
            return;
        }
        // Both requests use the number field rather than the trimmed value that was verified, and
        // each builds its own presenter.
        requestUserConfig(number);
        requestServiceNumberConfig(number);
    }

    private void requestServiceNumberConfig(String number) {
        QuariRioUserConfigPresenter p = new QuariRioUserConfigPresenter(this , number);
        p.getServiceNumber();
    }

    private void requestUserConfig(String number) {
        QuariRioUserConfigPresenter p = new QuariRioUserConfigPresenter(this , number);
        p.getUserConfigRequest();
    }

    @Override
    protected void onDestroy() {
        // The timer is marked cancelled before cancel(), so nothing from it should act after
        // destruction.
        if (myCountDownTimer != null) {
            myCountDownTimer.markCancelled();
            myCountDownTimer.cancel();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (smsVerifyPersenter != null) {
            // Nulling the presenter after destroy keeps a second pass here from calling destroy
            // again.
            smsVerifyPersenter.destroy();
            smsVerifyPersenter = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showForwardingGuid(QuariRioUserConfigPresenter.ForwardingGuid event) {
        // In bind mode other listeners are told to refresh, and the caller receives the number
        // with result code 100. Otherwise a pingback is sent and the call forwarding guide opens.
        // Both paths finish this screen.
        if ("ScoreActivity".equals(action) || "QuariRioListFragment".equals(action)) {
            EventBus.getDefault().post(new AssistantRefreshEvent());
            Intent i = new Intent();
            i.putExtra("number", number);
            setResult(100, i);
            finish();
        } else {
            CommonUtils.sendPingbackFlagged("intro_2_ch", 1, this);
            startActivity(new Intent(this, CallForwardingGuideActivity.class));
            finish();
        }
    }

    private void setButton() {
        // Example: an 11-character number with code "12345" keeps the button grey and disabled;
        // "123456" enables it with the selector background.
        if (!TextUtils.isEmpty(number) && number.length() == 11
                && !TextUtils.isEmpty(code) && code.length() == 6) {
            button_next.setEnabled(true);
            button_next.setBackgroundResource(R.drawable.btn_selector);
        } else {
            button_next.setEnabled(false);
            button_next.setBackgroundColor(Color.parseColor("#e6e6e6"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the QuitDialogActivity launch from onClick. Confirming sets ASSISTANT_SHOW_GUID
        // and leaves. Any other result keeps the screen open.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            PreferenceUtil2.putValue(this, "ASSISTANT_SHOW_GUID", true);
            CommonUtils.sendPingbackFlagged("intro_2_q_ch", 1, this);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is swallowed on this screen
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Leaving therefore goes through the close icon, a quit confirmation or a finished
            // verification.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The send handler treats WHAT_BASE_SEND as both a lower bound and an error-result code. The
     * verify handler accepts only WHAT_BASE_VERIFY.
     */
    private static final int WHAT_BASE_SEND = 0x02;
    private static final int WHAT_BASE_VERIFY = 0x04;


    /**
     * Maps "201", "202" and "203" to their daily-limit messages. Any other value, null included,
     * returns "" because the literal is the receiver of equals.
     */
    private String getErrorInfo(String value) {
        String errorInfo = "";
        if ("201".equals(value)) {
            errorInfo = "超过验证次数上限，请明天再试";
        } else if ("202".equals(value)) {
            errorInfo = "设备超过验证次数上限，请明天再试";
        } else if ("203".equals(value)) {
            errorInfo = "超过错误次数上限，请明天再试";
        }
        return errorInfo;
    }

    public void show() {
        // The dialog is built on every call, so earlier dialogs are only referenced until this
        // assignment replaces them.
        dialog = new Dialog(this, R.style.OperatorDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_operator_layout, null);
        TextView operator_yd = (TextView) view.findViewById(R.id.operator_yd);
        TextView operator_lt = (TextView) view.findViewById(R.id.operator_lt);
        TextView operator_dx = (TextView) view.findViewById(R.id.operator_dx);
        operator_yd.setOnClickListener(this);
        operator_lt.setOnClickListener(this);
        operator_dx.setOnClickListener(this);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // initScreenInfo runs before screenWidth is read, so the dialog spans the full screen
        // width at the bottom.
        ScreenUtils.initScreenInfo(this);
        lp.width = ScreenUtils.screenWidth;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    private void dialogClosed() {
        // dialog is null until show has run once, so an operator click with no dialog does nothing
        // here.
        if (dialog != null) {
            dialog.cancel();
        }
    }

    // The detail page lives in the host app and is looked up by name
    private void showUerPlan(String title, String url) {
        try {
            // Resolved at runtime. If the class is absent, the exception is caught and only
            // printed, and no page opens.
            Class<?> infoActivityClass = Class.forName("com.evrovan.valdatra.app.ui.ResultPartnerDetailActivity");
            Intent intent = new Intent(this, infoActivityClass);
            // The title and URL travel as the intent_title and intent_url extras.
            intent.putExtra("intent_title", title);
            intent.putExtra("intent_url", url);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }
}
