/*
 * Shares a web page or plain text to WeChat, either into a chat session or onto the timeline,
 * through the WeChat SDK. A single shared instance holds the API handle, and registerApp rebuilds
 * it whenever getInstance is given a different Context. Each share call first runs canShare, which
 * reports any failure through the callback. An AsyncTask then builds the WXMediaMessage on a
 * background thread; for web pages this may fetch a thumbnail and cache it on disk. The message
 * then goes to api.sendReq on the main thread. In the shown code the callback is only ever invoked
 * with an Error status.
 */
package com.evrovan.valdatra.app.share.wechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.evrovan.valdatra.app.util.DebugLog;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WeChatShare {
    /**
     * The Context last given to getInstance, compared by reference to decide whether registration
     * must be redone.
     */
    private Context context;
    /**
     * Set only by registerApp. It stays null while getInstance has only been passed null, because
     * null equals this field's initial value and registration is skipped.
     */
    private IWXAPI api;
    private static WeChatShare instance;

    /**
     * Synchronized, so concurrent first calls still create a single instance. Any different
     * Context object, even one from the same app, causes a new API object and a new registration.
     */
    public static synchronized WeChatShare getInstance(Context context) {
        if (instance == null) {
            instance = new WeChatShare();
        }
        // Re-register with WeChat whenever the context changes
        if (context != instance.context) {
            instance.context = context;
            instance.registerApp();
        }
        return instance;
    }

    public void registerApp() {
        // Each call replaces the previous API object, and the boolean result of registration is
        // only logged.
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        boolean registered = api.registerApp("YOUR_WECHAT_APP_ID");
        DebugLog.log("aaaaa", String.valueOf(registered));
    }

    public IWXAPI getApi() {
        return api;
    }

    public boolean isWeChatInstalled() {
        return api.isWXAppInstalled();
    }

    /**
     * Returns false and sends an Error with a message when WeChat is missing, or when a timeline
     * share is requested and supportsTimeline fails. Session shares only need the install check,
     * and with a null callback the failure is silent.
     */
    public boolean canShare(boolean isShareToTimeline, ShareCallback callback) {
        boolean canShare = true;
        if (!isWeChatInstalled()) {
            if (callback != null)
                callback.OnShareCompleted(ShareCallback.ShareStatus.Error, "微信未安装");
            canShare = false;
        } else if (isShareToTimeline) {
            if (!supportsTimeline()) {
                if (callback != null)
                    callback.OnShareCompleted(ShareCallback.ShareStatus.Error, "微信版本太低，不支持朋友圈分享");
                canShare = false;
            }
        }
        return canShare;
    }

    public void shareWebpage(String url, String title, String description, String thumbUrl,
                             final boolean isShareToTimeline, final ShareCallback callback) {
        // The callback has already received the error at this point, so nothing more is done.
        if (!canShare(isShareToTimeline, callback)) {
            return;
        }
        final String webpageUrl = url;
        final String thumbnailUrl = thumbUrl;
        final String desc = description;
        // doInBackground builds the message off the UI thread because loadThumbnail may do network
        // and file I/O. onPostExecute then hands the result to sendMessage on the main thread.
        new AsyncTask<Void, Integer, WXMediaMessage>() {

            @Override
            protected void onPostExecute(WXMediaMessage message) {
                sendMessage(message);
            }

            @Override
            protected WXMediaMessage doInBackground(Void... params) {
                return buildMessage(params);
            }

            protected WXMediaMessage buildMessage(Void... params) {
                WXMediaMessage msg = null;
                try {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = webpageUrl;
                    msg = new WXMediaMessage(webpage);
                    msg.mediaObject = webpage;
                    msg.title = title;
                    msg.description = desc;

                    // The thumbnail is optional: a null or empty URL, or a failed load, leaves the
                    // message without one.
                    if (thumbnailUrl != null && !TextUtils.isEmpty(thumbnailUrl)) {
                        Bitmap thumb = loadThumbnail(thumbnailUrl);
                        if (thumb != null)
                            msg.setThumbImage(thumb);
                    }
                } catch (Exception e) {
                    // Any exception while building, including one thrown from loadThumbnail, turns
                    // the result into null, which sendMessage reports as an Error.
                    e.printStackTrace();
                    msg = null;
                }
                return msg;
            }

            protected void sendMessage(WXMediaMessage msg) {
                if (msg == null && callback != null) {
                    callback.OnShareCompleted(ShareCallback.ShareStatus.Error, "数据有误");
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The transaction id is the type prefix followed by the millisecond clock, for
                // example "webpage" + 1234 gives "webpage1234".
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                // The flag picks the scene: true posts to the timeline, false sends to a chat
                // session.
                req.scene = isShareToTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                // When no API handle exists, an Error with an empty message is reported instead of
                // sending.
                if (api != null)
                    api.sendReq(req);
                else if (callback != null)
                    callback.OnShareCompleted(ShareCallback.ShareStatus.Error, "");
            }

        }.execute();

    }

    public void shareText(String url, String title, String text, String thumbUrl,
                          final boolean isShareToTimeline, final ShareCallback callback) {
        if (!canShare(isShareToTimeline, callback)) {
            return;
        }
        final String finalText = text;
        new AsyncTask<Void, Integer, WXMediaMessage>() {

            @Override
            protected void onPostExecute(WXMediaMessage message) {
                sendMessage(message);
            }

            @Override
            protected WXMediaMessage doInBackground(Void... params) {
                return buildMessage(params);
            }

            protected WXMediaMessage buildMessage(Void... params) {
                WXMediaMessage msg = null;
                try {
                    WXTextObject textObj = new WXTextObject();
                    // The same text fills both the text object and the message description.
                    textObj.text = finalText;
                    msg = new WXMediaMessage(textObj);
                    msg.mediaObject = textObj;
                    msg.description = finalText;
                } catch (Exception e) {
                    e.printStackTrace();
                    msg = null;
                }
                return msg;
            }

            protected void sendMessage(WXMediaMessage msg) {
                if (msg == null && callback != null) {
                    callback.OnShareCompleted(ShareCallback.ShareStatus.Error, "数据有误");
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // Uses the "text" prefix so its transaction ids differ from those of web page
                // shares.
                req.transaction = buildTransaction("text");
                req.message = msg;
                req.scene = isShareToTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                if (api != null)
                    api.sendReq(req);
                else if (callback != null)
                    callback.OnShareCompleted(ShareCallback.ShareStatus.Error, "");
            }

        }.execute();

    }

    private boolean supportsTimeline() {
        // Compares the API level reported by the installed WeChat against a fixed minimum, and any
        // lower level fails.
        return api.getWXAppSupportAPI() >= 0x21020001;
    }

    private String buildTransaction(final String type) {
        // A null type yields just the timestamp digits.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private File getCacheDirectory() {
        File dir;

        // The cache folder sits under the external storage root. mkdir creates only the last
        // directory, and its result is ignored.
        String path = Environment.getExternalStorageDirectory() + "/ExampleCaller/cache/";
        dir = new File(path);
        if (!dir.exists())
            dir.mkdir();
        return dir;
    }

    private Bitmap loadThumbnail(String thumbUrl) {
        Bitmap thumb = null;
        File cacheDir = getCacheDirectory();
        // Cache file name: hash of the URL plus the URL's extension
        String uniquifiedThumbUrl = com.evrovan.valdatra.core.util.codec.HashUtil.md5(thumbUrl.getBytes());
        String fileExt = thumbUrl.substring(thumbUrl.lastIndexOf("."));
        File file = new File(cacheDir, uniquifiedThumbUrl + fileExt);
        // A cache hit decodes straight from disk with no network access. decodeFile returns null
        // if the file is not a decodable image.
        if (file.exists()) {
            thumb = BitmapFactory.decodeFile(file.getAbsolutePath());
        } else {
            try {
                URL url = new URL(thumbUrl);
                HttpURLConnection cnn = (HttpURLConnection) url.openConnection();
                // Only the connect timeout is set to 5 seconds, and reads have no timeout of their
                // own.
                cnn.setConnectTimeout(5000);
                cnn.setRequestMethod("GET");
                cnn.setDoInput(true);
                int response = cnn.getResponseCode();
                // Any other status leaves thumb null and writes no cache file.
                if (response == 200) {
                    InputStream is = cnn.getInputStream();
                    // The stream is read fully into memory, decoded from there and then the same
                    // bytes are copied to the cache file.
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int bytes = 0;
                    while ((bytes = is.read(buffer)) != -1) {
                        bos.write(buffer, 0, bytes);
                    }
                    is.close();
                    byte[] data = bos.toByteArray();
                    // The bitmap is decoded before the cache write, so a failed write still
                    // returns the image.
                    thumb = BitmapFactory.decodeByteArray(data, 0, data.length);
                    try {
                        FileOutputStream fos = new FileOutputStream(file);
                        fos.write(data);
                        fos.close();
                    } catch (Exception e) {
                        // A failed cache write is only printed, and the next call will download
                        // again.
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return thumb;
    }


}
