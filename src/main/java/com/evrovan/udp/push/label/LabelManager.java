/*
 * Sends tag requests for this client to the push server: add, remove and clear the user's tags,
 * list them, and list the app's tags. init must run first, since every request uses the context,
 * appid and appkey it stores from the app's manifest meta-data. Each public method is
 * synchronized, returns without any response when the callback is null, and for user requests
 * reports an empty client id through the callback. Otherwise a private builder creates an
 * OkHttpRequest with appid, clientid where needed, and a sig from SigUtil over a JSON copy of
 * those values with appkey; direct picks asynchronous or synchronous sending, and results come
 * back through the callback.
 */
package com.evrovan.udp.push.label;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.evrovan.upd.alex.httprequest.core.HttpRequestCallback;
import com.evrovan.udp.httprequest.core.HttpRequestConstants;
import com.evrovan.udp.httprequest.core.OkHttpRequest;
import com.evrovan.udp.httprequest.params.HttpRequestContentParams;
import com.evrovan.udp.push.common.Constants;
import com.evrovan.udp.push.util.PreferencesUtil;
import com.evrovan.udp.push.util.SigUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标签的管理
 *
 */
public class LabelManager {

    private static LabelManager sLabelManager;
    private static final String ERR_MSG_APP_INEXISTENCE = "应用不存在";
    private static final String ERR_MSG_APP_NOT_APPLICABLE = "应用状态不可用";
    private static final String ERR_MSG_SIG = "sig计算错误";
    private static final String ERR_MSG_CLIENTID_NULL = "客户端clientid为空";
    private static final int ERR_CODE_SIG = 1010;
    private static final int ERR_CODE_APP_INEXISTENCE = 1000;
    private static final int ERR_CODE_APP_NOT_APPLICABLE = 1001;
    /**
     * Reported through the callback in place of a request when no client id is stored.
     */
    private static final int ERR_CODE_CLIENTID_NULL = 1012;

    private static final String PARAM_APPID = "appid";
    private static final String PARAM_CLIENTID = "clientid";
    private static final String PARAM_SIG = "sig";
    private static final String PARAM_TAG = "tag";

    private int appId;
    private String appKey;
    private Context context;

    /**
     * 获取单例
     */
    public static synchronized LabelManager getInstance() {
        // Creation is synchronized; init still has to be called on the instance before the request
        // methods.
        if (sLabelManager == null) {
            sLabelManager = new LabelManager();
        }
        return sLabelManager;
    }

    /**
     * A package lookup failure is only printed in debug mode and leaves appId and appKey as they
     * were.
     */
    public void init(Context context){
        this.context = context.getApplicationContext();
        String packageName = this.context.getApplicationContext().getPackageName();
        ApplicationInfo appInfo = null;
        try {
            appInfo = this.context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            if (Constants.DEBUG) {
                e.printStackTrace();
            }
        }

        if (appInfo != null && appInfo.metaData != null) {
                // Absent meta-data gives appid 0 and leaves appkey null, and these values go into
                // every request and sig.
                appId = appInfo.metaData.getInt("appid", 0);

                appKey = appInfo.metaData.getString("appkey");
        }
    }

    /**
     * 给用户打标签
     */
    public synchronized void addTag(String[] tags, boolean direct, HttpRequestCallback callback) {
        // With no tags or no callback the call returns without any response.
        if ((tags == null) || (tags.length == 0) || (callback == null)) {
            return;
        }

        // The client id is read from preferences on each call, so one stored after init is picked
        // up.
        if (TextUtils.isEmpty(PreferencesUtil.getClientId(context))) {
            callback.onResponse(ERR_CODE_CLIENTID_NULL, ERR_MSG_CLIENTID_NULL);
            return;
        }

        // Tags are sent as one comma-joined parameter and signed as that joined string.
        String tag = combinationTag(tags);

        // 打标签
        requestAddOrRemoveTag(Constants.onServer(Constants.HTTP_REQUEST_ADD_LABEL_URL), tag, direct, callback);
    }

    /**
     * 给用户删除标签
     */
    public synchronized void removeTag(String[] tags, boolean direct, HttpRequestCallback callback) {
        if ((tags == null) || (tags.length == 0) || (callback == null)) {
            return;
        }

        if (TextUtils.isEmpty(PreferencesUtil.getClientId(context))) {
            callback.onResponse(ERR_CODE_CLIENTID_NULL, ERR_MSG_CLIENTID_NULL);
            return;
        }

        String tag = combinationTag(tags);

        // 删除标签
        requestAddOrRemoveTag(Constants.onServer(Constants.HTTP_REQUEST_REMOVE_LABEL_URL), tag, direct, callback);
    }

    /**
     * 删除用户的所有自定义标签
     */
    public synchronized void clearTag(boolean direct, HttpRequestCallback callback) {
        if (callback == null) {
            return;
        }

        if (TextUtils.isEmpty(PreferencesUtil.getClientId(context))) {
            callback.onResponse(ERR_CODE_CLIENTID_NULL, ERR_MSG_CLIENTID_NULL);
            return;
        }

        // Clear and list share one builder; the URL alone decides between POST and GET there.
        requestClearOrListUserTag(Constants.onServer(Constants.HTTP_REQUEST_CLEAR_LABEL_URL), direct, callback);

    }

    /**
     * 获取用户的所有标签
     */
    public synchronized void listUserTag(boolean direct, HttpRequestCallback callback) {
        if (callback == null) {
            return;
        }

        if (TextUtils.isEmpty(PreferencesUtil.getClientId(context))) {
            callback.onResponse(ERR_CODE_CLIENTID_NULL, ERR_MSG_CLIENTID_NULL);
            return;
        }

        requestClearOrListUserTag(Constants.onServer(Constants.HTTP_REQUEST_LIST_USER_LABEL_URL), direct, callback);
    }

    /**
     * 获取应用匹配标签
     */
    public synchronized void listAppTag(boolean direct, HttpRequestCallback callback) {
        if (callback == null) {
            return;
        }
        // No client id check here, since this request carries only appid.
        requestAppTag(direct, callback);
    }

    /**
     * 用户标签的添加与删除请求
     *
     * @param httpUrl 接口地址
     * @param tag     标签，拼接后的格式为a,b,c
     */
    private void requestAddOrRemoveTag(String httpUrl, String tag, boolean direct, HttpRequestCallback callback) {
        // direct true sends the request asynchronously, otherwise synchronously.
        int mode = direct ? HttpRequestConstants.HTTP_ASYNC : HttpRequestConstants.HTTP_SYNC;
        // The same values go into the form parameters and into the JSON the sig is computed from,
        // so the sig covers exactly what is sent.
        OkHttpRequest request = new OkHttpRequest(mode, HttpRequestConstants.HTTP_POST, httpUrl, callback);
        String clientid = PreferencesUtil.getClientId(context);

        HttpRequestContentParams params = request.getmContentParams();
        params.addTextParams(PARAM_APPID, appId + "");
        params.addTextParams(PARAM_CLIENTID, clientid);
        params.addTextParams(PARAM_TAG, tag);
        // sig计算
        JSONObject object = new JSONObject();
        try {
            object.put(PARAM_APPID, appId);
            object.put(PARAM_CLIENTID, clientid);
            object.put(PARAM_TAG, tag);
        } catch (JSONException e) {
            if (Constants.DEBUG) {
                e.printStackTrace();
            }
        }
        // appid is an int in the signed JSON but its decimal string in the form.
        String sig = SigUtil.calculateSig(object, appKey);
        params.addTextParams(PARAM_SIG, sig);

        request.execute();
    }

    /**
     * 用户标签的清空与获取请求
     *
     * @param httpUrl 接口地址
     */
    private void requestClearOrListUserTag(String httpUrl, boolean direct, HttpRequestCallback callback) {
        String clientid = PreferencesUtil.getClientId(context);
        // Clear is sent as a POST like add and remove, while the list request is a GET.
        int requestMethod = Constants.onServer(Constants.HTTP_REQUEST_CLEAR_LABEL_URL).equals(httpUrl) ? HttpRequestConstants.HTTP_POST : HttpRequestConstants.HTTP_GET;
        // direct true sends asynchronously and false synchronously, as for add and remove.
        int mode = direct ? HttpRequestConstants.HTTP_ASYNC : HttpRequestConstants.HTTP_SYNC;
        OkHttpRequest request = new OkHttpRequest(mode, requestMethod, httpUrl, callback);

        HttpRequestContentParams params = request.getmContentParams();
        params.addTextParams(PARAM_APPID, appId + "");
        params.addTextParams(PARAM_CLIENTID, clientid);
        // sig计算
        JSONObject object = new JSONObject();
        try {
            object.put(PARAM_APPID, appId);
            object.put(PARAM_CLIENTID, clientid);
        } catch (JSONException e) {
            if (Constants.DEBUG) {
                e.printStackTrace();
            }
        }
        String sig = SigUtil.calculateSig(object, appKey);
        params.addTextParams(PARAM_SIG, sig);

        request.execute();
    }

    /**
     * 请求应用标签列表
     */
    private void requestAppTag(boolean direct, HttpRequestCallback callback) {
        // Only appid is sent and signed, and this request is always a GET.
        int mode = direct ? HttpRequestConstants.HTTP_ASYNC : HttpRequestConstants.HTTP_SYNC;
        OkHttpRequest request = new OkHttpRequest(mode, HttpRequestConstants.HTTP_GET,
                Constants.onServer(Constants.HTTP_REQUEST_LIST_APP_LABEL_URL), callback);
        HttpRequestContentParams params = request.getmContentParams();
        params.addTextParams(PARAM_APPID, appId + "");
        // sig计算
        JSONObject object = new JSONObject();
        try {
            object.put(PARAM_APPID, appId);
        } catch (JSONException e) {
            if (Constants.DEBUG) {
                e.printStackTrace();
            }
        }
        String sig = SigUtil.calculateSig(object, appKey);
        params.addTextParams(PARAM_SIG, sig);
        request.execute();
    }

    /**
     * 拼接标签
     */
    private String combinationTag(String[] tags) {
        // Example: {"a","b","c"} gives "a,b,c": every tag gets a trailing comma and the last
        // character is then cut. Callers reject empty arrays, so there is always a comma to cut;
        // an empty element still adds one, so {"a",""} gives "a,".
        String tagStr = "";
        for (int i = 0; i < tags.length; i++) {
            tagStr += tags[i] + ",";
        }
        tagStr = tagStr.substring(0, tagStr.length() - 1);
        return tagStr;
    }
}
