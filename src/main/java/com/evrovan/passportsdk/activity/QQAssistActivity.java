/*
 * An activity that hosts a Tencent QQ login. On first creation it calls
 * QQLoginManager.mTencent.login with QQLoginManager's listener, and it passes every activity
 * result to Tencent.onActivityResultData. A static reference to the live instance lets other code
 * finish it or hand back a result through setResultAndFinish. onSaveInstanceState stores
 * QQLoginManager state, and on recreation onCreate uses it to rebuild the manager, reporting a
 * parameter error through the default listener if that fails.
 */
package com.evrovan.passportsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.QQLoginManager;
import com.evrovan.passportsdk.util.Logger;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class QQAssistActivity extends Activity {
    /**
     * Set in onCreate and cleared by finishSelf; only the most recently created instance is
     * reachable.
     */
    private static QQAssistActivity instance;

    /**
     * requestCode is ignored; the result is null when there is no intent, no extras, or no
     * "extraData" string.
     */
    public static String getResultData(int requestCode, Intent data) {
        String resultData = null;
        if (data != null && data.getExtras() != null) {
            resultData = data.getExtras().getString("extraData");
        }
        return resultData;
    }

    /**
     * Does nothing when no instance is held, and clearing the field makes repeated calls harmless.
     */
    public static void finishSelf() {
        if (QQAssistActivity.instance != null) {
            QQAssistActivity.instance.finish();
            QQAssistActivity.instance = null;
        }
    }

    /**
     * The result has to be set before finish for the caller to receive it; with no live instance
     * the result is dropped.
     */
    public static void setResultAndFinish(int resultCode, String result) {
        if (QQAssistActivity.instance != null) {
            Intent data = new Intent();
            data.putExtra("extraData", result);
            QQAssistActivity.instance.setResult(resultCode, data);
            finishSelf();
        }
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, QQAssistActivity.class);
        // Request code 60000 identifies this activity's result in the caller's onActivityResult.
        activity.startActivityForResult(intent, 60000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Catching NoSuchMethodError makes a QQ SDK that lacks onActivityResultData log an error
        // instead of crashing.
        try {
            Logger.i("QQAssistActivity", "[onActivityResult] [invoke QQ activity result data]");
            Tencent.onActivityResultData(requestCode, resultCode, data, QQLoginManager.staticGetQQListener());
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
            Logger.e("QQAssistActivity", "[onActivityResult] error=" + e.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QQAssistActivity.instance = this;
        // A null state means first launch; otherwise the activity is being recreated and the login
        // already running is not started again.
        if (savedInstanceState == null) {
            //Activity第一次被启动
            if (QQLoginManager.mTencent != null && QQLoginManager.mQQListener != null) {
                Logger.i("QQAssistActivity", "[onCreate] [invoke qq login]");
                QQLoginManager.mTencent.login(this, "all", QQLoginManager.mQQListener);
            } else {
                // Without a Tencent instance and a listener there is nothing to log in with, so
                // the activity closes at once.
                finishSelf();
            }
        } else {
            // The static mTencent can be null after the process is recreated; getInstance tries to
            // rebuild it from the saved state, and null means that failed.
            if (QQLoginManager.mTencent == null) {
                Logger.i("QQAssistActivity", "[onCreate] [mTencent is null]");
                if (QQLoginManager.getInstance(this.getApplicationContext(), savedInstanceState) == null) {
                    Logger.i("QQAssistActivity", "[onCreate] [get instance form saveInstanceState is null]");
                    QQLoginManager.getDefaultListener().onFail(PassportConstant.ERR_CODE_LOGIN_PARAM, PassportConstant.ERROR_MSG_DEFAULT);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.i("QQAssistActivity", "[onSaveInstanceState]");
        // Saves manager state so the recreation branch of onCreate can restore it.
        QQLoginManager.saveInstanceState(outState);
    }
}
