/*
 * An activity that performs a QQ or Qzone share and reports the outcome to QQShareManager. launch
 * puts the share type, app id and share bundle in the intent. On first creation onCreate makes a
 * Tencent instance and calls shareToQQ for type 1 or shareToQzone for type 2. Each listener
 * callback and each early failure goes through finishWithResult, which sends a "share.result" code
 * (3 cancelled, 4 completed, 5 failed) to QQShareManager.handleShareResult and finishes. Activity
 * results go to Tencent.onActivityResultData with the ShareListener.
 */
package com.evrovan.passportsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.share.manager.QQShareManager;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.plus.SogouPlus;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QQShareAssistActivity extends Activity {
    private String appId;
    private Tencent tencent;
    private ShareListener listener;

    /**
     * The result code is always RESULT_OK; the real outcome is in "share.result", and failure
     * details are nested under "error_data" with error_code and error_msg.
     */
    private void finishWithResult(int shareResult, Bundle shareFailedData) {
        Logger.d("QQShareAssistActivity", "[setShareResult] result:" + shareResult);
        Bundle result = new Bundle();
        result.putInt("share.result", shareResult);
        if (shareFailedData != null) {
            result.putBundle("error_data", shareFailedData);
        }
        // The cast requires getInstance to return a QQShareManager for this app id.
        QQShareManager shareManager = (QQShareManager) QQShareManager.getInstance(this, appId);
        shareManager.handleShareResult(Activity.RESULT_OK, result);
        finish();
    }

    public static void launch(Activity activity, Intent intent, int shareType, String appId, Bundle data) {
        intent.putExtra("share.type", shareType);
        intent.putExtra("qq_share_id", appId);
        intent.putExtra("qq.share.extra.data", data);
        // setFlags replaces any flags the caller had already put on the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After recreation the listener field is unset, because only the first onCreate assigns
        // it, so one is made here before the result is forwarded.
        if (listener == null) {
            listener = new ShareListener();
        }
        Tencent.onActivityResultData(requestCode, resultCode, data, (IUiListener) (Object) listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("qq.share.extra.data");
        // On recreation nothing is restarted; the pending share outcome arrives through
        // onActivityResult.
        if (savedInstanceState == null) {
            if (bundle != null) {
                appId = getIntent().getStringExtra("qq_share_id");
                // An empty or missing app id fails with code 5 and no error details.
                if (TextUtils.isEmpty(appId)) {
                    Logger.e("QQShareAssistActivity",
                            "[onCreate] [qq app id is null] from=" + getIntent().getStringExtra("start_from"));
                    finishWithResult(5, null);
                } else {
                    // Any exception from creating the Tencent instance or starting the share is
                    // passed to SogouPlus.onException and reported as ERR_CODE_USER_SHARE_FAIL
                    // with the exception message.
                    try {
                        tencent = Tencent.createInstance(appId, this);
                        listener = new ShareListener();
                        Logger.d("QQShareAssistActivity", "[onCreate] appid=" + appId);
                        switch (getIntent().getIntExtra("share.type", -1)) {
                            case 1:
                                tencent.shareToQQ(this, bundle, listener);
                                break;
                            case 2:
                                tencent.shareToQzone(this, bundle, listener);
                                break;
                        }
                    } catch (Exception e) {
                        SogouPlus.onException(e);
                        Logger.e("QQShareAssistActivity",
                                "[onCreate] [start qq share fail] exception:" + e.toString());
                        Bundle shareFailedData = new Bundle();
                        shareFailedData.putInt("error_code", PassportConstant.ERR_CODE_USER_SHARE_FAIL);
                        shareFailedData.putString("error_msg", e.getMessage());
                        finishWithResult(5, shareFailedData);
                    }
                }
            } else {
                Logger.i("QQShareAssistActivity", "[onCreate] [share bundle is null]");
                finishWithResult(5, null);
            }
        } else {
            Logger.d("QQShareAssistActivity", "[onCreate] [QQShareAssistActivity is restart]");
        }
    }

    /**
     * An inner class, so each callback can call finishWithResult, and each one ends the activity.
     */
    private class ShareListener implements IUiListener {

        @Override
        public void onCancel() {
            finishWithResult(3, null);
        }

        @Override
        public void onError(UiError errorResult) {
            Bundle shareFailedData = new Bundle();
            // Copies the SDK's error code and message into the error bundle sent to the manager.
            shareFailedData.putInt("error_code", errorResult.errorCode);
            shareFailedData.putString("error_msg", errorResult.errorMessage);
            finishWithResult(5, shareFailedData);
        }

        @Override
        public void onComplete(Object response) {
            finishWithResult(4, null);
        }
    }
}
