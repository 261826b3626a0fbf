/*
 * Runs the free-call phone binding screen and picks one of three layers. It shows the bind form
 * when FreeCallManager reports no bound number, the remaining-time panel when one is bound, and
 * the paid-use panel once the stored used time reaches 100. In the bind form, text and focus
 * listeners gate the two buttons. sendVerifyCode requests an SMS code on TaskExecutor and starts a
 * 60-second resend countdown, and an SMS content observer reads the newest inbox message to fill
 * the code. bindPhone calls FreeCallManager.bind on a worker and saves the returned credentials,
 * then onBindFinished rebuilds the screen on the UI thread. The fields codeSending, phoneNumber,
 * validateCode and lastSmsId carry state between these steps.
 */
package com.evrovan.valdatra.app.freecall;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.freecall.model.FreeCallInfo;
import com.evrovan.valdatra.app.freecall.manager.FreeCallManager;
import com.evrovan.valdatra.app.freecall.service.LoginManagerBase;
import com.evrovan.valdatra.app.freecall.service.UCSLoginManager;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.ui.dialog.MessageDialog;
import com.evrovan.valdatra.app.ui.widget.KeyboardSensitiveViewWrapper;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.TaskExecutor;

public class BindNumberActivity extends BaseActivity
{
    /**
     * CountDownTimer delivers its callbacks on the looper of the thread that created it, here the
     * UI thread in sendVerifyCode. That lets onTick and onFinish touch validateButton and the
     * activity's codeSending flag directly.
     */
    class ResendTimer extends CountDownTimer
    {
        public ResendTimer(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish()
        {
            // Restores the resend state after the full 60 seconds: new label, orange text, button
            // enabled again. codeSending is cleared so the next sendVerifyCode starts from a clean
            // state.
            validateButton.setText("重发验证码");
            validateButton.setTextColor(Color.parseColor("#f0af00"));
            validateButton.setEnabled(true);
            codeSending = false;
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            // onBindFinished clears codeSending, so the next tick cancels the countdown. The label
            // below is still written for that one tick, and onFinish does not run after cancel.
            if (!codeSending)
            {
                cancel();
            }
            // Integer division truncates the remaining milliseconds: 45300 ms shows 45, and 999 ms
            // would show 0.
            validateButton.setText(millisUntilFinished / 1000 + "秒后重发");
            validateButton.setTextColor(Color.parseColor("#f0af00"));

        }
    }

    // 剩余免费时长
    View timeLeaveLayer;

    private View timeLeaveLeft;

    private View timeLeaveRight;

    private TextView timeLeaveUsed;

    /**
     * Draws the remaining free units as text plus two digit images, taking 100 minus the used
     * amount. It does nothing until showTimeLeft has looked up the three views. It also ignores
     * usedTime below 0 or at 100 and above, the range that isTimeUsedUp sends to a separate view.
     */
    private void updateCountdown(int usedTime)
    {
        if (timeLeaveUsed != null && timeLeaveLeft != null
                && timeLeaveRight != null && (usedTime >= 0 && usedTime < 100))
        {
            // For example, usedTime 37 gives leftTime 63, head 6 and foot 3.
            int leftTime = 100 - usedTime;
            // leftTime is 100 when usedTime is 0, so the clamp keeps the digit images at 99 and
            // guards the index into resArray.
            int head = (leftTime / 10 < 10 ? leftTime / 10 : 9);
            // foot is the ones digit of leftTime, except in the leftTime 100 case, where it is
            // forced to 9 like head.
            int foot = (leftTime < 100 ? leftTime % 10 : 9);

            // Indexed by a single digit 0 to 9, which head and foot always are after the range
            // guard and clamps above.
            int[] resArray =
            { R.drawable.freecall_time_nub_0, R.drawable.freecall_time_nub_1,
                    R.drawable.freecall_time_nub_2,
                    R.drawable.freecall_time_nub_3,
                    R.drawable.freecall_time_nub_4,
                    R.drawable.freecall_time_nub_5,
                    R.drawable.freecall_time_nub_6,
                    R.drawable.freecall_time_nub_7,
                    R.drawable.freecall_time_nub_8,
                    R.drawable.freecall_time_nub_9 };

            timeLeaveUsed.setText(String.valueOf(leftTime));
            timeLeaveLeft.setBackgroundResource(resArray[head]);
            timeLeaveRight.setBackgroundResource(resArray[foot]);
        }
    }

    // 绑定手机
    View bindNumberLayer;

    private ResendTimer resendTimer;

    ValdatraActionBar actionBar;

    EditText phoneEdit;

    EditText validateEdit;

    Button validateButton;

    Button bindPhoneButton;

    Button clearPhoneButton;

    View statusTips;

    View phoneUnderline;

    View validateUnderline;

    /**
     * Set by sendVerifyCode and cleared by ResendTimer.onFinish and onBindFinished. While it is
     * true a running ResendTimer keeps counting; once it is false the timer cancels itself on its
     * next tick.
     */
    boolean codeSending = false;

    boolean registerNeeded = true;

    FreeCallInfo freeCallInfo = null;

    // 已开通
    private View registeredLayer;

    private Button registeredUseButton;

    /**
     * Opens the screen with no extras; the activity decides what to show from FreeCallManager
     * state in initViews.
     */
    public static void start(Context context)
    {
        Intent intent = new Intent(context, BindNumberActivity.class);
        context.startActivity(intent);
    }

    private MessageDialog messageDialog;

    /**
     * Chooses the layer from FreeCallManager state and only makes that one visible; it never hides
     * the others. For that reason onBindFinished hides the bind layer itself before calling this
     * again. getUsedTime must hold a decimal integer, or Integer.parseInt throws.
     */
    private void initViews()
    {
        timeLeaveLayer = findViewById(R.id.freecall_layer_timeleave);
        bindNumberLayer = findViewById(R.id.freecall_layer_bindnumber);
        registeredLayer = findViewById(R.id.freecall_layer_registered);

        if (FreeCallManager.getInstance().isBound())
        {
            // A used time of 100 or more shows the paid-use panel instead of the countdown. For
            // example, 100 picks showRegisteredView and 99 picks showTimeLeft.
            if (isTimeUsedUp(Integer.parseInt(FreeCallManager.getInstance().getUsedTime())))
            {
                // 已开通
                showRegisteredView();
            }
            else
            {
                // 绑定成功显示剩余免费时长
                showTimeLeft();
            }
        }
        else
        {
            // The observer only serves code autofill, so it is registered only for the unbound
            // case. registerSmsObserver skips a second registration when initViews runs again.
            registerSmsObserver();
            // 绑定
            initBindView();
        }
    }

    /**
     * 绑定成功显示
     */
    final void showBindMessage(final String mobile)
    {
        // post queues the work on the UI thread after the current message. When onBindFinished
        // calls this right after initViews, the layers are therefore already switched before the
        // success panel is filled in.
        bindNumberLayer.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The bind form has just been hidden, so the keyboard that served its fields is
                // closed.
                hideKeyboard();

                // 绑定成功说明还有剩余时长
                showTimeLeft();

                LinearLayout binderSuccessLayer = (LinearLayout) findViewById(R.id.freecall_binder_success);
                binderSuccessLayer.setVisibility(View.VISIBLE);

                Button checkRemaining = (Button) binderSuccessLayer.findViewById(R.id.freecall_btn_check_remaining_time);
                checkRemaining.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The button stays clickable after the activity starts finishing. This
                        // guard stops a second launch of the call screen.
                        if (isFinishing())
                        {
                            return;
                        }
                        AudioCallConverseActivity.start(BindNumberActivity.this,
                                mobile, true);
                        finish();
                    }

                });

                // The orange span starts two characters past the first colon and runs to the end.
                // For a text like "ab: cd" the colon is at 2, so indices 4 to 6 are colored. With
                // no colon, indexOf gives -1 and the span starts at 1.
                TextView bindSuccessDesc = (TextView) timeLeaveLayer.findViewById(R.id.freecall_right_tv);
                String bindSuccessTxt = getString(R.string.bind_success_desc);
                int colorStart = bindSuccessTxt.indexOf(":");
                int colorEnd = bindSuccessTxt.length();
                SpannableStringBuilder span = new SpannableStringBuilder(bindSuccessTxt);
                span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), colorStart + 2, colorEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                bindSuccessDesc.setText(span);
                bindSuccessDesc.setMovementMethod(LinkMovementMethod.getInstance());
            }
        });
    }

    /**
     * Makes the time layer visible and looks up its three views before anything else. This order
     * matters because updateCountdown skips drawing while the views are null, and queryTimeLeft
     * only runs while the layer is not GONE. The cached used time is drawn at once and then
     * refreshed in the background.
     */
    final void showTimeLeft()
    {
        timeLeaveLayer.setVisibility(View.VISIBLE);
        timeLeaveLeft = findViewById(R.id.freecall_timeleave_left);
        timeLeaveRight = findViewById(R.id.freecall_timeleave_right);
        timeLeaveUsed = (TextView) findViewById(R.id.freecall_timeleave_used);

        // 本地存
        updateCountdown(Integer.parseInt(FreeCallManager.getInstance().getUsedTime()));
        // 请求剩余时长
        queryTimeLeft();
    }

    /**
     * Keeps one MessageDialog for the activity, created on first use. A dialog that is already
     * showing is dismissed first, then shown again with the new message.
     */
    private void showProgress(String message)
    {
        if (messageDialog == null)
        {
            messageDialog = new MessageDialog(this, false);
        }
        dismissProgress();
        messageDialog.setMessage(message);
        messageDialog.show();
    }

    private boolean isTimeUsedUp(int usedTime)
    {
        return usedTime >= 100;
    }

    /**
     * Refreshes the used time on a TaskExecutor worker, reads the refreshed value, and posts the
     * result to the UI thread through timeLeaveLayer. A value of 100 or more closes any progress
     * dialog and opens InsufficientBalanceDialog instead of redrawing. Lower values redraw the
     * countdown; for example, 40 shows 60.
     */
    private void queryTimeLeft()
    {
        if (timeLeaveLayer != null && timeLeaveLayer.getVisibility() != View.GONE)
        {
            TaskExecutor.getInstance().execute(new Runnable()
            {
                @Override
                public void run()
                {
                    // 已绑定
                    FreeCallManager.getInstance().refreshUsedTime();
                    // 本地时长
                    final int usedTime = Integer.parseInt(FreeCallManager.getInstance().getUsedTime());

                    timeLeaveLayer.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (isTimeUsedUp(usedTime))
                            {
                                dismissProgress();
                                new InsufficientBalanceDialog(BindNumberActivity.this).show();
                            }
                            else
                            {
                                updateCountdown(usedTime);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * True only for exactly six ASCII digits: "012345" passes, while "12345" and "12345a" fail.
     * The argument passed in is the text of validateEdit.
     */
    private boolean isValidCode(String phoneNumber)
    {
        return phoneNumber.length() == 6 && phoneNumber.matches("[0-9]+");
    }

    /**
     * 已开通：收费方式
     */
    final void showRegisteredView()
    {
        // Shows the paid-use panel for an account whose free time is used up. Its button closes
        // this screen and opens InsufficientBalanceDialog through its static start method.
        registeredLayer.setVisibility(View.VISIBLE);
        registeredUseButton = (Button) findViewById(R.id.freecall_registered_use);
        registeredUseButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
                InsufficientBalanceDialog.start(BindNumberActivity.this);
            }
        });
    }

    // 进入绑定手机界面
    private void initBindView()
    {
        // Both action buttons start disabled, and the listeners below enable them only from field
        // content. The form therefore stays inert until the user types.
        bindNumberLayer.setVisibility(View.VISIBLE);

        phoneEdit = (EditText) findViewById(R.id.freecall_edit_phone);
        validateEdit = (EditText) findViewById(R.id.freecall_edit_validate);
        bindPhoneButton = (Button) findViewById(R.id.freecall_btn_bindphone);
        validateButton = (Button) findViewById(R.id.freecall_btn_validate);
        clearPhoneButton = (Button) findViewById(R.id.freecall_btn_clearphone);
        statusTips = findViewById(R.id.freecall_statustips);
        phoneUnderline = findViewById(R.id.freecall_phone_underline);
        validateUnderline = findViewById(R.id.freecall_validate_underline);

        validateButton.setEnabled(false);
        bindPhoneButton.setEnabled(false);

        phoneEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
                // Clearing the field disables both buttons and grays the bind button. Exactly 11
                // characters enables the bind button without checking the digits; the bind click
                // re-checks them with isValidPhone. Other lengths leave the button state as it
                // was.
                if (s == null || s.length() == 0)
                {
                    clearPhoneButton.setVisibility(View.GONE);
                    bindPhoneButton
                            .setBackgroundResource(R.drawable.stroke_circle_gray_bg);
                    bindPhoneButton
                            .setTextColor(getResources().getColor(R.color.dark_gray));
                    bindPhoneButton.setEnabled(false);
                    validateButton.setEnabled(false);
                }
                else if (s.length() == 11)
                {
                    bindPhoneButton
                            .setBackgroundResource(R.drawable.stroke_circle_orange_bg);
                    bindPhoneButton
                            .setTextColor(getResources().getColor(R.color.orange));
                    bindPhoneButton.setEnabled(true);
                }

                clearPhoneButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        phoneEdit.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                String phone = phoneEdit.getText().toString().trim();

                // Losing focus is the point where the resend button is judged: it is enabled only
                // for a number isValidPhone accepts. Nothing is checked while the field has focus.
                if (!hasFocus)
                {
                    validateButton.setEnabled(isValidPhone(phone));
                }
                else
                {
                    // Regaining focus on a number longer than four characters selects its last
                    // three. For "13800138000", length 11, that is the range 8 to 11.
                    if (phone.length() > 4)
                    {
                        int end = phone.length();
                        int start = end - 3;
                        phoneEdit.setSelection(start, end);
                    }
                }
            }

        });

        validateButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The two checks give separate toasts, first for empty text and then for any text
                // isValidPhone rejects. Only a valid number reaches sendVerifyCode.
                if (TextUtils.isEmpty(phoneEdit.getText().toString()))
                {
                    Toast.makeText(BindNumberActivity.this, R.string.vcode_tip_empty, Toast.LENGTH_SHORT).show();
                }
                else if (!isValidPhone(phoneEdit.getText().toString()))
                {
                    Toast.makeText(BindNumberActivity.this, R.string.vcode_tip_mobile_error, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    sendVerifyCode();
                }
            }
        });

        validateEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
                // Exactly six characters enable the bind button and any other length disables it,
                // regardless of what the phone watcher last set. Whichever field changed last
                // decides the button state.
                if (s != null && s.length() == 6)
                {
                    bindPhoneButton.setEnabled(true);
                    bindPhoneButton
                            .setBackgroundResource(R.drawable.stroke_circle_orange_bg);
                    bindPhoneButton
                            .setTextColor(getResources().getColor(R.color.orange));
                }
                else
                {
                    bindPhoneButton
                            .setBackgroundResource(R.drawable.stroke_circle_gray_bg);
                    bindPhoneButton
                            .setTextColor(getResources().getColor(R.color.dark_gray));
                    bindPhoneButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        validateEdit.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // The underline turns orange only while the code field has focus and holds text,
                // and falls back to gray otherwise.
                if (hasFocus && !TextUtils.isEmpty((validateEdit.getText())))
                {
                    validateUnderline.setBackgroundColor(Color.parseColor("#f0af00"));
                }
                else
                {
                    validateUnderline.setBackgroundColor(Color.parseColor("#cbcbcb"));
                }
            }
        });

        clearPhoneButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                phoneEdit.setText("");
            }
        });

        bindPhoneButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 判断绑定失败的原因：手机号、剩余免费时长
                if (TextUtils.isEmpty((phoneEdit.getText())))
                {
                    // This is the first of four checks, run in order: empty phone, a phone
                    // isValidPhone rejects, empty code, and a code isValidCode rejects. Every
                    // failure shows statusTips, and only full success reaches bindPhone.
                    statusTips.setVisibility(View.VISIBLE);
                    phoneUnderline.setBackgroundColor(Color.parseColor("#ff4400"));
                }
                else
                {
                    if (!isValidPhone(phoneEdit.getText().toString()))
                    {
                        statusTips.setVisibility(View.VISIBLE);
                        phoneUnderline.setBackgroundColor(Color.parseColor("#ff4400"));
                        // 手机号码错误
                    }
                    else if (TextUtils.isEmpty(validateEdit.getText().toString()))
                    {
                        // 验证码错误
                        statusTips.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        if (!isValidCode(validateEdit.getText().toString()))
                        {
                            statusTips.setVisibility(View.VISIBLE);
                            phoneUnderline.setBackgroundColor(Color.parseColor("#ff4400"));
                        }
                        else
                        {
                            bindPhone();
                        }

                    }

                }
            }
        });

    }

    /**
     * Wires the shared action bar. The right button has an empty click handler and back simply
     * finishes. The switch mirrors FreeCallManager.isFreeCallEnabled at creation time only.
     */
    private void initActionBar()
    {
        actionBar = (ValdatraActionBar) findViewById(R.id.main_tab_my_action_bar);
        actionBar.bindActivity(null, this);
        actionBar.hideTitle();
        actionBar.showBackButton();
        actionBar.setRightButton(R.drawable.action_bar_freecall_tips,
                new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                    }
                });
        actionBar.setBackAction(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
        actionBar.setSwitchCheck(FreeCallManager.getInstance().isFreeCallEnabled());

    }

    /**
     * 隐藏软键盘
     */
    final void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // phoneEdit supplies the window token and is only looked up in initBindView, so for an
        // already bound account this call does nothing.
        if (imm != null && phoneEdit != null)
        {
            imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
        }
    }

    /**
     * Registered with FreeCallManager by registerLoginListener and cleared from UCSLoginManager in
     * onDestroy. After a success it calls UCSLoginManager.login with a null listener. login stores
     * that null as the manager's listener, replacing whatever listener it held.
     */
    LoginManagerBase.LoginListener loginListener = new LoginManagerBase.LoginListener()
    {

        @Override
        public void onLoginSuccess()
        {
            // 注册成功去，登录
            UCSLoginManager.getInst().login(FreeCallManager.getInstance().getClientId(),
                    FreeCallManager.getInstance().getClientPassword(), null);
        }

        @Override
        public void onLoginFailed(final int statusCode)
        {
            Log.e("UCSLoginManager", "login failed, statusCode:" + statusCode);
            // 登录失败
            switch (statusCode)
            {
                // Known status codes map to fixed toast texts, and any other code falls back to
                // the same text as 300501. The callback may arrive off the UI thread, hence
                // toastShow.
                case 300501:
                    toastShow("服务未正常开启");
                    break;
                case 300001:
                    toastShow("传入参数为空");
                    break;
                case 300002:
                    toastShow("SDK未初始化");
                    break;
                case 300003:
                    toastShow("非法的account");
                    break;
                case 300005:
                    toastShow("服务正在启动中");
                    break;
                case 300500:
                    toastShow("服务未启动");
                    break;
                case 300006:
                    toastShow("连接服务器失败");
                    break;
                case 300008:
                    toastShow("服务未开启");
                    break;
                case 300009:
                    toastShow("服务正在连接中");
                    break;
                default:
                    toastShow("服务未正常开启");
            }
        }

        private void toastShow(final String message)
        {
            // A main-looper Handler moves the dialog dismissal and the toast onto the UI thread,
            // whatever thread the connection callback used.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    dismissProgress();
                    Toast.makeText(BindNumberActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            });
        }

    };

    private void registerLoginListener()
    {
        FreeCallManager.getInstance().register(loginListener);
    }

    /**
     * Accepts exactly eleven ASCII digits starting with 1. "13800138000" passes, "23800138000"
     * fails on the first digit, and "1380013800" fails on length.
     */
    private boolean isValidPhone(String phoneNumber)
    {
        return phoneNumber.length() == 11 && phoneNumber.startsWith("1")
                && phoneNumber.matches("[0-9]+");
    }

    final void sendVerifyCode()
    {
        // The number goes into the phoneNumber field, and the worker reads that field when it runs
        // rather than a copy taken now. bindPhone writes the same field later.
        phoneNumber = phoneEdit.getText().toString().trim();

        TaskExecutor.getInstance().execute(new Runnable()
        {
            @Override
            public void run()
            {
                FreeCallManager.getInstance().requestVerifyCode(phoneNumber);
            }
        });
        PingbackService.getInst().increamentPingBackCount("FC_GN");

        // codeSending is set before the timer starts, because each onTick cancels the countdown
        // when the flag is false.
        codeSending = true;
        validateButton.setEnabled(false);
        // 60000 ms with 1000 ms ticks gives roughly one label update per second. Each call makes a
        // new timer and stores it in resendTimer, which onBindFinished cancels.
        resendTimer = new ResendTimer(60000, 1000);
        resendTimer.start();

        // Focus moves to the code field and any old code is cleared. Clearing it fires the code
        // watcher, which disables the bind button until six characters arrive.
        validateEdit.requestFocus();
        validateEdit.setText("");

        // Each code request registers loginListener again with FreeCallManager.
        registerLoginListener();
    }

    /**
     * Does nothing when the dialog was never created or is not showing, so every path may call it.
     */
    final void dismissProgress()
    {
        if (messageDialog != null && messageDialog.isShowing())
        {
            messageDialog.dismiss();
        }
    }

    /**
     * validateCode and phoneNumber are written on the UI thread just before a worker starts, and
     * that worker reads them.
     */
    String validateCode;

    String phoneNumber;

    final void bindPhone()
    {
        hideKeyboard();
        validateCode = validateEdit.getText().toString().trim();
        phoneNumber = phoneEdit.getText().toString().trim();

        // The bind runs off the UI thread. Its failure branch and onBindFinished both post back to
        // the main looper. Their dismissProgress can therefore only run after this method,
        // including the showProgress call below, has returned.
        Runnable bindTask = new Runnable()
        {
            @Override
            public void run()
            {
                FreeCallInfo info = FreeCallManager.getInstance().bind(phoneNumber,
                        validateCode);

                // The bind counts as failed when no info comes back or its client id or password
                // is null or empty. The form stays as it is and only a toast is shown.
                if (info == null || info.getClientId() == null || "".equals(info.getClientId())
                        || info.getClientPassword() == null || "".equals(info.getClientPassword()))
                {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dismissProgress();

                            // 绑定失败
                            Toast.makeText(BindNumberActivity.this,
                                    "绑定失败，请稍后重试。", Toast.LENGTH_SHORT).show();
                        }
                    });

                    return;
                }

                // 成功写入本地
                saveFreeCallInfo(info);

                // Runs after saveFreeCallInfo has set the bound flag, which initViews inside
                // onBindFinished reads to leave the bind form.
                onBindFinished(true);

            }

        };
        TaskExecutor.getInstance().execute(bindTask);
        PingbackService.getInst().increamentPingBackCount("FC_OPEN");

        showProgress("正在绑定手机号...");
    }

    /**
     * Copies used time, client id, password and phone number into FreeCallManager and calls save()
     * before marking the account bound. UCSLoginManager reads the same client id and password when
     * it logs in.
     */
    private void saveFreeCallInfo(FreeCallInfo info)
    {
        FreeCallManager.getInstance().setUsedTime(info.getUsedTime());
        FreeCallManager.getInstance().setClientId(info.getClientId());
        FreeCallManager.getInstance().setClientPassword(info.getClientPassword());
        FreeCallManager.getInstance().setPhoneNumber(info.getPhoneNumber());
        FreeCallManager.getInstance().save();
        FreeCallManager.getInstance().setBound(true);
    }

    private ContentObserver smsObserver = null;

    private void registerSmsObserver()
    {
        if (smsObserver == null)
        {
            smsObserver = new ObserverOfUris(BindNumberActivity.this, 200L);
            getContentResolver().registerContentObserver(
                    Uri.parse("content://sms"), true, smsObserver);
        }

    }

    private void unregisterSmsObserver()
    {
        if (smsObserver != null)
        {
            getContentResolver().unregisterContentObserver(smsObserver);
        }
    }

    final String smsUri = "content://sms";

    final String inboxUri = smsUri + "/inbox";

    final String[] smsProjection =
    { "_id", "address", "body", "date" };

    /**
     * Highest SMS row id already examined; starting at 0 lets the first message seen be processed.
     */
    long lastSmsId = 0;

    protected void readVerifyCodeFromSms()
    {
        Cursor cursor = null;

        try
        {
            // The sort clause carries a LIMIT, so only the newest inbox row by descending _id
            // comes back with its id, sender, body and date.
            cursor = getContentResolver().query(Uri.parse(inboxUri),
                    smsProjection, null, null, "_id  DESC limit 1");
            if (cursor != null && !cursor.isClosed())
            {
                // With an empty inbox, moveToFirst fails and getLong throws. The catch below logs
                // that, and the finally closes the cursor.
                cursor.moveToFirst();
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                // Change notifications can repeat for the same row, so only an id above lastSmsId
                // is handled. That row is marked seen even when its body holds no code.
                if (id > lastSmsId)
                {
                    lastSmsId = id;

                    String message = cursor.getString(cursor.getColumnIndex("body"));
                    if (message.contains("搜狗号码通提醒"))
                    {
                        // The code is the six characters right after a fixed 12-character lead-in
                        // phrase. If the lead-in starts at index 20, the code is the substring
                        // from 32 to 38. A body too short for that throws, and the catch below
                        // handles it.
                        int start = message.indexOf("搜狗号码通提醒您验证码是") + 12;
                        final String code = message.substring(start, start + 6);

                        // Setting the text fires the code field's watcher, which enables the bind
                        // button when six characters arrive. The field then loses focus and the
                        // keyboard closes.
                        validateEdit.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                validateEdit.setText(code);
                                validateEdit.clearFocus();
                                hideKeyboard();
                            }

                        });

                        return;
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // The cursor is closed on every path, including the early return after a code is
            // found.
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    /**
     * Called from the bind worker thread. Only the success path calls it. resendTimer is null if
     * no code was requested. UI work is posted to the UI thread.
     */
    protected void onBindFinished(final boolean success)
    {
        if (resendTimer != null)
        {
            resendTimer.cancel();
        }
        codeSending = false;
        resendTimer = null;

        // Posted so the views change on the UI thread, since the caller is the bind worker.
        validateButton.post(new Runnable()
        {
            @Override
            public void run()
            {
                dismissProgress();

                if (success)
                {
                    // 绑定成功：初始化界面
                    bindNumberLayer.setVisibility(View.GONE);
                    // With the bound flag now set, initViews picks the remaining-time or paid-use
                    // layer from the saved used time.
                    initViews();

                    // The client id is passed as the number to the call screen.
                    showBindMessage(FreeCallManager.getInstance().getClientId());
                }
                else
                {
                    // 绑定失败，仍然显示原界面
                    // 刷新剩余免费时长，用户体验e：再次绑定时由于输入手机号验证码有延迟，这时余额刚好为0，输入操作完成后ui变为已开通状态
                    if (timeLeaveLayer != null)
                    {
                        timeLeaveLayer.setVisibility(View.VISIBLE);
                    }

                    final int usedTime = Integer.parseInt(FreeCallManager.getInstance().getUsedTime());

                    // 为零
                    if (isTimeUsedUp(usedTime))
                    {
                        dismissProgress();
                        // 绑定失败，但是无剩余免费额度
                        new InsufficientBalanceDialog(BindNumberActivity.this).show();
                    }
                }
            }
        });
    }

    // 注册SMS Observer监听输入验证码
    class ObserverOfUris extends ContentObserver
    {
        private Context mContext = null;

        private long mHanldDelay = 0;

        public ObserverOfUris(Context context, long p_HanldDelay)
        {
            // The Handler is made on the constructing thread, here the UI thread in
            // registerSmsObserver, so onChange is delivered there.
            super(new Handler());
            mContext = context;
            mHanldDelay = p_HanldDelay;
        }

        @Override
        public void onChange(boolean p_Selfchange)
        {
            super.onChange(p_Selfchange);

            // From API 11 the read is delayed by mHanldDelay ms, which registerSmsObserver sets to
            // 200; older versions read at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                (new Handler()).postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        readVerifyCodeFromSms();
                    }

                }, mHanldDelay);
            }
            else
            {
                readVerifyCodeFromSms();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.freecall_bind_number);

        // setContentView must come first because every init step looks up views in that layout.
        // The keyboard listener goes after initViews, which sets the edit fields it checks.
        initActionBar();
        initViews();
        setupKeyboardListener();

        hideKeyboard();
    }

    private void setupKeyboardListener()
    {
        KeyboardSensitiveViewWrapper wrapper = (KeyboardSensitiveViewWrapper) findViewById(R.id.freecall_entire_view);
        wrapper.setInputMethodSwitchListener(new KeyboardSensitiveViewWrapper.InputMethodSwitchListener()
        {
            @Override
            public void onKeyboardShown()
            {
            }

            @Override
            public void onKeyboardHidden()
            {
                // The fields exist only after initBindView. Clearing their focus on keyboard hide
                // fires their focus listeners, which re-judge the resend button and gray the code
                // underline.
                if (phoneEdit != null && validateEdit != null)
                {
                    phoneEdit.clearFocus();
                    validateEdit.clearFocus();
                }
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        // UCSLoginManager.reset drops its listener and stored credentials only if loginListener is
        // still its current listener. The SMS observer is then unregistered.
        super.onDestroy();

        // 移除登录监听
        UCSLoginManager.getInst().reset(loginListener);
        unregisterSmsObserver();

    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
}
