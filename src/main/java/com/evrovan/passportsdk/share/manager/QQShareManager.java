/*
 * Shares content to QQ or Qzone through the Tencent SDK, as a process-wide singleton. share()
 * checks the network, the target activity and whether QQ is installed. It then builds a Bundle for
 * the requested ShareType and starts QQShareAssistActivity with it. The result arrives later
 * through handleShareResult, which reports to the listener that share() saved. Because that
 * listener is a single field, a second share started before the first result replaces it.
 * destroy() clears the context, the listener and the singleton, so the next getInstance builds a
 * fresh manager.
 */
package com.evrovan.passportsdk.share.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.activity.QQShareAssistActivity;
import com.evrovan.passportsdk.share.ShareManagerFactory;
import com.evrovan.passportsdk.share.entity.BaseShareObject;
import com.evrovan.passportsdk.share.entity.QQShareObject;
import com.evrovan.passportsdk.util.ConfigUtils;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.NetworkUtil;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QQShareManager extends ShareManagerImpl {
    private static final String TAG = "QQShareManager";

    public static final int SHARE_REQUEST_CODE = 6;
    public static final String EXTRA_DATA = "qq.share.extra.data";
    public static final String APPID = "qq_share_id";
    public static final String SHARE_RESULT = "share.result";

    /**
     * Keys inside the ERR_DATA sub-bundle of a RESULT_FAIL result.
     */
    public static final String ERR_CODE = "error_code";
    public static final String ERR_MSG = "error_msg";
    public static final String ERR_DATA = "error_data";

    public static final String FROM = "start_from";
    public static final String FROM_SDK = "sdk_QQShareManager";

    /**
     * Passed to QQShareAssistActivity.launch to tell a QQ share from a Qzone share.
     */
    public static final int TYPE_SHARE_QQ = 1;
    public static final int TYPE_SHARE_QZONE = 2;
    public static final String SHARE_TYPE = "share.type";

    /**
     * Values expected under SHARE_RESULT in the Bundle given to handleShareResult.
     */
    public static final int RESULT_SUCCESS = 4;
    public static final int RESULT_FAIL = 5;
    public static final int RESULT_CANCEL = 3;

    private Context context;
    private String appId;

    private IResponseUIListener listener;

    private static QQShareManager instance;

    /**
     * Keeps the application context rather than the caller's, so the long-lived singleton does not
     * hold on to an Activity.
     */
    private QQShareManager(Context context, String appId) {
        super();
        this.context = context.getApplicationContext();
        this.appId = appId;
        Logger.i(TAG, String.format("[QQShareManager] mContext=%s, mobileAppId=%s", this.context, appId));
        ConfigUtils.checkArgs("[QQShareManager] appId", appId);
    }

    /**
     * The arguments matter only on the first call. Later calls return the existing instance even
     * with a different appId, until destroy() resets it.
     */
    public static synchronized IShareManager getInstance(Context context, String appId) {
        if (instance == null) {
            instance = new QQShareManager(context, appId);
        }
        return instance;
    }

    @Override
    public boolean isInstalled(Activity activity) {
        if (activity == null || context == null) {
            return false;
        }
        Tencent mTencent = Tencent.createInstance(appId, context);
        return mTencent.isQQInstalled(activity);
    }


    @Override
    public void share(BaseShareObject params, IResponseUIListener listener) {
        // The listener is called directly here and below, so callers must pass a non-null one.
        if(!NetworkUtil.isNetworkAvailable(context)){
            Logger.i(TAG, "##share## [share] [fail, no network]");
            listener.onFail(PassportConstant.ERR_CODE_NO_NETWORK, "网络不可用");
            return;
        }

        // The cast requires a QQShareObject; any other BaseShareObject subclass throws
        // ClassCastException.
        QQShareObject object = (QQShareObject) params;
        if (object.activity == null) {
            Logger.i(TAG, "##share## [share] [fail, because context is null]");
            listener.onFail(PassportConstant.ERR_CODE_QQ_PARAM_ERR, "BaseShareObject中activity不能为空");
            return;
        }
        if (!isInstalled(object.activity)) {
            Logger.i(TAG, "##share## [share] [fail, qq not installed]");
            listener.onFail(PassportConstant.ERR_CODE_NOT_INSTALL, "QQ客户端未安装");
            return;
        }

        // Stored only after the checks pass, so an early failure does not replace the listener of
        // a pending share. It is also set before the builders because buildImageBundle reports
        // through it.
        this.listener = listener;

        IShareManager.ShareType type = object.shareType;
        Bundle bf = null;
        // If the type matches no branch, shareType stays -1 and bf stays null, and the launch
        // below still runs with those values.
        int shareType = -1;

        if (type == IShareManager.ShareType.SHARE_TO_QQ_TYPE_IMAGE_TEXT) {
            shareType = TYPE_SHARE_QQ;
            bf = buildImageTextBundle(object);

        } else if (type == IShareManager.ShareType.SHARE_TO_QQ_TYPE_IMAGE) {
            shareType = TYPE_SHARE_QQ;
            // buildImageBundle reports failure to the listener and returns null on an empty
            // imageUrl. In that case the share ends here without a launch.
            bf = buildImageBundle(object);
            if (bf == null) {
                return;
            }

        } else if (type == IShareManager.ShareType.SHARE_TO_QQ_TYPE_AUDIO) {
            shareType = TYPE_SHARE_QQ;
            bf = buildAudioBundle(object);

        } else if (type == IShareManager.ShareType.SHARE_TO_QQ_TYPE_APP) {
            shareType = TYPE_SHARE_QQ;
            bf = buildAppBundle(object);

        } else if (type == IShareManager.ShareType.SHARE_TO_QZONE_TYPE_IMAGE_TEXT) {
            shareType = TYPE_SHARE_QZONE;
            bf = buildQzoneImageTextBundle(object);

        } else if (type == IShareManager.ShareType.SHARE_TO_QZONE_TYPE_APP) {
            shareType = TYPE_SHARE_QZONE;
            bf = buildQzoneAppBundle(object);
        }

        Logger.i(TAG, "##share## [share] type=" + type);

        Intent intent = new Intent(object.activity, QQShareAssistActivity.class);
        // Marks the launch as coming from this SDK.
        intent.putExtra(FROM, FROM_SDK);
        QQShareAssistActivity.launch(object.activity, intent, shareType, appId, bf);
    }

    /**
     * Clearing the static instance makes getInstance create a new manager. A result that arrives
     * after this finds no listener and is only logged.
     */
    @Override
    public void destroy() {
        Logger.i(TAG, "[destroy] [call] mContext=" + context
                + ", mListener=" + listener + ", mInstance=" + instance);
        context = null;
        listener = null;
        instance = null;
    }

    public static void onActivityResultData(int requestCode, int resultCode, Intent data, IResponseUIListener listener) {

    }

    /**
     * A non-OK resultCode counts as a user cancel. With RESULT_OK, SHARE_RESULT decides the
     * outcome: 4 gives onSuccess with {"ret": ERR_CODE_USER_SHARE_SUCC}, 5 gives onFail built from
     * ERR_DATA, and 3 gives a cancel. A missing key defaults to -1, which matches no case, so the
     * listener gets no call.
     */
    public void handleShareResult(int resultCode, Bundle data) {
        if (listener == null) {
            Logger.i(TAG, "[handleShareResult] [listener is null]");
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                Logger.i(TAG, "[handleShareResult] [data is null]");
                listener.onFail(PassportConstant.ERR_CODE_USER_SHARE_FAIL, "handleShareResult data is null");
                return;
            }

            int result = data.getInt(SHARE_RESULT, -1);
            switch (result) {
                case RESULT_SUCCESS:
                    JSONObject json = new JSONObject();
                    try {
                        json.put("ret", PassportConstant.ERR_CODE_USER_SHARE_SUCC);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The success report goes out before the listener is told.
                    reportShareSuccess(context, ShareManagerFactory.ProviderType.QQ.name());
                    Logger.i(TAG, "[handleShareResult] [share success]");
                    listener.onSuccess(json);
                    break;
                case RESULT_FAIL:
                    Bundle bd = data.getBundle(ERR_DATA);
                    Logger.i(TAG, "[handleShareResult] [share fail] bundle=" + data.toString());
                    if (bd != null) {
                        // If a key is absent, Bundle.getInt returns 0 and getString returns null.
                        listener.onFail(bd.getInt(ERR_CODE), bd.getString(ERR_MSG));
                    } else {
                        listener.onFail(PassportConstant.ERR_CODE_USER_SHARE_FAIL, "qq params error");
                    }
                    break;
                case RESULT_CANCEL:
                    Logger.i(TAG, "[handleShareResult] [user cancel]");
                    listener.onFail(PassportConstant.ERR_CODE_USER_SHARE_CANCEL, "user cancel qq share");
                    break;
            }
        } else {
            Logger.i(TAG, "[handleShareResult] [user cancel]");
            listener.onFail(PassportConstant.ERR_CODE_USER_SHARE_CANCEL, "user cancel qq share");
        }
    }

    /**
     * Every QQ builder sets cflag to 2, while the Qzone builders set none. req_type follows the
     * share type: 1 for image-text, 5 for image, 2 for audio and 6 for app.
     */
    private Bundle buildImageTextBundle(QQShareObject object) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", object.title);
        params.putString("summary", object.summary);
        params.putString("targetUrl", object.targetUrl);
        params.putString("imageUrl", object.imageUrl);
        params.putInt("cflag", 2);
        return params;
    }

    /**
     * The only builder that validates its input, and the only one that puts imageUrl under
     * "imageLocalUrl". A null or empty value fails through the stored listener and returns null,
     * which share() checks.
     */
    private Bundle buildImageBundle(QQShareObject object) {
        Bundle params = new Bundle();
        if (TextUtils.isEmpty(object.imageUrl)) {
            listener.onFail(PassportConstant.ERR_CODE_QQ_PARAM_ERR, "图片路径错误");
            return null;
        }
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", object.imageUrl);
        params.putInt("cflag", 2);
        return params;
    }

    /**
     * Same fields as the image-text bundle plus audio_url, with req_type 2.
     */
    private Bundle buildAudioBundle(QQShareObject object) {
        Bundle params = new Bundle();
        params.putString("title", object.title);
        params.putString("targetUrl", object.targetUrl);
        params.putString("summary", object.summary);
        params.putString("imageUrl", object.imageUrl);
        params.putString("audio_url", object.audioUrl);
        params.putInt("req_type", 2);
        params.putInt("cflag", 2);
        return params;
    }

    /**
     * Like image-text but without targetUrl, with req_type 6.
     */
    private Bundle buildAppBundle(QQShareObject object) {
        Bundle params = new Bundle();
        params.putInt("req_type", 6);
        params.putString("title", object.title);
        params.putString("summary", object.summary);
        params.putString("imageUrl", object.imageUrl);
        params.putInt("cflag", 2);
        return params;
    }

    /**
     * Qzone builders wrap the single imageUrl in a one-element list under the same key, so a null
     * imageUrl still yields a list holding null.
     */
    private Bundle buildQzoneImageTextBundle(QQShareObject object) {
        Bundle params = new Bundle();
        params.putString("title", object.title);
        params.putString("summary", object.summary);
        params.putString("targetUrl", object.targetUrl);
        ArrayList<String> imgUrls = new ArrayList<String>();
        imgUrls.add(object.imageUrl);
        params.putStringArrayList("imageUrl", imgUrls);
        params.putInt("req_type", 1);
        return params;
    }

    /**
     * Same as the Qzone image-text bundle, but without targetUrl and with req_type 6.
     */
    private Bundle buildQzoneAppBundle(QQShareObject object) {
        Bundle params = new Bundle();
        params.putString("title", object.title);
        params.putString("summary", object.summary);
        ArrayList<String> imgUrls = new ArrayList<String>();
        imgUrls.add(object.imageUrl);
        params.putStringArrayList("imageUrl", imgUrls);
        params.putInt("req_type", 6);
        return params;
    }
}
