package com.evrovan.valdatra.app.avatar;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.evrovan.valdatra.service.avatar.AuthService;
import com.evrovan.valdatra.app.bootstrap_ad.banner.FileAccessProvider;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.common.LoginManager;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.app.phone.PhoneCallHelper2;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.ui.dialog.ToastManager;
import com.evrovan.valdatra.app.ui.dialog.ConfirmDialog;
import com.evrovan.valdatra.app.ui.dialog.DialogCallback;
import com.evrovan.valdatra.app.ui.widget.SlgEditText;
import com.evrovan.valdatra.core.locator.ServiceLocator;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class AuthActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout functionLayout;
    LinearLayout tabLayout;

    View inProgressView;

    private SlgEditText numberInput;

    Button funButton;

    private TextView pictureButton, albumButton, weiboAvatarButton;

    LinearLayout progressStatusLayout;

    ImageView progressImage;

    TextView progressText;

    LinearLayout failLayout;

    Button failReturnButton;
    private Button failQuitButton;

    ImageView avatarImage;

    boolean authSuccess;

    private ProgressDialog progressDialog;

    private boolean paused;

    private boolean dismissPending;

    RelativeLayout backLayout;

    AuthService authService;

    boolean authorizing = false;

    SmsObserver smsObserver = null;

    String phoneNumber = null;

    private boolean hasSdCard = false;
    private File tempFile = new File(Environment.getExternalStorageDirectory(),
            "temp.jpg");

    Runnable timeoutTask = new AuthTimeoutTask(this);

    AuthResultReceiver resultReceiver = null;

    DialogCallback dialogListener = new AuthDialogCallback(this);

    LoginCallback authListener = new AuthSuccessListener(this);

    private static Handler uiHandler = new Handler();

    private String getImagePath(final Intent data) {
        if (data == null) {
            return null;
        }
        Uri uri = data.getData();
        ContentResolver cr = this.getContentResolver();
        String[] colums = { MediaStore.Images.Media.DATA };
        Cursor cur = cr.query(uri, colums, null, null, null);
        if (cur == null) {
            if (cur != null && !cur.isClosed())
                cur.close();
            return null;
        }
        try {
            if (!cur.moveToFirst() || cur.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
                return null;
            }
            String picturePath = cur.getString(cur
                    .getColumnIndex(MediaStore.Images.Media.DATA));
            return picturePath;
        } finally {
            if (cur != null && !cur.isClosed())
                cur.close();
        }
    }

    // result 1 means success, 2 means the network check failed
    static void handleAuthResult(AuthActivity activity, int result) {
        activity.authSuccess = result == 1;
        try {
            TaskExecutor.getInstance().cancel(activity.timeoutTask);
            if (activity.resultReceiver != null) {
                activity.unregisterReceiver(activity.resultReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            activity.resultReceiver = null;
        }
        activity.progressImage.clearAnimation();
        if (activity.authSuccess) {
            activity.authService.saveAuthState();
            PingbackService.getInst().increamentPingBackCount("HB");
            activity.progressImage.setBackgroundResource(R.drawable.auth_success);
            activity.funButton.setVisibility(View.VISIBLE);
            activity.funButton.setText("完成");
            activity.progressText.setText("设置成功");
            activity.authService.notifyAuthSuccess();
        } else {
            if (result == 2) {
                ToastManager.getInstance().show("联网认证失败，请检查网络链接！");
            }
            activity.progressStatusLayout.setVisibility(View.GONE);
            activity.funButton.setVisibility(View.GONE);
            activity.progressImage.setVisibility(View.GONE);
            activity.progressText.setVisibility(View.GONE);
            activity.failLayout.setVisibility(View.VISIBLE);
            TelephonyManager tManager = (TelephonyManager) activity
                    .getSystemService(TELEPHONY_SERVICE);
            if (!TextUtils.isEmpty(tManager.getLine1Number())) {
                activity.failReturnButton.setVisibility(View.GONE);
            } else {
                activity.failReturnButton.setVisibility(View.VISIBLE);
            }
        }
        WeiboAccountStore.getInstance().setAuthorized(activity.authSuccess);
    }

    private void setAvatarFromPath(String picturePath) {
        byte[] byteArray = null;

        if (picturePath == null) {
            byteArray = null;
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(picturePath, options);
            options.inJustDecodeBounds = false;
            int sampleSize = Math.min(options.outWidth, options.outHeight) / 180;
            if (sampleSize <= 0)
                sampleSize = 1;
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(picturePath, options);
            if (bitmap != null) {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                int side = Math.min(w, h);
                bitmap = Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2,
                        side, side);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int quality = 50;
                do {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                    byteArray = baos.toByteArray();
                    if (byteArray.length <= 150 * 1024) {
                        break;
                    }
                    baos.reset();
                    quality -= 5;
                } while (quality > 0);
            } else {
                byteArray = null;
            }
        }

        if (byteArray != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0,
                    byteArray.length);
            authService.setAvatar(3, byteArray);
            avatarImage.setImageBitmap(bitmap);
            tabLayout.setVisibility(View.GONE);
            backLayout.setClickable(false);
            inProgressView.setVisibility(View.VISIBLE);
            authWithLine1Number();
        }
    }

    private void showAuthProgress() {
        if (resultReceiver == null) {
            IntentFilter filter = new IntentFilter("auth.AuthActivity.AuthReceiver");
            resultReceiver = new AuthResultReceiver(this, (byte) 0);
            registerReceiver(resultReceiver, filter);
        }

        authorizing = true;

        funButton.setVisibility(View.GONE);
        progressStatusLayout.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        progressText.setText("正在设置");
        numberInput.setVisibility(View.GONE);
        progressImage.setVisibility(View.VISIBLE);
        progressImage.setBackgroundResource(R.drawable.auth_loading);

        Animation mRotaAnimation = new RotateAnimation(0.0f, 360.f + 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mRotaAnimation.setDuration(800);
        mRotaAnimation.setInterpolator(new LinearInterpolator());
        mRotaAnimation.setRepeatCount(-1);
        progressImage.startAnimation(mRotaAnimation);
    }

    static boolean clearAuthorizing(AuthActivity activity) {
        activity.authorizing = false;
        return false;
    }

    static void unregisterSmsObserver(AuthActivity activity) {
        if (activity.smsObserver != null) {
            try {
                ServiceLocator.getInstance().getApplication()
                        .getContentResolver()
                        .unregisterContentObserver(activity.smsObserver);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                activity.smsObserver = null;
            }
        }
    }

    final boolean authWithLine1Number() {
        boolean authWithLine1Number = false;
        TelephonyManager tManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String line1Number = tManager.getLine1Number();
        if (!TextUtils.isEmpty(line1Number)) {
            line1Number = PhoneCallHelper2.getTelephonyService().lookupByNumber(line1Number).getNumber();
            tabLayout.setVisibility(View.GONE);
            backLayout.setClickable(false);
            inProgressView.setVisibility(View.VISIBLE);
            showAuthProgress();
            authService.bindPhone(WeiboAccountStore.getInstance().getUserId(),
                    line1Number);
            authWithLine1Number = true;
        }

        return authWithLine1Number;
    }

    final void fetchWeiboAvatar() {
        if (!WeiboAccountStore.getInstance().isLoggedIn()) {
            LoginManager.getInstance().login(this, authListener);
        } else if (WeiboAccountStore.getInstance().isAuthExpired()) {
            ConfirmDialog dialog = new ConfirmDialog(this, dialogListener,
                    "请重新登录", "微博授权过期，请重新登录", "确定", "取消", (byte) 0);
            dialog.tag = "notBlock";
            dialog.show();
        } else {
            if (!paused) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(this);
                }
                progressDialog = ProgressDialog.show(this, "", "正在获取微博头像...");
            }
            LoginManager.getInstance().fetchWeiboAvatar(new WeiboAvatarCallback(this));
        }
    }

    static void onWeiboAvatarFailed(AuthActivity activity) {
        activity.dismissProgressDialog();
        ToastManager.getInstance().show("获取微博头像失败，请稍后重试！");
    }

    final void dismissProgressDialog() {
        dismissPending = paused;
        if (!paused && progressDialog != null
                && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    static void showInProgress(AuthActivity activity) {
        activity.tabLayout.setVisibility(View.GONE);
        activity.backLayout.setClickable(false);
        activity.inProgressView.setVisibility(View.VISIBLE);
    }

    static void startLogin(AuthActivity activity) {
        LoginManager.getInstance().login(activity, activity.authListener);
    }

    public final void onSmsReceived(String expectedSender, String message) {
        if (!TextUtils.isEmpty(expectedSender)) {
            if (expectedSender.equals(WeiboAccountStore.getInstance()
                    .getExpectedSender())) {
                message = PhoneCallHelper2.getTelephonyService().lookupByNumber(message).getNumber();
                authService.bindPhone(WeiboAccountStore.getInstance().getUserId(), message);
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode,
            final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 100:
                if (this.hasSdCard) {
                    setAvatarFromPath(tempFile.getAbsolutePath());
                } else if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        setAvatarFromPath(uri.getPath());
                    }
                }
                break;
            case 101:
                setAvatarFromPath(getImagePath(data));
                break;
            default:
                LoginManager.getInstance().onActivityResult(requestCode,
                        resultCode, data);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.auth_back:
            TaskExecutor.getInstance().cancel(timeoutTask);
            backLayout.setClickable(false);
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(300);
            animation.setAnimationListener(new BackAnimationListener(this));
            backLayout.startAnimation(animation);
            break;
        case R.id.auth_picture:
            PingbackService.getInst().increamentPingBackCount("HA");
            try {
                Intent intent = new Intent(
                        android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    hasSdCard = true;
                    // The camera writes through the provider where a file:// address may not leave the app.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileAccessProvider.getUriToShare(tempFile));
                } else {
                    intent.putExtra("outputX", 180);
                    intent.putExtra("outputY", 180);
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("return-data", true);
                    hasSdCard = false;
                }
                startActivityForResult(intent, 100);
            } catch (Exception e) {
                Toast.makeText(this, "请检查SD卡是否正确插入!", Toast.LENGTH_LONG).show();
                return;
            }
            break;
        case R.id.auth_choose_from_album:
            PingbackService.getInst().increamentPingBackCount("HA");
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, 101);
            break;
        case R.id.auth_use_weibo_avatar:
            PingbackService.getInst().increamentPingBackCount("HA");
            fetchWeiboAvatar();
            break;
        case R.id.auth_inprogress_fail_return_btn:
            failLayout.setVisibility(View.GONE);
            if (!authWithLine1Number()) {
                numberInput.setVisibility(View.VISIBLE);
                funButton.setVisibility(View.VISIBLE);
                funButton.setText("下一步");
            }
            break;
        case R.id.auth_inprogress_fail_quit_btn:
            finish();
            break;
        case R.id.auth_inprogress_fun_btn:

            if (authSuccess) {
                finish();
            } else {
                phoneNumber = numberInput.getText().toString().trim();
                String phoneNumberText = phoneNumber;
                boolean phoneNumberValid = false;
                if (!TextUtils.isEmpty(phoneNumberText)
                        && phoneNumberText.length() == 11) {
                    phoneNumberValid = true;
                }

                if (!phoneNumberValid) {
                    ToastManager.getInstance().show("请输入正确的手机号码");
                    return;
                }

                try {
                    SmsManager smsManager = SmsManager.getDefault();
                    String address = phoneNumber;
                    String seed = "" + System.currentTimeMillis();
                    String message = String.format("%s:%s", "inu__", seed);
                    WeiboAccountStore.getInstance().setPendingSmsCode(message);
                    smsManager.sendTextMessage(address, null, message, null,
                            null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                TaskExecutor.getInstance().postDelayed(timeoutTask, 30000);

                String expectedNumber = phoneNumber;
                if (smsObserver == null) {
                    ContentResolver resolver = ServiceLocator.getInstance()
                            .getApplication().getContentResolver();
                    smsObserver = new SmsObserver(this, uiHandler,
                            expectedNumber);
                    Uri sms = Uri.parse("content://sms/inbox");
                    resolver.registerContentObserver(sms, true, smsObserver);
                }

                showAuthProgress();
            }

            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_dialog_layout);

        authService = ServiceLocator.getInstance().getService(
                AuthService.class);

        tabLayout = (LinearLayout) findViewById(R.id.auth_tab);

        inProgressView = findViewById(R.id.auth_inprogress);

        functionLayout = (LinearLayout) findViewById(R.id.auth_function_show);
        functionLayout.setVisibility(View.GONE);
        inProgressView.setVisibility(View.GONE);

        numberInput = (SlgEditText) findViewById(R.id.auth_input_number);
        numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        numberInput.setTextSize(18);
        numberInput.setTextColor(this.getResources().getColor(R.color.white));

        avatarImage = (ImageView) findViewById(R.id.avatar_auth_img);

        funButton = (Button) findViewById(R.id.auth_inprogress_fun_btn);
        funButton.setClickable(true);
        funButton.setOnClickListener(this);

        progressStatusLayout = (LinearLayout) findViewById(R.id.auth_progress_status);
        progressStatusLayout.setVisibility(View.GONE);

        progressImage = (ImageView) findViewById(R.id.auth_progress_status_img);
        progressText = (TextView) findViewById(R.id.auth_progress_status_tv);

        failLayout = (LinearLayout) findViewById(R.id.auth_fail);
        failLayout.setVisibility(View.GONE);

        failReturnButton = (Button) findViewById(R.id.auth_inprogress_fail_return_btn);
        failReturnButton.setClickable(true);
        failReturnButton.setOnClickListener(this);

        failQuitButton = (Button) findViewById(R.id.auth_inprogress_fail_quit_btn);
        failQuitButton.setClickable(true);
        failQuitButton.setOnClickListener(this);

        pictureButton = (TextView) findViewById(R.id.auth_picture);
        pictureButton.setClickable(true);
        pictureButton.setOnClickListener(this);

        albumButton = (TextView) findViewById(R.id.auth_choose_from_album);
        albumButton.setClickable(true);
        albumButton.setOnClickListener(this);

        weiboAvatarButton = (TextView) findViewById(R.id.auth_use_weibo_avatar);
        weiboAvatarButton.setClickable(true);
        weiboAvatarButton.setOnClickListener(this);

        functionLayout.setVisibility(View.VISIBLE);

        inProgressView.setPadding(-17, inProgressView.getPaddingTop(), -26,
                inProgressView.getPaddingBottom());
        inProgressView.invalidate();

        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(300);
        backLayout = (RelativeLayout) findViewById(R.id.auth_back);
        backLayout.startAnimation(animation);
        backLayout.setClickable(true);
        backLayout.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        if (dismissPending) {
            dismissProgressDialog();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
