/*
 * Wraps the Weibo share SDK in a process-wide singleton that checks share content, builds a
 * multi-message request and sends it through a helper activity. share() checks the network and the
 * content fields, stores the caller's listener and the built request, then launches
 * WeiboShareAssistActivity. sendRequest(act) later sends that stored request with a cached token,
 * and SDK cancel or exception callbacks go through onResponse to the listener. The static instance
 * and the static mWeiboShareAPI are shared state: share must run before sendRequest, and destroy
 * clears both so the next getInstance builds them again.
 */
package com.evrovan.passportsdk.share.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.activity.WeiboShareAssistActivity;
import com.evrovan.passportsdk.prefs.ContactProto;
import com.evrovan.passportsdk.share.ShareManagerFactory;
import com.evrovan.passportsdk.share.entity.AppidObject;
import com.evrovan.passportsdk.share.entity.BaseShareObject;
import com.evrovan.passportsdk.share.entity.WeiboShareObject;
import com.evrovan.passportsdk.util.ConfigUtils;
import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享到微博，管理类
 */
public class WeiboShareManager extends ShareManagerImpl {
    
    private static final String TAG                    = "WeiboShareManager";

    public static final int     REQUEST_CODE           = 60011;

    /**
     * 单例
     */
    public static WeiboShareManager  mInstance;

    /**
     * 微博分享API
     */
    public static IWeiboShareAPI mWeiboShareAPI         = null;

    /**
     * Holds the application context rather than the caller's Activity, because the singleton lives
     * past any one screen; destroy sets it to null.
     */
    private Context                   context;
    /**
     * Set by share() or by staticGetListener; onResponse only logs and returns while this is null.
     */
    private IResponseUIListener       uiListener;

    /** 微博APPID */
    private String                    appId;

    /** 微博回调地址 */
    private String                    redirectUrl;

    /** 微博授权范围 */
    private String                    scope;

    /** 微博分享请求 */
    private SendMultiMessageToWeiboRequest shareRequest;

    /**
     * Built once in the constructor from appId, redirectUrl and scope, and passed to every
     * sendRequest call.
     */
    private AuthInfo          authInfo;

    /**
     * 构造函数
     * 
     * @param context
     * @param appidObject
     */
    private WeiboShareManager(Context context, AppidObject appidObject) {
        // Calls getApplicationContext so the static instance does not keep an Activity and its
        // views alive.
        this.context = context.getApplicationContext();
        this.appId = appidObject.appid;
        this.redirectUrl = appidObject.redirectUrl;
        this.scope = appidObject.scope;
        Logger.i(TAG, String.format("[WeiboShareManager] mContext=%s, mobileAppId=%s, "
                + "redirectUrl=%s, scope=%s", this.context, this.appId,
                this.redirectUrl, this.scope));
        // The three config values go through ConfigUtils.checkArgs before any SDK object is
        // created from them.
        ConfigUtils.checkArgs("[WeiboShareManager] appKey, redirectUrl, scope",
                this.appId, this.redirectUrl, this.scope);
        // Assigns the static field through this, so each construction replaces the shared API
        // object; registerApp must run on it before it sends requests.
        this.mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this.context,
                this.appId);
        this.mWeiboShareAPI.registerApp();
        this.authInfo = new AuthInfo(this.context,
                this.appId, this.redirectUrl, this.scope);
    }

    /**
     * 获取微博分享实例
     * 
     * @param context Context
     * @param argsBundle
     *            appKey, redirectUrl, scope
     * @return
     */
    public static IShareManager getInstance(Context context, Bundle argsBundle) {
        // Reads the keys "appKey", "redirectUrl" and "scope", the same ones saveInstanceState
        // writes, so a saved bundle can rebuild the same configuration.
        AppidObject appidObject = new AppidObject();
        appidObject.appid = argsBundle.getString("appKey");
        appidObject.redirectUrl = argsBundle.getString("redirectUrl");
        appidObject.scope = argsBundle.getString("scope");
        return getInstance(context, appidObject);
    }

    /**
     * 获取微博分享实例
     * 
     * @param context
     * @param appidObject
     * @return
     */
    public synchronized static IShareManager getInstance(Context context,
            AppidObject appidObject) {
        // Only the first call's config is used. Later calls get the existing instance whatever
        // appidObject they pass, until destroy clears mInstance. The method is synchronized, so
        // two threads cannot both construct an instance.
        if (mInstance == null) {
            mInstance = new WeiboShareManager(context, appidObject);
        }
        return mInstance;
    }

    /**
     * 销毁实例
     */
    @Override
    public void destroy() {
        Logger.i(TAG, "[destroy] [call] mContext=" + this.context + ", mListener="
                + this.uiListener + ", mInstance=" + this.mInstance + ", mRequest="
                + this.shareRequest + ", mWeiboShareAPI=" + this.mWeiboShareAPI);
        this.context = null;
        this.uiListener = null;
        this.shareRequest = null;
        // Clearing the static API and the singleton means share and sendRequest need a new
        // instance from getInstance after this.
        this.mWeiboShareAPI = null;
        this.mInstance = null;
    }
    
    @Override
    public boolean isInstalled(Activity act) {
        // Ignores act and answers by the client's API support level, so a client that is installed
        // but too old counts as not installed.
        return this.isSupportClientShare();
    }

    /**
     * 是否支持客户端
     * 
     * @return
     */
    public boolean isSupportClientShare() {
        boolean isSupport = false;
        if (this.mWeiboShareAPI != null) {
            // Returns false once destroy has cleared the API; otherwise the client's reported API
            // level must be at least 10351.
            isSupport = this.mWeiboShareAPI.getWeiboAppSupportAPI() >= 10351;
        }
        Logger.i(TAG, "[isSupportClientShare] isSupport=" + isSupport);
        return isSupport;
    }

    /**
     * 保存实例数据
     * 
     * @param bundle
     */
    public static void saveInstanceState(Bundle bundle) {
        // Does nothing when there is no instance, leaving the bundle unchanged.
        if (mInstance != null) {
            bundle.putString("appKey", mInstance.appId);
            bundle.putString("redirectUrl", mInstance.redirectUrl);
            bundle.putString("scope", mInstance.scope);
        }
    }

    /**
     * 静态方法中获取 uiListener 实例
     */
    public static void staticGetListener() {
        // Installs the forwarding listener only when none is set, so a listener already stored by
        // share() is kept.
        if (mInstance != null && mInstance.uiListener == null) {
            mInstance.uiListener = mInstance.createUIListener();
        }
    }

    /**
     * 清除缓存的token信息
     */
    public void clearInfo() {
        ContactProto p = ContactProto.getInstance(this.context);
        p.clear();
    }

    /**
     * 分享发送请求
     * 
     * @param act
     */
    public void sendRequest(Activity act) {
        
        ContactProto cpo = ContactProto.getInstance(this.context);
        String token = cpo.getToken();
        // TextUtils.isEmpty is true for both null and "", so a missing token is always passed to
        // the SDK as "".
        if (TextUtils.isEmpty(token)) {
            token = "";
        }
        // Sends the request built by the last successful share(). A cancel maps to onResponse code
        // 1 and an exception to code 2 with its message; onComplete only stores a non-empty access
        // token and does not call onResponse.
        this.mWeiboShareAPI.sendRequest(act, this.shareRequest, this.authInfo, token,
                new com.sina.weibo.sdk.auth.WeiboAuthListener() {
    
                    @Override
                    public void onCancel() {
                        onResponse(1, null, false);
                    }
    
                    @Override
                    public void onComplete(Bundle bundle) {
                        // 保存token
                        String accessToken = Oauth2AccessToken.parseAccessToken(bundle).getToken();
                        if (!TextUtils.isEmpty(accessToken)) {
                            ContactProto cpo = ContactProto.getInstance(WeiboShareManager.this.context);
                            cpo.saveToken(accessToken);
                        }
                    }
    
                    @Override
                    public void onWeiboException(com.sina.weibo.sdk.exception.WeiboException e) {
                        onResponse(2, e.getMessage(), false);
                    }
    
                });
    }

    /**
     * 分享回调
     * 
     * @param errCode
     * @param errMsg
     * @param isFailureInCaller 是否在参数错误的情况下返回主程
     */
    public void onResponse(int errCode, String errMsg, boolean isFailureInCaller) {
        // When false, the assist activity is closed before the listener is notified; every call in
        // this file passes false.
        if (!isFailureInCaller) {
            WeiboShareAssistActivity.finishAssist();
        }
        if(this.uiListener==null) {
            Logger.e(TAG, "[onResponse] [listener is null]");
            return;
        }
        
        // Code 0 reports success with ret set to the share-success constant, 1 becomes the
        // share-cancel code, and 2 is passed on unchanged with the message. Any other code only
        // closes the assist activity.
        switch (errCode) {
            case 0:
                JSONObject object = new JSONObject();
                try {
                    // If put throws, the error is printed and the still-empty JSON object is
                    // delivered to onSuccess anyway.
                    object.put("ret", PassportConstant.ERR_CODE_USER_SHARE_SUCC);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                reportShareSuccess(this.context, ShareManagerFactory.ProviderType.WEIBO.name());
                Logger.i(TAG, "[onResponse] [share success]");
                this.uiListener.onSuccess(object);
                break;
            case 1:
                Logger.i(TAG, "[onResponse] [share cancel]");
                errCode = PassportConstant.ERR_CODE_USER_SHARE_CANCEL;
                this.uiListener.onFail(errCode, "用户取消");
                break;
            case 2:
                Logger.i(TAG, "[onResponse] [share fail] errCode=" + errCode + "," + "errMsg="
                        + errMsg);
                this.uiListener.onFail(errCode, errMsg);
                break;
        }
    }

    /**
     * 获取SDK主动调用第三方应用的回调返回数据
     * 
     * @param errCode
     * @param data
     * @param listener
     */
    public static void onActivityResultData(int errCode, Intent data,
            IResponseUIListener listener) {
        // A null message from getExtraData means the listener is never called.
        String errMsg = WeiboShareAssistActivity.getExtraData(errCode, data);
        JSONObject object;
        if (errMsg != null) {
            // On success the message is the JSON text that the createUIListener listener passed
            // through finishWithResult. It is parsed back into an object, and if parsing fails the
            // caller gets ERR_CODE_USER_SHARE_FAIL instead.
            if (errCode == PassportConstant.ERR_CODE_OK) {
                try {
                    object = new JSONObject(errMsg);
                } catch (Exception e) {
                    Logger.i(TAG, "[onActivityResultData] [share fail] " + "ex=" + e.getMessage());
                    errCode = PassportConstant.ERR_CODE_USER_SHARE_FAIL;
                    listener.onFail(errCode, "分享失败");
                    return;
                }
                Logger.i(TAG, "[onActivityResultData] [share success]");
                listener.onSuccess(object);
                return;
            } else {
                Logger.i(TAG, "[onActivityResultData] [share fail] errCode=" + errCode + ","
                        + "errMsg=" + errMsg);
            }
            // Any error code other than ERR_CODE_OK reaches the caller with the message returned
            // by getExtraData.
            listener.onFail(errCode, errMsg);
        }
    }

    /**
     * 初始化UI监听器
     * 
     * @return
     */
    private IResponseUIListener createUIListener() {
        // Turns listener calls into results for the assist activity: failures pass their own code
        // and message, and success passes ERR_CODE_OK with the JSON as text.
        return new IResponseUIListener() {

            @Override
            public void onFail(int errCode, String errMsg) {
                WeiboShareAssistActivity.finishWithResult(errCode, errMsg);
            }

            @Override
            public void onSuccess(JSONObject jsonObj) {
                WeiboShareAssistActivity.finishWithResult(PassportConstant.ERR_CODE_OK,
                        jsonObj.toString());
            }
        };
    }

    /**
     * 分享
     * 
     * @param weiboObj WeiboShareObject
     * @param listener 回调
     */
    @Override
    public void share(BaseShareObject weiboObj, IResponseUIListener listener) {

        // Checked before the listener is stored, so a network failure is reported only to the
        // listener passed in.
        if (!NetworkUtil.isNetworkAvailable(this.context)) {
            Logger.i(TAG, "##share## " + "[share] [fail, no network]");
            listener.onFail(PassportConstant.ERR_CODE_NO_NETWORK, "网络不可用");
            return;
        }
        // Stored before validation, so the parameter errors below go to this same listener through
        // uiListener.
        this.uiListener = listener;
        // The cast requires a WeiboShareObject; any other BaseShareObject subtype throws
        // ClassCastException here.
        WeiboShareObject obj = (WeiboShareObject) weiboObj;

        // 检查Activity
        if (obj.activity == null) {
            Logger.i(TAG, "##share## " + "[share] [fail, because context is null]");
            listener.onFail(PassportConstant.ERR_CODE_WB_PARAM_ERR, "BaseShareObject中activity不能为空");
            return;
        }

        com.sina.weibo.sdk.api.WeiboMultiMessage multiMessage = new com.sina.weibo.sdk.api.WeiboMultiMessage();

        Logger.i(TAG, "##share## " + "[share] type=" + obj.shareType);
        // Text shares require non-empty text and carry only a text object.
        if (obj.shareType == ShareType.SHARE_TO_WEIBO_TYPE_TEXT) {// 分享文字到微博
            if (TextUtils.isEmpty(obj.text)) {
                this.uiListener.onFail(PassportConstant.ERR_CODE_WB_PARAM_ERR, "文本不能为空");
                return;
            }
            multiMessage.textObject = buildTextObject(obj);
        } else if (obj.shareType == ShareType.SHARE_TO_WEIBO_TYPE_IMAGE) {// 分享照片到微博
            // Image shares may omit text only when the client supports client sharing. An image is
            // always required, from either a bitmap or a path.
            if (!TextUtils.isEmpty(obj.text)) { // 支持文本
                multiMessage.textObject = buildTextObject(obj);
            } else if (!this.isSupportClientShare()) { // 不支持客户端分享时文本不能为空
                this.uiListener.onFail(PassportConstant.ERR_CODE_WB_PARAM_ERR, "文本不能为空");
                return;
            }
            // buildImageObject runs twice here; the first result is used only for the null check,
            // and the second, newly built object is stored.
            if (buildImageObject(obj) == null) {
                this.uiListener.onFail(PassportConstant.ERR_CODE_WB_PARAM_ERR, "图片不能为空");
                return;
            }
            multiMessage.imageObject = buildImageObject(obj);
        } else { // 分享多媒体到微博（网页，音乐，视频）
            // Web page, music and video shares take text and an image only when given. A non-null
            // title (empty allowed), a non-empty description and a thumbnail bitmap are required.
            if (!TextUtils.isEmpty(obj.text)) {
                multiMessage.textObject = buildTextObject(obj);
            }
            if (buildImageObject(obj) != null) {
                multiMessage.imageObject = buildImageObject(obj);
            }
            if (obj.title == null) {
                this.uiListener.onFail(PassportConstant.ERR_CODE_WB_PARAM_ERR, "标题不能为空");
                return;
            }
            if (obj.description == null || obj.description.equals("")) {
                this.uiListener.onFail(PassportConstant.ERR_CODE_WB_PARAM_ERR, "描述不能为空");
                return;
            }
            if (obj.thumbBmp == null) {
                this.uiListener.onFail(PassportConstant.ERR_CODE_WB_PARAM_ERR, "缩略图不能为空");
                return;
            }
            multiMessage.mediaObject = buildMediaObject(obj);
            // A null media object means buildMediaObject has already reported the failure to
            // uiListener.
            if (multiMessage.mediaObject == null) {
                return;
            }
        }

        // The request is stored only after every check passes. The transaction is the current time
        // in milliseconds as text, for example "1700000000000". The assist activity is launched
        // afterwards.
        this.shareRequest = new SendMultiMessageToWeiboRequest();
        this.shareRequest.transaction = String.valueOf(System.currentTimeMillis());
        this.shareRequest.multiMessage = multiMessage;
        WeiboShareAssistActivity.launch(obj.activity);
    }

    /**
     * 创建多媒体（视频、音乐等）对象。
     * 
     * @return 多媒体（视频、音乐等）对象。
     */
    private BaseMediaObject buildMediaObject(WeiboShareObject obj) {
        BaseMediaObject mediaObject=null;

        // Each branch creates the SDK object for its share type, requires its URL (music, video or
        // web page) and reports a failure and returns null when the URL is empty.
        if (obj.shareType == ShareType.SHARE_TO_WEIBO_TYPE_MUSIC) {
            mediaObject = new MusicObject();
            if (TextUtils.isEmpty(obj.musicUrl)) {
                this.uiListener.onFail(PassportConstant.ERR_CODE_WB_PARAM_ERR, "音乐地址不能为空");
                return null;
            }
            ((MusicObject)mediaObject).actionUrl = obj.musicUrl;
            if (!TextUtils.isEmpty(obj.dataUrl)) {
                ((MusicObject)mediaObject).dataUrl = obj.dataUrl;
            }
            if (!TextUtils.isEmpty(obj.dataHdUrl)) {
                ((MusicObject)mediaObject).dataHdUrl = obj.dataHdUrl;
            }
            // Duration is copied only when positive, so 0 or a negative value leaves the SDK
            // object's default.
            if (obj.duration > 0) {
                ((MusicObject)mediaObject).duration = obj.duration;
            }
            if (!TextUtils.isEmpty(obj.defaultText)) {
                ((MusicObject)mediaObject).defaultText = obj.defaultText;
            }
        } else if (obj.shareType == ShareType.SHARE_TO_WEIBO_TYPE_VIDEO) {
            mediaObject = new VideoObject();
            // 设置视频地址
            if (TextUtils.isEmpty(obj.videoUrl)) {
                this.uiListener.onFail(PassportConstant.ERR_CODE_WB_PARAM_ERR, "视频地址不能为空");
                return null;
            }
            ((VideoObject)mediaObject).actionUrl = obj.videoUrl;
            if (!TextUtils.isEmpty(obj.dataUrl)) {
                ((VideoObject)mediaObject).dataUrl = obj.dataUrl;
            }
            if (!TextUtils.isEmpty(obj.dataHdUrl)) {
                ((VideoObject)mediaObject).dataHdUrl = obj.dataHdUrl;
            }
            if (obj.duration > 0) {
                ((VideoObject)mediaObject).duration = obj.duration;
            }
            if (!TextUtils.isEmpty(obj.defaultText)) {
                ((VideoObject)mediaObject).defaultText = obj.defaultText;
            }
        } else if (obj.shareType == ShareType.SHARE_TO_WEIBO_TYPE_WEBPAGE) {
            mediaObject = new WebpageObject();
            if (TextUtils.isEmpty(obj.webpageUrl)) {
                this.uiListener.onFail(PassportConstant.ERR_CODE_WB_PARAM_ERR, "网页地址不能为空");
                return null;
            }
            mediaObject.actionUrl = obj.webpageUrl;
        }
        // Each message gets a fresh GUID. Title, description and thumbnail are copied only when
        // present, although share() has already required them.
        mediaObject.identify = Utility.generateGUID();// 为每条微博生成标识
        if (!TextUtils.isEmpty(obj.title)) {
            mediaObject.title = obj.title;
        }
        if (!TextUtils.isEmpty(obj.description)) {
            mediaObject.description = obj.description;
        }
        if (obj.thumbBmp != null) {
            mediaObject.setThumbImage(obj.thumbBmp);
        }
        return mediaObject;
    }

    /**
     * 创建文本消息对象。
     * 
     * @return 文本消息对象。
     */
    private TextObject buildTextObject(WeiboShareObject obj) {
        TextObject tObj = new TextObject();
        tObj.text = obj.text;
        return tObj;
    }

    /**
     * 创建图片消息对象。
     * 
     * @return 图片消息对象。
     */
    private ImageObject buildImageObject(WeiboShareObject obj) {
        ImageObject iObj = new ImageObject();
        // A bitmap takes priority over a path: with both set the path is ignored, and with neither
        // the result is null, which share() treats as a missing image.
        if (obj.imageBmp != null) {
            iObj.setImageObject(obj.imageBmp);
        } else if (!TextUtils.isEmpty(obj.imagePath)) {
            iObj.imagePath = obj.imagePath;
        } else {
            iObj = null;
        }
        return iObj;
    }

}
