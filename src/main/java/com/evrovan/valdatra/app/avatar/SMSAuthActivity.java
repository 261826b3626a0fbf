/*
 * Drives a two-step phone verification screen that uploads an avatar image passed in the launching
 * intent. First the input field takes a phone number, which is confirmed in a dialog; then a
 * background request asks the server to send a code, and the same field switches to taking that
 * code. A background countdown thread and an SMS inbox observer run alongside; they share
 * elapsedSeconds, countdownStartTime and the view fields, and post UI work through runDelayed.
 * Submitting in the second state posts a multipart upload on the task executor and shows a result
 * toast activity, whose success result finishes this activity with RESULT_OK.
 */
package com.evrovan.valdatra.app.avatar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.sms.SmsBodyReader;
import com.evrovan.valdatra.app.startup.RequestRegistry;
import com.evrovan.valdatra.app.ui.widget.ConfirmDialogCommon;
import com.evrovan.valdatra.app.ui.widget.ToastActivity;
import com.evrovan.valdatra.app.util.ContactNameUtil;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.core.http.HttpClient2;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.TaskExecutor;
import com.evrovan.valdatra.core.util.JsonUtils;
import com.evrovan.valdatra.core.util.io.FileUtils;
import com.evrovan.valdatra.framework.location.LocationProvider;
import com.evrovan.valdatra.framework.network.AppInfo;
import com.evrovan.valdatra.framework.network.CompositeCodec;
import com.evrovan.valdatra.framework.network.NetworkMonitor;
import com.evrovan.valdatra.framework.network.RequestBuilder;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class SMSAuthActivity extends Activity {

    /**
     * Fields below are initialised when the activity object is constructed, before onCreate runs.
     * apiConfig supplies the upload endpoint's host and path.
     */
    private RequestRegistry appConfig = RequestRegistry.getInstance();
    private LocationProvider apiConfig = RequestRegistry.getInstance()
            .getItem(appConfig.uploadPhoto);
    private HttpClient2 apiClient = ServiceLocator.getInstance()
            .getService(HttpClient2.class);
    private TaskExecutor taskExecutor = ServiceLocator.getInstance()
            .getService(TaskExecutor.class);

    private TextView tipView;
    private View clearButton;
    private TextView submitButton;
    private EditText codeInput;
    private ImageView avatarView;
    /**
     * Code pulled out of an SMS body by extractCode; empty until a matching message is parsed.
     */
    private String parsedCode = "";
    /**
     * Code returned by the send-code request, written on an executor thread. When it stays empty,
     * submit skips the local comparison and leaves the check to the server.
     */
    private String captcha = "";
    /**
     * Captured from the input field only when the confirmation dialog returns OK, because the
     * field is then cleared to take the code.
     */
    private String phoneNumber;
    /**
     * Shared by every CountdownTask and reset to 0 on resend; the loop stops once it reaches 60.
     */
    private int elapsedSeconds = 0;
    /**
     * Acts as a generation token: a CountdownTask keeps running only while its own start time
     * equals this value. A new countdown or showResendLink (which sets -1) stops the older task.
     */
    private long countdownStartTime;

    private ProgressDialog progressDialog = null;
    /**
     * Checked by checkSmsForCode, which returns early when it is true.
     */
    private AtomicBoolean smsReceived = new AtomicBoolean(false);

    private byte[] avatarData;
    private Runnable countdownTask;

    /**
     * ready2verify means the field holds a phone number; ready2upload means it holds the received
     * code.
     */
    private VerifyState state = VerifyState.ready2verify;

    /**
     * Created with the looper of the thread that constructs the activity; SmsInboxObserver
     * delivers onChange through it.
     */
    private Handler handler = new Handler();

    /**
     * At most one observer is registered at a time; null means none is registered.
     */
    private SmsInboxObserver smsObserver = null;

    private void showProgressDialog() {
        // Posted through the input view because it can be called from an executor thread. The
        // dialog is created lazily once and then reused.
        runDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(SMSAuthActivity.this);
                    progressDialog.setMessage("正在设置头像...");
                }

                progressDialog.show();
            }
        }, 0);
    }

    private void dismissProgressDialog() {
        runDelayed(new Runnable() {
            @Override
            public void run() {
                // Also posted, because uploadAvatar calls this from its worker thread.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sms_auth_layout);

        tipView = (TextView) findViewById(R.id.sms_auth_verify_tip);
        // Shown before any code is requested; the tip view is made visible only after the number
        // is confirmed.
        tipView.setText(Html.fromHtml(String.format(
                "<html><body>已发送<font color='#5ad705'>验证码</font>到你的手机，接收大概需%d秒</body></html>",
                60)));

        avatarData = getIntent().getByteArrayExtra("key_avatar_data");

        avatarView = (ImageView) findViewById(R.id.sms_auth_avatar);

        // A missing or empty extra leaves the layout's default image; the same bytes are uploaded
        // later.
        if (avatarData != null && avatarData.length > 0) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(avatarData, 0,
                    avatarData.length);
            avatarView.setImageBitmap(bitmap);
        }

        codeInput = (EditText) this.findViewById(R.id.sms_auth_input);
        // The watcher reads clearButton and submitButton, which are assigned further down, so no
        // text change may occur before those assignments.
        codeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field greys out and disables submit and hides the clear button; any
                // text re-enables both.
                if (TextUtils.isEmpty(s.toString())) {
                    clearButton.setVisibility(View.INVISIBLE);
                    submitButton.setTextColor(Color.parseColor("#999999"));
                    submitButton.setBackgroundColor(Color
                            .parseColor("#e1e1e1"));
                    submitButton.setEnabled(false);
                } else {
                    submitButton
                            .setBackgroundResource(R.drawable.btn_bg);
                    clearButton.setVisibility(View.VISIBLE);
                    submitButton.setTextColor(Color.parseColor("#FFFFFF"));
                    submitButton.setEnabled(true);
                }
            }
        });

        clearButton = this.findViewById(R.id.sms_auth_phone_number_clear_btn);
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                codeInput.setText("");
            }
        });

        submitButton = (TextView) findViewById(R.id.sms_auth_btn);
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The network check runs for both steps, before any dialog or request.
                if (!isNetworkAvailable()) { // 无网络时，不发送短信
                    Toast.makeText(SMSAuthActivity.this, "网络连接不可用，请稍后重试。",
                            Toast.LENGTH_LONG).show();
                    return;
                }

                // First step: the field holds a phone number, so ask for confirmation; the reply
                // arrives in onActivityResult with request code 100.
                if (state == VerifyState.ready2verify) {
                    Intent intent = new Intent(SMSAuthActivity.this,
                            ConfirmDialogCommon.class);
                    intent.putExtra(
                            "key_message",
                            String.format("确认发送验证码到手机号:%s",
                                    ContactNameUtil.normalizeNumber(codeInput.getText()
                                            .toString().trim())));

                    SMSAuthActivity.this.startActivityForResult(intent,
                            100);
                } else {
                    // Comparison ignores case and surrounding spaces, so "ab12" typed as " AB12 "
                    // passes.
                    if (!TextUtils.isEmpty(captcha)
                            && !captcha.equalsIgnoreCase(codeInput.getText()
                                    .toString().trim())) {
                        Toast.makeText(SMSAuthActivity.this,
                                "验证码不正确，请按照短信提示重新输入。", Toast.LENGTH_LONG)
                                .show();

                        return;
                    }

                    // The upload blocks on network I/O, so it runs on the executor instead of the
                    // UI thread.
                    taskExecutor.execute(new Runnable() {

                        @Override
                        public void run() {
                            showProgressDialog();

                            // The field is read here on the executor thread at the moment the task
                            // runs.
                            JSONObject result = uploadAvatar(
                                    "",
                                    phoneNumber,
                                    avatarData,
                                    codeInput.getText().toString()
                            );

                            // If the status key is absent, the "failed" default makes the upload
                            // count as a failure.
                            boolean ok = "ok".equalsIgnoreCase(
                                 JsonUtils.getString(result,
                                         "status", "failed")
                            );

                            showResultToast(
                                 ok ? R.drawable.toast_set_avatar_suc
                                    : R.drawable.toast_set_avatar_failed
                            );
                        }
                    });
                }
            }
        });
    }

    /**
     * Reaches the UI thread via runDelayed and starts the toast activity with request code 101.
     * onActivityResult finishes only if it returns the success drawable id.
     */
    private void showResultToast(final int imgResId) {
        runDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SMSAuthActivity.this,
                        ToastActivity.class);
                intent.putExtra("key_toast_img_res_id", imgResId);
                SMSAuthActivity.this.startActivityForResult(intent,
                        101);
            }
        }, 0);
    }

    private void updateCountdownText(int secondsLeft) {
        // Countdown text is only updated after the number was confirmed; in the first step nothing
        // changes.
        if (state == VerifyState.ready2upload) {
            tipView.setText(Html.fromHtml(String.format(
                    "<html><body>已发送<font color='#5ad705'>验证码</font>到你的手机，接收大概需%d秒</body></html>", secondsLeft)));
        }
    }

    private Runnable createCountdownTask(long startTime) {
        return new CountdownTask(startTime);
    }

    private boolean isNetworkAvailable() {
        return ServiceLocator.getInstance().getService(NetworkMonitor.class)
                .getNetworkStatus().isConnected();
    }

    /**
     * Runs on the executor. It sends the number plus any stored passport ticket, and on an "ok"
     * status stores the returned code in captcha and the new ticket in shared preferences.
     */
    private void requestSmsCode() {
        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Stays -1 if the request throws, so an I/O failure falls through to the failure
                // toast in finally.
                int errorCode = -1;
                AppInfo appInfo = appConfig.getItem(appConfig.sendCaptcha).getUrl();
                RequestBuilder requestBuilder = new RequestBuilder(appInfo);
                requestBuilder.appendParam("num", phoneNumber);

                String ticket = SharedPrefs.getInstance().getString(
                        "key_passport_ticket", "");

                if (!TextUtils.isEmpty(ticket)) {
                    requestBuilder.appendParam("passport_ticket", ticket);
                }

                boolean ok = false;
                try {
                    JSONObject content = apiClient.getJson(requestBuilder.build());

                    String status = JsonUtils.getString(content, "status", "");
                    errorCode = JsonUtils.getInt(content, "error_code", -1);
                    JSONObject data = JsonUtils.getJsonObject(content, "data", (JSONObject) null);

                    ok = "ok".equalsIgnoreCase(status);
                    if (ok) {
                        captcha = JsonUtils.getString(data, "capcha", "");
                        ticket = JsonUtils.getString(data, "passport_ticket", "");

                        SharedPrefs.getInstance().putString("key_passport_ticket",
                                ticket);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The finally block handles success, server errors and exceptions alike. For
                    // error code 5510 the inbox is read after 10 ms, and no failure toast is shown
                    // even though ok is false.
                    if (errorCode == 5510) {
                        // read the code from the SMS inbox instead
                        runDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkSmsForCode(phoneNumber);
                            }
                        }, 10);
                    } else if (!ok) {
                        runDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(
                                        SMSAuthActivity.this,
                                        "手机号发送失败，请稍后重试。",
                                        Toast.LENGTH_LONG
                                ).show();
                            }
                        }, 500);
                    }
                }
            }
        });
    }

    /**
     * Synchronous and blocking, so call it off the UI thread. It returns the parsed JSON reply, or
     * null when the post throws IOException. It always dismisses the progress dialog, so the
     * caller does not have to.
     */
    public JSONObject uploadAvatar(String uid, String phone, byte[] photoData,
            String captcha) {
        MultipartEntity httpBody = buildUploadRequest(uid, phone, photoData, captcha);
        // Only host and path are taken from the configured upload URL; the same codec type is used
        // for the request and for the post.
        RequestBuilder requestBuilder = new RequestBuilder(apiConfig.getUrl()
                .getHost(), apiConfig.getUrl().getPath(), new CompositeCodec());

        JSONObject response = null;
        try {
            response = apiClient.postEntityJson(
                    requestBuilder.build(), httpBody,
                    new CompositeCodec());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            dismissProgressDialog();
        }

        return response;
    }

    /**
     * Builds a two-part form: the image written to a temp file as part "photo", and a
     * codec-encoded text part "wb". Returns null when the temp file cannot be found after writing.
     */
    private MultipartEntity buildUploadRequest(String uid, String phone,
            byte[] photoData, String captcha) {
        String tempFilePath = ServiceLocator.getInstance().getDataPath()
                + File.separator + "avatar_temp";

        // 文件1， 图片
        MultipartEntity mpEntity = new MultipartEntity(
                HttpMultipartMode.BROWSER_COMPATIBLE);

        // The same temp path is overwritten on each call, so only one upload's bytes are held on
        // disk at a time.
        FileUtils.writeBytes(tempFilePath, photoData);

        if (!FileUtils.isFile(tempFilePath)) {
            return null;
        }

        File imageFile = new File(tempFilePath);
        FileBody binary = new FileBody(
                imageFile, "application/zip");

        mpEntity.addPart("photo", binary);

        // 文件2， 文本
        String textValue = "wbid=" + uid + "&number=" + phone + "&capcha="
                + captcha;

        try {
            CompositeCodec codec = new CompositeCodec();
            String value = codec.encodeString(textValue);

            StringBody multipartText = new StringBody(
                    value,
                    "text/plain", Charset.forName("UTF-8"));

            mpEntity.addPart("wb", multipartText);
        } catch (IllegalCharsetNameException e) {
            e.printStackTrace();
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return mpEntity;
    }

    /**
     * Returns "" unless the body contains the marker string and a code label followed later by a
     * full-width comma. Example: "...验证码：4567，..." yields "4567", the text between label and
     * comma, trimmed.
     */
    private String extractCode(String smsBody) {
        String code = "";
        if (!TextUtils.isEmpty(smsBody)
                && smsBody.contains("搜狗号码通")) {
            int i = smsBody.indexOf("验证码：");
            if (i != -1) {
                code = smsBody.substring(i + "验证码：".length());
            }

            // When the label was not found, code is still "", indexOf returns -1 and the result
            // stays "".
            i = code.indexOf('，');
            if (i != -1) {
                code = code.substring(0, i).trim();
            } else {
                code = "";
            }
        }

        return code;
    }

    /**
     * Runs only for the countdown that is still current. Setting countdownStartTime to -1 at the
     * end means later checks against the old start time fail.
     */
    private void showResendLink(long startTime) {
        if (startTime == countdownStartTime) {
            tipView.setText(Html
                    .fromHtml("<html><body><u><font color='#5ad705'>重新发送验证码</font></u></body></html>"));
            Log.i("trans2VerifyAgain", "1");
            tipView.setClickable(true);
            // Resend repeats the confirm path without a dialog: it re-registers the inbox
            // observer, restarts the countdown from 0 with a fresh start time, and requests a new
            // code for the stored number.
            tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    registerSmsObserver(phoneNumber);
                    codeInput.setText("");
                    tipView.setClickable(false);
                    elapsedSeconds = 0;
                    Toast.makeText(SMSAuthActivity.this, "已重发验证码",
                            Toast.LENGTH_LONG).show();
                    tipView.setText(Html.fromHtml(String.format(
                            "<html><body>已发送<font color='#5ad705'>验证码</font>到你的手机，接收大概需%d秒</body></html>",
                            60)));
                    countdownStartTime = System.currentTimeMillis();
                    countdownTask = createCountdownTask(countdownStartTime);
                    taskExecutor.execute(countdownTask);

                    requestSmsCode();
                }
            });

            countdownStartTime = -1;
        }
    }

    /**
     * Posts to the input view's message queue, so the runnable runs on the UI thread; delay is in
     * milliseconds.
     */
    private void runDelayed(Runnable runnable, int delay) {
        codeInput.postDelayed(runnable, delay);
    }

    private void registerSmsObserver(String phoneNumber) {
        // Idempotent: a second call while an observer exists keeps the first one and its phone
        // number.
        if (smsObserver == null) {
            Context context = ServiceLocator.getInstance().getContext();
            ContentResolver contentResolver = context.getContentResolver();
            smsObserver = new SmsInboxObserver(
                    contentResolver, handler, phoneNumber);
            // Passing true also reports changes to descendant URIs of the inbox.
            contentResolver.registerContentObserver(
                    Uri.parse("content://sms/inbox"),
                    true,
                    smsObserver
            );
        }
    }

    private void unregisterSmsObserver() {
        if (smsObserver != null) {
            try {
                Context context = ServiceLocator.getInstance().getContext();
                ContentResolver contentResolver =
                        context.getContentResolver();
                contentResolver.unregisterContentObserver(smsObserver);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Cleared even if unregistering throws, so a later registerSmsObserver can add a
                // new one.
                smsObserver = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters so the observer cannot call back into a destroyed activity.
        unregisterSmsObserver();
    }

    /**
     * One-shot: the observer is unregistered before parsing, so only the first inbox change, or
     * the 5510 path, tries to fill the field. A found code is written into the input, which also
     * triggers the text watcher.
     */
    private void checkSmsForCode(String phoneNumber) {
        String smsBody = SmsBodyReader.getLatestSmsBody(phoneNumber);

        unregisterSmsObserver();

        if (smsReceived.get()) {
            return;
        }

        parsedCode = extractCode(smsBody);
        if (!TextUtils.isEmpty(parsedCode)) {
            codeInput.setText(parsedCode);
            submitButton.setEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
        case 100:
            // Only an OK result with the confirm flag set moves to the second step; a cancelled
            // dialog leaves the state at ready2verify.
            boolean confirmOk = data.getBooleanExtra(
                    "key_confirm_result", false);
            if (confirmOk) {
                // Registered before the code request is sent, so an SMS arriving quickly is still
                // observed.
                registerSmsObserver("");
                // Must be read before the field is cleared a few lines down.
                phoneNumber = codeInput.getText().toString().trim();
                state = VerifyState.ready2upload;
                countdownStartTime = System.currentTimeMillis();
                countdownTask = createCountdownTask(countdownStartTime);
                taskExecutor.execute(countdownTask);
                codeInput.setHint("请填写短信中的验证码");
                codeInput.setText("");
                tipView.setVisibility(View.VISIBLE);
                requestSmsCode();
            }
            break;
        case 101:
            if (data != null) {
                // Only the success drawable id finishes this activity; any other value leaves the
                // user on this screen to retry.
                int result = data.getIntExtra("toast_result", -1);
                switch (result) {
                case R.drawable.toast_set_avatar_suc:
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    break;
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Runs on the executor and sleeps one second per step. It posts the remaining seconds to the
     * UI, then, if it reached 60 while still current, posts showResendLink.
     */
    class CountdownTask implements Runnable {
        long startTime;

        public CountdownTask(long startTime) {
            this.startTime = startTime;
        }

        @Override
        public void run() {
            try {
                // Stops after 60 steps or as soon as a newer countdown or showResendLink changes
                // countdownStartTime.
                while (elapsedSeconds < 60
                        && startTime == countdownStartTime) {
                    Thread.sleep(1000);

                    runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // elapsedSeconds is read when the posted runnable runs, which may be
                            // after the increment below, so the displayed value can be one lower.
                            updateCountdownText(
                                    60 - elapsedSeconds);
                        }
                    }, 0);

                    elapsedSeconds++;
                }
            } catch (Exception e) {

            }

            if (elapsedSeconds == 60
                    && startTime == countdownStartTime) {
                runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showResendLink(startTime);
                    }
                }, 0);
            }
        }
    }

    private enum VerifyState {
        ready2verify, // 向服务器请求验证码，显示填写验证码页
        ready2upload;// 上传头像页
    }

    /**
     * Forwards every inbox change to checkSmsForCode with the number given at registration.
     * Because that method unregisters it, it fires effectively once.
     */
    class SmsInboxObserver extends ContentObserver {
        private String phoneNumber = "";

        public SmsInboxObserver(ContentResolver contentResolver,
                Handler handler, String phoneNumber) {
            super(handler);
            this.phoneNumber = phoneNumber;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            checkSmsForCode(phoneNumber);
        }
    }
}
