package com.evrovan.passportsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.LoginManagerFactory;
import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.PassportLoginManager;
import com.evrovan.passportsdk.SogouLoginManager;
import com.evrovan.passportsdk.util.ResourceUtil;

/**
 * The passport's own sign-in screen: an account and its password, or QQ, Weibo or WeChat; links
 * to make an account and to set a forgotten password. The passport login manager that opened it
 * runs the sign-ins and closes it (finishLogin) when one succeeds.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    private static LoginActivity instance;

    private EditText accountInput;
    private EditText passwordInput;
    private EditText captchaInput;
    private View captchaRow;
    private TextView errorText;
    private View loading;
    private String captchaToken;
    private IResponseUIListener captchaListener;

    public static LoginActivity getInstance() {
        return instance;
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    public static void finishLogin() {
        if (instance != null) {
            instance.finish();
            instance = null;
        }
    }

    private SogouLoginManager manager() {
        return SogouLoginManager.getInstance(this, null, null);
    }

    private View view(String name) {
        return findViewById(ResourceUtil.getId(this, name));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(ResourceUtil.getLayoutId(this, "passport_activity_login"));
        accountInput = (EditText) view("passport_account_et");
        passwordInput = (EditText) view("passport_password_et");
        captchaInput = (EditText) view("passport_captcha_et");
        captchaRow = view("passport_captcha_layout");
        errorText = (TextView) view("passport_error_tv");
        loading = view("passport_view_loading");
        for (String button : new String[] {"passport_login_btn", "passport_qq_btn", "passport_weibo_btn",
                "passport_wechat_btn", "passport_regist_btn", "passport_find_password_btn"}) {
            view(button).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getId(this, "passport_login_btn")) {
            String account = accountInput.getText().toString().trim();
            String password = passwordInput.getText().toString();
            if (account.length() == 0 || password.length() == 0) {
                showError(getString(getResources().getIdentifier("passport_account_empty", "string", getPackageName())));
                return;
            }
            errorText.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
            if (captchaListener != null) {
                PassportLoginManager.getInstance(this, null, null).login(account, password,
                        captchaInput.getText().toString().trim(), captchaToken, captchaListener);
            } else {
                manager().startLogin(account, password);
            }
        } else if (v.getId() == ResourceUtil.getId(this, "passport_qq_btn")) {
            manager().startThirdLogin(LoginManagerFactory.ProviderType.QQ);
        } else if (v.getId() == ResourceUtil.getId(this, "passport_weibo_btn")) {
            manager().startThirdLogin(LoginManagerFactory.ProviderType.WEIBO);
        } else if (v.getId() == ResourceUtil.getId(this, "passport_wechat_btn")) {
            manager().startThirdLogin(LoginManagerFactory.ProviderType.WECHAT);
        } else if (v.getId() == ResourceUtil.getId(this, "passport_regist_btn")) {
            manager().getThirdAppId();
        } else if (v.getId() == ResourceUtil.getId(this, "passport_find_password_btn")) {
            manager().startFindPassword(this);
        }
    }

    public void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    public void showError(String message) {
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }

    /** The passport wants the code of a picture check with this sign-in; the next try sends it. */
    public void startVerify(String token, IResponseUIListener listener) {
        captchaToken = token;
        captchaListener = listener;
        captchaRow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        manager().dispatchFail(PassportConstant.ERR_CODE_LOGIN_CANCEL, "操作被取消");
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
