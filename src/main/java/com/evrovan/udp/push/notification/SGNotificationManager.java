/*
 * Builds and posts one system notification from a push message delivered as an Intent. init copies
 * the message's extras and the fields of its "data" JSON into instance fields, picks default icons
 * and, on API 26 and above, registers the notification channel; showNotification then chooses a
 * style. Styles that need pictures first ask a lookup service for image URLs by picture id, then
 * download each image on an AsyncTask, and every failed step falls back to a simpler style, down
 * to a plain notification. The chosen style sits in notificationType, which the asynchronous
 * callbacks read, so init must run before showNotification. The methods that build a notification
 * create the click PendingIntent (which sets nid), post with nid and then send a show
 * acknowledgement to the host app.
 */
package com.evrovan.udp.push.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.support.v4.app.NotificationCompat;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;

import com.evrovan.udp.httprequest.core.HttpClientManager;
import com.evrovan.upd.alex.httprequest.core.HttpRequestCallback;
import com.evrovan.udp.httprequest.core.HttpRequestConstants;
import com.evrovan.udp.httprequest.core.OkHttpRequest;
import com.evrovan.udp.push.SGPushMessageService;
import com.evrovan.udp.push.common.Constants;
import com.evrovan.udp.push.db.MessageIdManager;
import com.evrovan.udp.push.util.LogUtil;
import com.evrovan.udp.push.util.NetworkUtil;
import com.evrovan.udp.push.util.PreferencesUtil;
import com.evrovan.udp.push.util.ResourceUtil;
import com.evrovan.udp.push.util.StringUtil;
import com.evrovan.udp.push.util.Utils;
import com.evrovan.udp.push.util.WebpUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notification展示
 */
public class SGNotificationManager {
    /**
     * Set only by init when it gets a non-null context; while it is null, showNotification does
     * nothing.
     */
    private Context context;
    /**
     * Looked up in init and used both to register the channel and to post the notification.
     */
    private NotificationManager notificationManager;
    /**
     * Set before a picture lookup starts and read by loadResource, loadIcon and loadIconFail once
     * results arrive, so the asynchronous steps know which style to build.
     */
    private NotificationType notificationType = NotificationType.NOTIFICATION_NORMAL;

    //png图片
    private static final int IMAGE_TYPE_PNG = 0;
    //jpeg图片
    private static final int IMAGE_TYPE_JPEG = 1;
    //webp图片
    private static final int IMAGE_TYPE_WEBP = 2;
    //推送Channel
    private static final String PUSH_CHANNLE = "SogouUPush";
    //静默渠道
    private static String PUSH_CHANNLE_SILENT = null;
    /**
     * 获取静默通知渠道（首次调用时创建）
     * @param context
     * @return
     */
    public static String getSilentChannel(Context context) {
        // The static field makes this run once per process; later calls from any instance return
        // the cached id without touching the channel again.
        if (PUSH_CHANNLE_SILENT == null) {
            PUSH_CHANNLE_SILENT = "SilentPush";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Lowest importance with lights, vibration, Do Not Disturb bypass and badge all
                // off, so messages posted to this channel draw as little attention as the platform
                // allows.
                NotificationChannel notificationChannel = new NotificationChannel(PUSH_CHANNLE_SILENT, PUSH_CHANNLE_SILENT, NotificationManager.IMPORTANCE_MIN);
                notificationChannel.setDescription("Notification");
                notificationChannel.enableLights(false);
                notificationChannel.enableVibration(false);
                notificationChannel.setBypassDnd(false);
                notificationChannel.setShowBadge(false);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }
        }
        // The same id is returned below API 26, where no channel exists and the id has no effect.
        return PUSH_CHANNLE_SILENT;
    }
    //成功返回码
    private static final String SUCCEED_CODE = "200";

    //几种不同类型的Notification
    private enum NotificationType {
        //带大图的Notification
        NOTIFICATION_BIG_PIC,
        //BigText的Notification，该Notification正文文本较长
        NOTIFICATION_BIG_TEXT,
        //自定义的Notification
        NOTIFICATION_CUSTOM,
        //普通Notification
        NOTIFICATION_NORMAL
    }

    /**
     * Shared instance handed out by getInstance; the public constructor still allows separate
     * instances per message.
     */
    private static SGNotificationManager sgNotificationManager;

    //Android SDK版本
    private int androidSdk;
    //屏幕宽度（px）
    private int widthPixel;
    //屏幕高度（px）
    private int heigthPixel;
    //标题
    private String title;
    //内容
    private String content;
    //大文本
    private String bigText;
    //大图url
    private String bigPicUrl;
    //icon图片url
    private String iconUrl;
    //通知栏展示时的文本内容
    private String tickerText;
    //跳转地址
    private String noti_url;
    //是否响铃
    private String ring;
    //是否震动
    private String vibrate;
    //是否可以侧滑清除
    private String clearable;
    //是否展示
    private String display;
    //透传数据
    private String payload;
    //自定义响铃
    private String sound;
    //自定义icon
    private String iconId;
    //自定大图
    private String bigPicId;
    //需要自定义布局的机型/系统版本配置
    private String customRom[];
    //消息id
    private String messageId;
    //消息的send_times字段
    private String sendTimes;
    //已下载的大图
    private Bitmap bigPicBitmap;
    //默认大图
    private Bitmap defaultBigIcon;
    //默认大图资源id
    private int defaultBigIconId;
    //默认小图
    private int defaultSmallIconId;
    //appId
    private String appId;
    //消息key，用于生成通知唯一标识
    private String msgKey;
    //notification优先级
    private int priority = 0;
    /**
     * Stays -1 until createNotificationPendingIntent calls createNid; that value then serves as
     * the PendingIntent request code, the notify id and the id sent in the acknowledgement.
     */
    private int nid = -1;
    /**
     * Kept lower-case and non-null so isNeedCustomLayout can call contains on it directly; an
     * empty string matches no non-empty config entry.
     */
    private String launcherPackageName = "";

    /**
     * One manager per message: its picture lookup and download finish after init returns, so a
     * message's fields must not be shared with the next one.
     */
    public SGNotificationManager() {

    }

    /**
     * 获取SGNotificationManager 单例
     *
     * @return SGNotificationManager
     */
    public static synchronized SGNotificationManager getInstance() {
        // The static synchronized method holds the class lock, so two threads cannot both see null
        // and create two instances.
        if (sgNotificationManager == null) {
            sgNotificationManager = new SGNotificationManager();
        }
        return sgNotificationManager;
    }

    /**
     * 构造数据
     *
     * @param context 上下文
     * @param intent  Intent
     */
    public void init(Context context, Intent intent) {
        // A null context sets none of the message fields.
        if (context != null) {
            // Kept for the later network and AsyncTask callbacks, which post the notification
            // after init has returned.
            this.context = context;
            // Fills the SDK level, screen size and launcher package used by the style choice, the
            // picture request and the custom-layout check.
            initCommonInfo(context);
            notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel must exist before any Notification.Builder uses PUSH_CHANNLE;
            // registering an id that already exists is accepted by the platform.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                initNotificationChannel(context);
            }
            // Drops a big picture left from an earlier message when the instance is reused.
            bigPicBitmap = null;
            // A result of 0 is treated as meaning the app bundles no picture under that name,
            // which sends the code to the app-icon branch below.
            defaultBigIconId = ResourceUtil.getDrawableId(
                    context, "sg_push_default_big_icon");

            // 若用户集成包中未自定义配图，则使用应用icon作为通知栏配图
            if (defaultBigIconId == 0) {
                // If the package lookup fails, defaultBigIcon keeps whatever value it already had,
                // which is null on a fresh instance.
                PackageManager pm = null;
                try {
                    // getApplicationInfo for the app's own package name is what can throw
                    // NameNotFoundException here.
                    pm = context.getPackageManager();
                    android.graphics.drawable.Drawable d = pm
                            .getApplicationIcon(pm.getApplicationInfo(
                                    context.getPackageName(), 0));
                    if (d != null) {
                        // Only a BitmapDrawable icon is used here. An adaptive or vector icon
                        // is skipped.
                        if (d instanceof BitmapDrawable) {
                            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                            if (bitmap != null) {
                                // This bitmap becomes the large icon and the custom-layout picture
                                // whenever no downloaded icon is available.
                                defaultBigIcon = bitmap;
                            }
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    if (Constants.DEBUG) e.printStackTrace();
                }
            } else {
                // The bundled picture is decoded once per init and reused by every builder path.
                defaultBigIcon = BitmapFactory.decodeResource(
                        context.getResources(), defaultBigIconId);
            }

            // When this is 0, showNormalNotification takes the createNormalNotification path, and
            // the special builders use defaultBigIconId as the small icon.
            defaultSmallIconId = ResourceUtil.getDrawableId(
                    context, "sg_push_default_small_icon");

            // Missing extras come back as null; msgKey later feeds createNid and appId the picture
            // request and click intent.
            messageId = intent.getStringExtra("message_id");
            msgKey = intent.getStringExtra("message_key");
            appId = intent.getStringExtra("app_id");
            payload = intent.getStringExtra("payload");
            sendTimes = intent.getStringExtra("send_times");
            JSONObject data = null;
            // The payload's display fields arrive as one JSON string under "data".
            String str_data = intent.getStringExtra("data");
            try {
                // If the text does not parse, data stays null and parseItem then returns "" for
                // every field below.
                data = new JSONObject(str_data);
            } catch (JSONException e) {
                if (Constants.DEBUG) e.printStackTrace();
            }
            // parseItem returns "" for a missing key, so the TextUtils.isEmpty checks elsewhere
            // treat absent and empty values alike.
            title = parseItem(data, "title");
            content = parseItem(data, "text");
            tickerText = parseItem(data, "tickerText");
            noti_url = parseItem(data, "url");
            ring = parseItem(data, "ring");
            vibrate = parseItem(data, "vibrate");
            clearable = parseItem(data, "clearable");
            // The value "0" here makes showNotification skip the message entirely.
            display = parseItem(data, "display");
            sound = parseItem(data, "sound");
            iconId = parseItem(data, "iconId");
            bigPicId = parseItem(data, "bigPicId");
            bigText = parseItem(data, "bigText");

            // A comma-separated list of "device_sdk" entries, for example "mi_all,all_23", later
            // matched by isNeedCustomLayout.
            final String custom_layout = parseItem(data, "custom_layout");
            if (!TextUtils.isEmpty(custom_layout)) {
                // Entries are split only on commas here; isNeedCustomLayout trims and lower-cases
                // each one when it is checked.
                customRom = custom_layout.split(",");
            } else {
                customRom = null;
            }

            String str_priority = parseItem(data, "priority");
            // For example "2" sets priority 2, while "high" or "" leaves the field as it was.
            if (!TextUtils.isEmpty(str_priority) && StringUtil.isNumeric1(str_priority)) {
                // Priority is only updated when numeric. Otherwise it stays at its default, 0.
                priority = new Integer(str_priority);
            }

            // Logged only when a context was given, since the whole setup is skipped otherwise.
            LogUtil.logNative(context, LogUtil.getLogMsg(
                    0, "SGNotificationManager.init_succ "));
        }
    }

    /**
     *
     * 初始化公共信息
     *
     * @param context
     */
    private void initCommonInfo(Context context){
        // Read once here and compared with 14 and 16 in the style and builder code, and matched as
        // text against custom_layout entries.
        androidSdk = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
        DisplayMetrics dm = context.getResources()
                .getDisplayMetrics();
        // These pixel sizes follow the current display orientation and are sent as width and
        // height in the picture lookup request.
        widthPixel = dm.widthPixels;
        heigthPixel = dm.heightPixels;

        // Lower-cased because isNeedCustomLayout compares it with lower-cased config entries.
        String launcherPackageName = Utils.getLauncherPackageName(context);
        if (!TextUtils.isEmpty(launcherPackageName)) {
            this.launcherPackageName = launcherPackageName.toLowerCase();
        }
    }

    /**
     *
     * 初始化Notification Channel
     *
     * @param context
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void initNotificationChannel(Context context) {
        // Default importance with a red light and a custom vibration pattern; the pattern
        // alternates wait and vibrate durations in milliseconds, starting with a 100 ms wait.
        NotificationChannel notificationChannel = new NotificationChannel(PUSH_CHANNLE, PUSH_CHANNLE, NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setDescription("Notification from upush.");
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.RED);
        notificationChannel.enableVibration(true);
        notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        // notificationManager is assigned in init just before this method is called.
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     *
     * Notification实现
     *
     */
    public void showNotification() {
        // Without a prior init with a context, no fields are set and nothing is posted.
        if (context != null) {
            //展示下发条件的限制
            if ("0".equals(display)) {
                LogUtil.logNative(context, LogUtil.getLogMsg(
                        0, "SGNotificationManager.showNotification_no display"));
                return;
            }
            // When MessageIdManager rejects the id and send count, the message is dropped without
            // posting anything.
            if(!MessageIdManager.getInstance(context).checkMsg(messageId, sendTimes)) {
                return;
            }

            //2g
            if (NetworkUtil.is2GNet(context)) {
                LogUtil.logNative(context, LogUtil.getLogMsg(
                        0, "SGNotificationManager.showNotification_2G"));
                showNormalNotification();
            } else {
                //3g 4g wifi
                if (!TextUtils.isEmpty(bigPicId)) {
                    showBigPicNotification();
                } else if (!TextUtils.isEmpty(bigText)) {
                    showBigTextNotification();
                } else if (!TextUtils.isEmpty(iconId)) {
                    showCustomNotification();
                } else {
                    showNormalNotification();
                }
            }
        }
    }


    /**
     * 显示图片通知栏
     */
    private void showBigPicNotification() {
        //机型低于16  展示普通通知
        if (androidSdk < 16) {
            // Below API 16 there are no expanded styles, so the message falls back to an icon-only
            // or plain notification.
            if (TextUtils.isEmpty(iconId)) {
                showNormalNotification();
            } else {
                showCustomNotification();
            }
        } else {
            //机型高于16  异步获取大图资源
            notificationType = NotificationType.NOTIFICATION_BIG_PIC;
            // Asks the lookup service for URLs of the picture ids; the notification is posted
            // later from its callback.
            getResourceUrl(Constants.onServer(Constants.HTTP_REQUEST_PIC_URL));
        }
    }

    /**
     * 显示带大标题通知栏
     */
    private void showBigTextNotification() {
        //机型低于16  展示普通通知
        if (androidSdk < 16) {
            if (TextUtils.isEmpty(iconId)) {
                showNormalNotification();
            } else {
                showCustomNotification();
            }
        } else {
            //机型高于16
            if (TextUtils.isEmpty(iconId)) {
                //通知没有iconId  直接展示BigTextNotification样式通知
                createSpecialNotification(null, true, null);
            } else {
                //获取自定义icon，展示
                notificationType = NotificationType.NOTIFICATION_BIG_TEXT;
                // The icon is fetched first; loadIcon or loadIconFail then posts the big-text
                // style with or without it.
                getResourceUrl(Constants.onServer(Constants.HTTP_REQUEST_PIC_URL));
            }
        }
    }

    /**
     *
     * 展示自定义通知栏
     *
     */
    private void showCustomNotification() {
        //异步获取自定义icon，展示
        notificationType = NotificationType.NOTIFICATION_CUSTOM;
        // Reached for messages with only an icon id and from the API-below-16 fallbacks; the icon
        // result decides the large icon.
        getResourceUrl(Constants.onServer(Constants.HTTP_REQUEST_PIC_URL));
    }

    /**
     * 没有任何其他icon 展示normal notification
     * 或者
     * 获取icon失败 展示normal notification
     */
    private void showNormalNotification() {
        // Without a bundled small icon the plain builder is used, which takes
        // sg_push_default_big_icon as small icon; otherwise the special builder runs with no
        // pictures and shows the default large icon.
        if (defaultSmallIconId == 0) {
            createNormalNotification();
        } else {
            createSpecialNotification(null, false, null);
        }
    }

    /**
     * 获取大图、icon资源地址
     *
     * @param url 资源地址查询接口url
     */
    private void getResourceUrl(final String url) {
        // The request runs asynchronously; onResponse decides between loadResource and the plain
        // fallback.
        OkHttpRequest getResourceUrlCase = new OkHttpRequest(
                HttpRequestConstants.HTTP_ASYNC, HttpRequestConstants.HTTP_GET, url, new HttpRequestCallback() {

            @Override
            public void onResponse(int statusCode, String body) {
                // Any status other than 200, an empty body, a body that does not parse or a
                // "status" other than "200" all end in showNormalNotification.
                if (statusCode == 200) {
                    if (body != null
                            && !TextUtils.isEmpty(body)) {
                        JSONObject jsonObject = null;
                        String status = "";

                        // status stays "" when the body is not JSON or has no "status" key, which
                        // sends control to the fallback below.
                        try {
                            jsonObject = new JSONObject(body);
                            if (jsonObject != null
                                    && jsonObject.has("status")) {
                                status = jsonObject
                                        .getString("status");
                            }
                        } catch (JSONException e) {
                            if (Constants.DEBUG) e.printStackTrace();
                        }
                        // loadResource is reached only when parsing succeeded, so it never
                        // receives a null object.
                        if (SUCCEED_CODE.equals(status)) {
                            loadResource(jsonObject);
                            LogUtil.logNative(context, LogUtil.getLogMsg(
                                    0,
                                    "SGNotificationManager.getResourceUrl_succ"));
                        } else {
                            LogUtil.logNative(context, LogUtil.getLogMsg(
                                    0,
                                    "pic url status err = " + status));
                            showNormalNotification();
                        }
                    } else {
                        LogUtil.logNative(context, LogUtil.getLogMsg(
                                0, "pic url is null"));
                        showNormalNotification();
                    }
                } else {
                    LogUtil.logNative(context, LogUtil.getLogMsg(
                            0, "request pic url fail, errCode= "
                            + statusCode));
                    showNormalNotification();
                }
            }
        });
        HashMap<String, String> requestParam = new HashMap<String, String>();
        // String concatenation turns a null appId into the text "null".
        requestParam.put("appid", appId + "");

        // picIds joins the ids with "-", big picture first: bigPicId "12" and iconId "34" give
        // "12-34", and only iconId "34" gives "34".
        String picIds = "";
        if (!TextUtils.isEmpty(bigPicId)) {
            picIds = bigPicId;
        }

        if (!TextUtils.isEmpty(iconId)) {
            if (TextUtils.isEmpty(picIds)) {
                picIds = iconId;
            } else {
                picIds += "-" + iconId;
            }
        }
        requestParam.put("picids", picIds);
        requestParam.put("width", widthPixel + "");
        requestParam.put("height", heigthPixel + "");
        // The client id is read from preferences and sent with the screen size from
        // initCommonInfo.
        requestParam.put("clientid", PreferencesUtil
                .getClientId(context) + "");
        getResourceUrlCase.setParams(requestParam);
        // Sends the request; the callback above runs once it completes.
        getResourceUrlCase.execute();
    }

    /**
     *
     * 加载资源
     *
     * @param data
     */
    private void loadResource(JSONObject data) {
        // The response is read as a map from each requested picture id to its URL, so the ids
        // themselves are the keys looked up here.
        try {
            if (data.has(bigPicId)) {
                bigPicUrl = data.getString(bigPicId);
            }
            if (data.has(iconId)) {
                iconUrl = data.getString(iconId);
            }
        } catch (JSONException e) {
            if (Constants.DEBUG) e.printStackTrace();
        }

        //请求成功 加载大图或icon成功后展示相应通知
        if (notificationType == NotificationType.NOTIFICATION_BIG_PIC) {
            loadBigPic(bigPicUrl);
        } else if (notificationType == NotificationType.NOTIFICATION_BIG_TEXT) {
            loadIcon(iconUrl);
        } else if (notificationType == NotificationType.NOTIFICATION_CUSTOM) {
            loadIcon(iconUrl);
        }
    }


    /**
     *
     * 加载大图
     *
     * @param url
     */
    private void loadBigPic(String url) {
        // An empty url logs and falls back to the normal notification.
        if (TextUtils.isEmpty(url)) {
            LogUtil.logNative(context, LogUtil.getLogMsg(
                    0, "big pic url = null"));
            showNormalNotification();
        } else {
            LogUtil.logNative(context, LogUtil.getLogMsg(
                    0, "big pic url = " + url));
            // A failed download falls back to the plain notification; a decoded bitmap goes to the
            // callback below.
            loadPic(url, new Runnable() {
                @Override
                public void run() {
                    showNormalNotification();
                }
            }, new OnBitmapDownloaded() {
                @Override
                public void onBitmap(Bitmap bitmap) {
                    // With no icon id the big picture is posted right away with the default large
                    // icon.
                    if (TextUtils.isEmpty(iconId)) {
                        createSpecialNotification(bitmap, false, null);
                    } else {
                        // Stored in the field because loadIcon's callback and loadIconFail read it
                        // later, so the two downloads run one after the other.
                        bigPicBitmap = bitmap;
                        loadIcon(iconUrl);
                    }
                }
            }, "big pic");
        }
    }

    /**
     *
     * 加载icon
     *
     * @param url
     */
    private void loadIcon(String url) {
        // An empty icon url falls back the same way as a failed icon download.
        if (TextUtils.isEmpty(url)) {
            // A missing icon URL is handled by the same fallback as a failed icon download.
            LogUtil.logNative(context, LogUtil.getLogMsg(0, "icon url = null"));
            loadIconFail();
        } else {
            LogUtil.logNative(context, LogUtil.getLogMsg(
                    0, "icon url = " + url));
            loadPic(url, new Runnable() {
                @Override
                public void run() {
                    loadIconFail();
                }
            }, new OnBitmapDownloaded() {
                @Override
                public void onBitmap(Bitmap bitmap) {
                    if (bitmap != null) {
                        LogUtil.logNative(context, LogUtil.getLogMsg(
                                0, "SGNotificationManager.loadIcon_succ"));
                        // The type picks the final style: big picture plus icon, big text plus
                        // icon, or the icon alone as large icon.
                        if (notificationType == NotificationType.NOTIFICATION_BIG_PIC) {
                            createSpecialNotification(bigPicBitmap,
                                    false, bitmap);
                        } else if (notificationType == NotificationType.NOTIFICATION_BIG_TEXT) {
                            createSpecialNotification(null, true,
                                    bitmap);
                        } else if (notificationType == NotificationType.NOTIFICATION_CUSTOM) {
                            createSpecialNotification(null, false,
                                    bitmap);
                        }
                    }
                }
            }, "icon");
        }
    }

    /**
     * 加载icon失败后的降级处理
     */
    private void loadIconFail() {
        //获取icon失败 如果为带大图的通知 展示大图 否则直接展示普通通知
        if (notificationType == NotificationType.NOTIFICATION_BIG_PIC) {
            // A failed icon still shows what is available: the big picture with the default large
            // icon, or the big-text or custom notification with default icons.
            createSpecialNotification(bigPicBitmap, false, null);
        } else if (notificationType == NotificationType.NOTIFICATION_BIG_TEXT) {
            createSpecialNotification(null, true, null);
        } else if (notificationType == NotificationType.NOTIFICATION_CUSTOM) {
            createSpecialNotification(null, false, null);
        } else {
            // Any other type falls back to the plain notification.
            showNormalNotification();
        }
    }

    /**
     * notification生成
     *
     * @param bigPic          大图
     * @param hasTitle        是否使用BigText样式
     * @param largeIconBitmap 自定义icon bitmap
     */
    private void createSpecialNotification(Bitmap bigPic, boolean hasTitle,
                                           Bitmap largeIconBitmap) {
        // From API 26 the Notification.Builder with a channel id is required; older levels use the
        // support library's compat builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createSpecialNotification26AndAbove(bigPic, hasTitle, largeIconBitmap);
        } else {
            createSpecialNotificationBelow26(bigPic, hasTitle, largeIconBitmap);
        }
    }

    /**
     *
     * 创建Notification 26以上
     *
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createSpecialNotification26AndAbove(Bitmap bigPic, boolean hasTitle,
                                                     Bitmap largeIconBitmap) {
        Notification.Builder builder = null;
        // PUSH_CHANNLE was registered in init, so the notification is posted under that channel.
        builder = new Notification.Builder(context, PUSH_CHANNLE);

        // Must run before notify: it assigns nid, which the notify call and notifyApp use below.
        PendingIntent contentIntent = createNotificationPendingIntent();

        // Without a bundled small icon the default big icon resource is used as small icon.
        if (defaultSmallIconId == 0) {
            builder.setSmallIcon(defaultBigIconId);
        } else {
            builder.setSmallIcon(defaultSmallIconId);
        }
        // setNotificationOtherParams calls setDefaults again later, so DEFAULT_ALL here is
        // replaced; on API 26 and above the channel's settings also govern sound and vibration.
        builder.setContentIntent(contentIntent).setContentTitle(title)
                .setContentText(content).setTicker(tickerText).setPriority(priority)
                .setDefaults(Notification.DEFAULT_ALL);

        RemoteViews remoteViews = null;
        boolean isCustomLayout = false;
        //自定义展示布局
        if (isNeedCustomLayout()) {
            isCustomLayout = true;
            remoteViews = new RemoteViews(context.getPackageName(),
                    ResourceUtil.getLayoutId(context,
                            "sg_push_custom_notifition"));
            // A downloaded icon wins; otherwise the default big icon or app icon from init is
            // shown.
            if (largeIconBitmap != null) {
                remoteViews.setImageViewBitmap(ResourceUtil.getId(context,
                        "sg_push_big_icon"), largeIconBitmap);
            } else {
                remoteViews.setImageViewBitmap(ResourceUtil.getId(context,
                        "sg_push_big_icon"), defaultBigIcon);
            }

            // setCharSequence with "setText" makes the RemoteViews call TextView.setText on the
            // named view when it is drawn.
            remoteViews.setCharSequence(ResourceUtil.getId(context,
                    "sg_push_title"), "setText", title);
            remoteViews.setCharSequence(ResourceUtil.getId(context,
                    "sg_push_content"), "setText", content);
            // The custom layout carries its own HH:mm time, taken from getNowTime.
            remoteViews.setCharSequence(ResourceUtil.getId(context,
                    "sg_push_time"), "setText", getNowTime());

            // The small icon image is filled only when the app bundles sg_push_default_small_icon.
            if (defaultSmallIconId != 0) {
                Bitmap smallIconBitmap = BitmapFactory.decodeResource(context
                        .getResources(), defaultSmallIconId);
                remoteViews.setImageViewBitmap(ResourceUtil.getId(context,
                        "sg_push_small_icon"), smallIconBitmap);
            }
            // setContent replaces the standard collapsed layout with the custom one.
            builder.setContent(remoteViews);
        } else {
            // The standard layout shows the downloaded icon as the large icon, or the default one.
            if (largeIconBitmap != null) {
                builder.setLargeIcon(largeIconBitmap);
            } else {
                builder.setLargeIcon(defaultBigIcon).setWhen(System.currentTimeMillis());
            }
            builder.setWhen(System.currentTimeMillis());
        }

        // hasTitle is true only on the big-text paths; the expanded view then shows title and
        // bigText instead of the one-line content.
        if (androidSdk >= 16 && hasTitle) {
            if (largeIconBitmap != null) {
                builder.setLargeIcon(largeIconBitmap);
            }
            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
            bigTextStyle.setBigContentTitle(title).bigText(bigText);
            builder.setStyle(bigTextStyle);
        }

        if (isCustomLayout&& androidSdk < 14) {
            builder.setContent(remoteViews);
        }
        // The returned flags are ORed in after build because FLAG_NO_CLEAR is not set through the
        // builder; for example auto-cancel (16) plus clearable "0" (32) gives 48.
        int extraFlags = setNotificationOtherParams(builder);
        Notification notification = null;
        notification = builder.build();
        notification.flags = notification.flags | extraFlags;

        // The expanded view is set on the built notification directly, and only when a big picture
        // was downloaded.
        if (androidSdk >= 16) {
            if (bigPic != null) {
                RemoteViews remoteViewBigPic = new RemoteViews(
                        context.getPackageName(),
                        ResourceUtil.getLayoutId(context,
                                "sg_push_bigpic_notification"));
                remoteViewBigPic.setImageViewBitmap(ResourceUtil.
                        getId(context, "sg_push_big_pic"), bigPic);
                // bigContentView is the layout shown when the user expands the notification.
                notification.bigContentView = remoteViewBigPic;
            }
        }


        // A repeated message_key gives the same nid, so a later message replaces the earlier
        // notification instead of adding a new one.
        notificationManager.notify(nid, notification);
        LogUtil.logNative(context, LogUtil.getLogMsg(
                0, "SGNotificationManager.createSpecialNotification_succ "));
        // Sent after posting so the host app learns the notification id.
        notifyApp();
    }


    /**
     *
     * 创建Notification 26以下
     *
     */
    private void createSpecialNotificationBelow26(Bitmap bigPic, boolean hasTitle,
                                           Bitmap largeIconBitmap) {
        NotificationCompat.Builder builder = null;
        // The compat builder takes no channel id; it is used only below API 26.
        builder = new NotificationCompat.Builder(context);

        PendingIntent contentIntent = createNotificationPendingIntent();

        if (defaultSmallIconId == 0) {
            builder.setSmallIcon(defaultBigIconId);
        } else {
            builder.setSmallIcon(defaultSmallIconId);
        }
        // DEFAULT_LIGHTS is replaced by setNotificationOtherParams, which calls setDefaults again
        // later.
        builder.setContentIntent(contentIntent).setContentTitle(title)
                .setContentText(content).setTicker(tickerText).setPriority(priority)
                .setDefaults(Notification.DEFAULT_LIGHTS);

        RemoteViews remoteViews = null;
        boolean isCustomLayout = false;

        //自定义展示布局
        if (isNeedCustomLayout()) {
            isCustomLayout = true;
            remoteViews = new RemoteViews(context.getPackageName(),
                    ResourceUtil.getLayoutId(context,
                            "sg_push_custom_notifition"));
            if (largeIconBitmap != null) {
                remoteViews.setImageViewBitmap(ResourceUtil.getId(context,
                        "sg_push_big_icon"), largeIconBitmap);
            } else {
                remoteViews.setImageViewBitmap(ResourceUtil.getId(context,
                        "sg_push_big_icon"), defaultBigIcon);
            }

            remoteViews.setCharSequence(ResourceUtil.getId(context,
                    "sg_push_title"), "setText", title);
            remoteViews.setCharSequence(ResourceUtil.getId(context,
                    "sg_push_content"), "setText", content);
            remoteViews.setCharSequence(ResourceUtil.getId(context,
                    "sg_push_time"), "setText", getNowTime());

            if (defaultSmallIconId != 0) {
                Bitmap smallIconBitmap = BitmapFactory.decodeResource(context
                        .getResources(), defaultSmallIconId);
                remoteViews.setImageViewBitmap(ResourceUtil.getId(context,
                        "sg_push_small_icon"), smallIconBitmap);
            }

            builder.setContent(remoteViews);
        } else {

            // Both branches also set the timestamp to the moment of posting.
            if (largeIconBitmap != null) {
                builder.setLargeIcon(largeIconBitmap)
                        .setWhen(System.currentTimeMillis());
            } else {
                builder.setLargeIcon(defaultBigIcon).setWhen(
                        System.currentTimeMillis());
            }
        }

        if (androidSdk >= 16 && hasTitle) {
            if (largeIconBitmap != null) {
                builder.setLargeIcon(largeIconBitmap);
            }
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(title).bigText(bigText);
            builder.setStyle(bigTextStyle);
        }

        // On levels below 14 the custom view is set once more after the style step.
        if (isCustomLayout && androidSdk < 14) {
            builder.setContent(remoteViews);
        }
        // Returns FLAG_NO_CLEAR when clearable is "0", otherwise 0; it is ORed in after build.
        int extraFlags = setNotificationOtherParams(builder);
        Notification notification = null;
        notification = builder.build();
        notification.flags = notification.flags | extraFlags;

        if (androidSdk >= 16) {
            if (bigPic != null) {
                RemoteViews remoteViewBigPic = new RemoteViews(
                        context.getPackageName(),
                        ResourceUtil.getLayoutId(context,
                                "sg_push_bigpic_notification"));
                remoteViewBigPic.setImageViewBitmap(ResourceUtil.
                        getId(context, "sg_push_big_pic"), bigPic);

                notification.bigContentView = remoteViewBigPic;
            }
        }


        // nid was set by createNotificationPendingIntent above.
        notificationManager.notify(nid, notification);
        LogUtil.logNative(context, LogUtil.getLogMsg(
                0, "SGNotificationManager.createSpecialNotification_succ "));
        notifyApp();

    }
    /**
     *
     * 创建普通Notification
     *
     */
    private void createNormalNotification() {
        // Reached only when defaultSmallIconId is 0, from showNormalNotification.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            createNormalNotificationBelow26();
        } else {
            createNormalNotification26AndAbove();
        }
    }

    /**
     *
     * 创建普通Notification 26以上版本
     *
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNormalNotification26AndAbove() {
        PendingIntent contentIntent = createNotificationPendingIntent();
        // The small icon is always sg_push_default_big_icon here, because this path is taken only
        // when no small icon resource exists.
        Notification.Builder builder = new Notification.Builder(context,PUSH_CHANNLE)
                .setSmallIcon(ResourceUtil.getDrawableId(context, "sg_push_default_big_icon"))
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(contentIntent)
                .setTicker(tickerText);
        // Sound, vibration, auto-cancel and the no-clear flag are settled before the optional
        // custom layout.
        int extraFlags = setNotificationOtherParams(builder);
        // The custom layout here shows the default big icon and no small icon, since no downloaded
        // picture exists on this path.
        if (isNeedCustomLayout()) {
            RemoteViews remoteViews = new RemoteViews(
                    context.getPackageName(),
                    ResourceUtil.getLayoutId(context,
                            "sg_push_custom_notifition"));
            remoteViews.setImageViewBitmap(ResourceUtil.getId(context,
                    "sg_push_big_icon"), defaultBigIcon);
            remoteViews.setCharSequence(ResourceUtil.getId(context,
                    "sg_push_title"), "setText", title);
            remoteViews.setCharSequence(ResourceUtil.getId(context,
                    "sg_push_content"), "setText", content);
            remoteViews.setCharSequence(ResourceUtil.getId(context,
                    "sg_push_time"), "setText", getNowTime());
            builder.setContent(remoteViews);
        }
        Notification notification = null;
        notification = builder.build();
        // Adds FLAG_NO_CLEAR when the message's clearable value is "0".
        notification.flags = notification.flags | extraFlags;
        notificationManager.notify(nid, notification);
        LogUtil.logNative(context, LogUtil.getLogMsg(
                0, "SGNotificationManager.createNormalNotification_succ "));
        notifyApp();
    }

    /**
     *
     * 创建普通Notification 26以下
     *
     */
    private void createNormalNotificationBelow26() {
        PendingIntent contentIntent = createNotificationPendingIntent();
        // Same content as the API 26 version, built with the compat builder and no channel.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(ResourceUtil.getDrawableId(context, "sg_push_default_big_icon"))
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(contentIntent)
                .setTicker(tickerText);
        int extraFlags = setNotificationOtherParams(builder);
        if (isNeedCustomLayout()) {
            RemoteViews remoteViews = new RemoteViews(
                    context.getPackageName(),
                    ResourceUtil.getLayoutId(context,
                            "sg_push_custom_notifition"));
            remoteViews.setImageViewBitmap(ResourceUtil.getId(context,
                    "sg_push_big_icon"), defaultBigIcon);
            remoteViews.setCharSequence(ResourceUtil.getId(context,
                    "sg_push_title"), "setText", title);
            remoteViews.setCharSequence(ResourceUtil.getId(context,
                    "sg_push_content"), "setText", content);
            remoteViews.setCharSequence(ResourceUtil.getId(context,
                    "sg_push_time"), "setText", getNowTime());
            builder.setContent(remoteViews);
        }
        Notification notification = null;
        notification = builder.build();
        notification.flags = notification.flags | extraFlags;
        notificationManager.notify(nid, notification);
        LogUtil.logNative(context, LogUtil.getLogMsg(
                0, "SGNotificationManager.createNormalNotification_succ "));
        notifyApp();
    }

    /**
     * Notification展示后向客户app的PushReceiveService发送类型为
     * com.evrovan.pushservice.action.notification.SHOW_ACK的intent，
     * 其中携带有通知栏id
     *
     */
    private void notifyApp(){
        // No context means no package to address, so only a log line is written.
        if(context == null){
            LogUtil.logNative(context,
                    "SGNotificationManager.notifyApp_context==null");
            return;
        }

        try{
            // message_key is put as the int nid here, while the click intent carries the same id
            // as text.
            Intent serviceInternal = new Intent("com.evrovan.pushservice.action.notification.SHOW_ACK");
            String remoteClientKey = context.getPackageName();
            serviceInternal.putExtra("message_key", nid);
            LogUtil.logNative(context, "SGNotificationManager.notifyApp.1");
            // Throws NameNotFoundException when the app does not declare
            // <package>.push.PushReceiveService, so the service is started only when it exists.
            context.getPackageManager().getServiceInfo(
                    new ComponentName(remoteClientKey, remoteClientKey + ".push.PushReceiveService"),
                    PackageManager.GET_META_DATA);
            LogUtil.logNative(context, "SGNotificationManager.notifyApp.2");
            serviceInternal.setClassName(context, remoteClientKey + ".push.PushReceiveService");
            // Any exception here, including a refused start, is only logged and never reaches the
            // caller.
            context.startService(serviceInternal);
        }catch(Exception e) {
            LogUtil.logNative(context, "SGNotificationManager.notifyApp_exception");
        }


    }

    /**
     * 空实现
     *
     * @param context          Context
     * @param iAccessCompleted intent
     */
    private void sendIntent(Context context, Intent iAccessCompleted) {

    }

    /**
     * Notification通用属性配置
     *
     * @param builder NotificationCompat.Builder
     * @return 需要附加的notification flags
     */
    private int setNotificationOtherParams(NotificationCompat.Builder builder) {

        // Holds the extra Notification flags to OR in after build(), either FLAG_NO_CLEAR or 0.
        int extraFlags = 0;
        // Bit set passed to setDefaults: DEFAULT_SOUND (1) and DEFAULT_VIBRATE (2), so a message
        // with both allowed gives 3.
        int defaultsFlag = 0;
        // Matches sound names that begin with a digit; those are not resolved as resources and use
        // the default sound instead.
        Pattern regPattern = Pattern.compile("^(\\d+)(.*)");

        // Sound is off when the user's ring preference is off or the message sends ring "0".
        if (!PreferencesUtil
                .getNotificationRingStatus(context) || "0".equals(ring)) {
            defaultsFlag = 0;
        } else {
            if (!TextUtils.isEmpty(sound)) {
                if (!regPattern.matcher(sound).matches()) {
                    Uri soundUri = Uri
                            .parse("android.resource://"
                                    + context.getApplicationContext()
                                    .getPackageName()
                                    + "/"
                                    + context.getResources().getIdentifier(
                                    sound,
                                    "raw",
                                    context.getApplicationContext()
                                            .getPackageName()));
                    if (soundUri != null) {
                        builder.setSound(soundUri);
                        // Defaults stay 0 so DEFAULT_SOUND does not override the custom sound set
                        // just above.
                        defaultsFlag = 0;
                    } else {
                        defaultsFlag = Notification.DEFAULT_SOUND;
                    }
                } else {
                    defaultsFlag = Notification.DEFAULT_SOUND;
                }
            } else {
                defaultsFlag = Notification.DEFAULT_SOUND;
            }
        }
        // Vibration is added only when both the user's preference and the message (vibrate not
        // "0") allow it.
        if (PreferencesUtil
                .getNotificationVibrateStatus(context) && !"0".equals(vibrate)) {
            defaultsFlag = defaultsFlag | Notification.DEFAULT_VIBRATE;
        }

        builder.setDefaults(defaultsFlag);

        // Tapping the notification dismisses it.
        builder.setAutoCancel(true);
        if ("0".equals(clearable)) {
            extraFlags = Notification.FLAG_NO_CLEAR;
        }
        return extraFlags;
    }

    /**
     * Notification通用属性配置
     *
     * @param builder Notification.Builder
     * @return 需要附加的notification flags
     */
    private int setNotificationOtherParams(Notification.Builder builder) {

        // Same rules as the compat overload above, applied to the API 26 builder; the two must be
        // changed together.
        int extraFlags = 0;
        int defaultsFlag = 0;
        Pattern regPattern = Pattern.compile("^(\\d+)(.*)");

        if (!PreferencesUtil
                .getNotificationRingStatus(context) || "0".equals(ring)) {
            defaultsFlag = 0;
        } else {
            if (!TextUtils.isEmpty(sound)) {
                if (!regPattern.matcher(sound).matches()) {
                    Uri soundUri = Uri
                            .parse("android.resource://"
                                    + context.getApplicationContext()
                                    .getPackageName()
                                    + "/"
                                    + context.getResources().getIdentifier(
                                    sound,
                                    "raw",
                                    context.getApplicationContext()
                                            .getPackageName()));
                    if (soundUri != null) {
                        builder.setSound(soundUri);
                        defaultsFlag = 0;
                    } else {
                        defaultsFlag = Notification.DEFAULT_SOUND;
                    }
                } else {
                    defaultsFlag = Notification.DEFAULT_SOUND;
                }
            } else {
                defaultsFlag = Notification.DEFAULT_SOUND;
            }
        }
        if (PreferencesUtil
                .getNotificationVibrateStatus(context) && !"0".equals(vibrate)) {
            defaultsFlag = defaultsFlag | Notification.DEFAULT_VIBRATE;
        }

        builder.setDefaults(defaultsFlag);

        builder.setAutoCancel(true);
        if ("0".equals(clearable)) {
            extraFlags = Notification.FLAG_NO_CLEAR;
        }
        return extraFlags;
    }

    /**
     * 创建通知id
     *
     * @return int
     */
    private int createNid() {
        // A numeric message_key such as "1024" becomes the id 1024; an empty key or one equal to
        // "-1" gets a random id.
        int nid = -1;
        if (!TextUtils.isEmpty(msgKey)) {
            nid = Integer.parseInt(msgKey);
        }
        if (nid == -1) {
            // Math.random() is below 1, so the id falls in 0 to 2147483646 and stays non-negative.
            nid = (int) (Math.random() * 0x7fffffff);
        }
        return nid;
    }

    /**
     * 通知栏点击Intent
     *
     * @return PendingIntent
     */
    private PendingIntent createNotificationPendingIntent() {
        // Assigns the shared nid as a side effect, which is why each builder calls this before
        // notify.
        nid=createNid();
        Intent serviceInternal = new Intent("com.evrovan.pushservice.action.notification.CLICK");
        // An explicit component in the app's own package delivers the click to
        // SGPushMessageService.
        serviceInternal.setClassName(context.getPackageName(),
                SGPushMessageService.class.getName());
        // setFlags replaces any earlier flags; FLAG_INCLUDE_STOPPED_PACKAGES exists from API 12.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1){
            serviceInternal
                    .setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }
        serviceInternal.putExtra("url",
                noti_url);
        serviceInternal.putExtra("app_id", appId);
        serviceInternal.putExtra("message_id", messageId);

        // The id goes out as text, for example "1024".
        serviceInternal.putExtra("message_key", nid + "");
        serviceInternal.putExtra("payload", payload);
        serviceInternal.putExtra("title", title);
        serviceInternal.putExtra("text", content);
        serviceInternal.putExtra("icon_url", iconUrl);
        // Using nid as request code gives each message its own PendingIntent; FLAG_UPDATE_CURRENT
        // refreshes the extras when the same nid is reused.
        PendingIntent contentIntent = PendingIntent.getService(context, nid,
                serviceInternal, PendingIntent.FLAG_UPDATE_CURRENT);
        return contentIntent;
    }

    /**
     * 解析json某项数据
     *
     * @param json json
     * @param item 需要解析的字段
     * @return 解析json得到的结果
     */
    private String parseItem(JSONObject json, String item) {
        // Returns "" for a null object, null key, missing key or read error, so callers never get
        // null back.
        String result = "";

        if (json != null && item != null && json.has(item)) {
            try {
                // Android's getString also returns non-string values as text, so a numeric 0 for
                // display comes back as "0".
                result = json.getString(item);
            } catch (JSONException e) {
                if (Constants.DEBUG) e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 根据图片url 获取图片类型
     *
     * @param url 图片url
     * @return 图片类型
     */
    private int getImageType(String url) {
        // Returns -1 for an empty URL or an unknown suffix, and loadPic then decodes nothing and
        // reports failure.
        int imageType = -1;
        if (!TextUtils.isEmpty(url)) {
            // Only the last path segment and its last dot suffix count: ".../pic.large.webp" gives
            // webp, while "pic.JPG" or "pic.png?x=1" gives -1 since the match is exact and
            // case-sensitive.
            String[] imagePaths = url.split("/");
            if (imagePaths.length > 0) {
                String picName = imagePaths[imagePaths.length - 1];

                String[] imageTypes = picName.split("\\.");
                if (imageTypes.length >= 2) {
                    String type = imageTypes[imageTypes.length - 1];
                    if ("png".equals(type)) {
                        imageType = IMAGE_TYPE_PNG;
                    }
                    if ("jpeg".equals(type)) {
                        imageType = IMAGE_TYPE_JPEG;
                    }
                    if ("webp".equals(type)) {
                        imageType = IMAGE_TYPE_WEBP;
                    }
                }
            }
        }
        return imageType;
    }

    /**
     * 获取当前时间
     *
     * @return String
     */
    private String getNowTime() {
        String nowTime = null;
        try {
            Date now = new Date();

            // 24-hour hour and minute, for example "09:05", for the custom layout's time field.
            DateFormat timeFormat = new SimpleDateFormat("HH:mm");
            nowTime = timeFormat.format(now);
        } catch (Exception e) {
            if (Constants.DEBUG) e.printStackTrace();
        }

        // Null when formatting throws; the caller passes it to setText as it is.
        return nowTime;
    }


    /**
     * 根据custom_layout配置判断当前机型/系统版本是否需要自定义布局
     *
     * @return boolean
     */
    private boolean isNeedCustomLayout() {

        boolean result = false;
        // Compared as text, so an entry like "all_23" matches only when androidSdk is exactly 23.
        String sdk = String.valueOf(androidSdk);
        // A model that cannot be read becomes "" and then matches no non-empty device part.
        String model = getSystemProperty("ro.product.model");

        if (TextUtils.isEmpty(model)) {
            model = "";
        }
        model = model.toLowerCase();

        // Each entry is trimmed, lower-cased and split on "_"; it counts only when it yields
        // exactly two parts, so "a_b_c" is ignored.
        if (customRom != null && customRom.length > 0) {
            for (int i = 0; i < customRom.length; i++) {
                String value = customRom[i];
                value = value.trim().toLowerCase();
                String[] datas = value.split("_");
                if (datas.length == 2) {
                    // "all_all" matches any device, "all_23" any device on SDK 23, "mi_all" any
                    // device whose model or launcher package contains "mi", and "mi_23" needs
                    // both; the first match ends the loop.
                    if ("all".equals(datas[0]) && "all".equals(datas[1])) {
                        result = true;
                        break;
                    }
                    if ("all".equals(datas[0])) {
                        if (sdk.equals(datas[1])) {
                            result = true;
                            break;
                        }
                    } else {
                        if ("all".equals(datas[1])) {
                            if (model.contains(datas[0]) || launcherPackageName.contains(datas[0])) {
                                result = true;
                                break;
                            }
                        } else {
                            if (model.contains(datas[0]) || launcherPackageName.contains(datas[0])) {
                                if (sdk.equals(datas[1])) {
                                    result = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 读取系统属性
     *
     * @param propName 属性名
     * @return String
     */
    private String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            // Runs the getprop shell command and keeps only its first output line.
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            // Null on an I/O failure; readLine also gives null when the command prints nothing.
            return null;
        } finally {
            // Closes the reader again on every path, ignoring errors from a second close.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
        return line;
    }

    /**
     * 异步下载图片并解码为Bitmap
     *
     * @param url      图片Url
     * @param fail     下载失败回调
     * @param callBack 下载成功后，Bitmap回调
     * @param picNmae  图片名称（错误日志使用）
     */
    private void loadPic(final String url, final Runnable fail,
                         final OnBitmapDownloaded callBack, final String picNmae) {
        // doInBackground runs on a worker thread and calls fail there on every error;
        // onPostExecute runs on the main thread and calls callBack only with a non-null bitmap.
        AsyncTask<Void, Void, Bitmap> asyncTask = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bitmap = null;
                // Both timeout values handed to HttpClientManager are 5000.
                OkHttpClient httpClient = HttpClientManager.newClient(
                        5000,
                        5000);
                Request httpRequest = new Request.Builder().get().url(url)
                        .build();
                Response httpResponse = null;
                try {
                    httpResponse = httpClient.newCall(httpRequest).execute();
                    if (httpResponse == null) {
                        LogUtil.logNative(context, LogUtil.getLogMsg(
                                0, "load" + picNmae + " response = null"));
                        fail.run();
                    } else {
                        int statusCode = httpResponse.code();
                        // Only HTTP 200 is decoded; any other code fails.
                        if (statusCode == 200) {
                            int imageType = getImageType(url);
                            InputStream inputStream = httpResponse.body().byteStream();
                            if (inputStream != null) {
                                // PNG and JPEG go through BitmapFactory, WebP through WebpUtils,
                                // and any other type leaves bitmap null.
                                if (imageType == IMAGE_TYPE_PNG
                                        || imageType == IMAGE_TYPE_JPEG) {
                                    bitmap = BitmapFactory
                                            .decodeStream(inputStream);
                                } else if (imageType == IMAGE_TYPE_WEBP) {
                                    byte[] bytes = WebpUtils
                                            .streamToBytes(inputStream);
                                    if (bytes.length > 0) {
                                        bitmap = WebpUtils
                                                .webpToBitmap(bytes);
                                    }
                                }
                                // A null bitmap covers both an undecodable body and an
                                // unrecognised suffix.
                                if (bitmap == null) {
                                    LogUtil.logNative(context, LogUtil.getLogMsg(
                                            0, picNmae
                                                    + " data could not be decoded"));
                                    fail.run();
                                }
                            } else {
                                LogUtil.logNative(
                                        context,
                                        LogUtil.getLogMsg(
                                                0, "load " + picNmae + " inputStream = null"));
                                fail.run();
                            }
                        } else {
                            LogUtil.logNative(context, LogUtil.getLogMsg(
                                    0, "load " + picNmae + " statusCode err = " + statusCode));
                            fail.run();
                        }
                    }
                } catch (IOException e) {
                    LogUtil.logNative(context, LogUtil.getLogMsg(
                            0, "load " + picNmae + " " + e.getMessage()));

                    fail.run();
                }
                // Each failure branch above calls fail once and leaves bitmap null, so
                // onPostExecute skips callBack for it.
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    LogUtil.logNative(context, LogUtil.getLogMsg(
                            0, "SGNotificationManager.load" + picNmae + "_succ"));
                    callBack.onBitmap(bitmap);
                }
            }
        };
        // execute() uses AsyncTask's default executor, which on API 11 and above runs tasks one at
        // a time.
        asyncTask.execute();
    }

    /**
     * Receives a decoded picture on the main thread from loadPic's onPostExecute.
     */
    interface OnBitmapDownloaded {
        void onBitmap(Bitmap bitmap);
    }
}
