/*
 * Keeps one long-lived push connection and the side tasks around it. startConnect checks stored
 * due times, per-cycle dial counters and the current network type, runs any upload or config fetch
 * that is due, and then asks directConnect to dial. directConnect picks a host list: cached and
 * speed-sorted when available, otherwise fetched over HTTP. Connection callbacks and HTTP
 * responses are posted as Messages to mHandler, so mProcess moves none → isConnecting → Connected
 * → isLogining → Logined on that handler's thread. Outgoing packets wait in mLoginList and
 * mMsgList under packetListLock, and a separate HandlerThread drains them: the login once
 * connected, other packets once logged in.
 */
package com.evrovan.udp.push.connection;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.evrovan.upd.alex.httprequest.core.HttpRequestCallback;
import com.evrovan.udp.httprequest.core.HttpRequestConstants;
import com.evrovan.udp.httprequest.core.OkHttpRequest;
import com.evrovan.udp.httprequest.params.HttpRequestContentParams;
import com.evrovan.udp.httprequest.params.HttpRequestHeaderParams;
import com.evrovan.udp.push.PushSDK;
import com.evrovan.udp.push.common.CommonInfo;
import com.evrovan.udp.push.common.Constants;
import com.evrovan.udp.push.http.HttpTransaction;
import com.evrovan.udp.push.packet.Ack;
import com.evrovan.udp.push.packet.ActiveClientPacket;
import com.evrovan.udp.push.packet.BasicHttpMessage;
import com.evrovan.udp.push.packet.BindClientPacket;
import com.evrovan.udp.push.packet.ClickPacket;
import com.evrovan.udp.push.packet.HostEntity;
import com.evrovan.udp.push.packet.LogInfo;
import com.evrovan.udp.push.packet.LoginClientPacket;
import com.evrovan.udp.push.packet.Packet;
import com.evrovan.udp.push.packet.ServerPacket;
import com.evrovan.udp.push.packet.ServerPush;
import com.evrovan.udp.push.packet.SortedServerPush;
import com.evrovan.udp.push.packet.UnBindClientPacket;
import com.evrovan.udp.push.packet.UploadMsg;
import com.evrovan.udp.push.parse.ParseJson;
import com.evrovan.udp.push.prefs.AssistPreferences;
import com.evrovan.udp.push.prefs.DynasticConfigPreferences;
import com.evrovan.udp.push.prefs.HostsPreferences;
import com.evrovan.udp.push.prefs.NetFlowManager;
import com.evrovan.udp.push.statistics.ActiveManager;
import com.evrovan.udp.push.statistics.LbsManager;
import com.evrovan.udp.push.util.LogUtil;
import com.evrovan.udp.push.util.NetworkUtil;
import com.evrovan.udp.push.util.PhoneUtil;
import com.evrovan.udp.push.util.PreferencesUtil;
import com.evrovan.udp.push.util.PushSDKUtil;
import com.evrovan.udp.push.util.SigUtil;
import com.evrovan.udp.push.util.UUIDUtil;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton: every public method works on the same mConn, mProcess and packet queues, so callers
 * must obtain the instance through getInstantce.
 */
public class ConnectionManager {

    /**
     * Created lazily by getInstantce; the Context passed on the first call is kept for the life of
     * the process, and Context arguments on later calls are ignored.
     */
    private static ConnectionManager manager = null;
    /**
     * The current socket wrapper, or null when no dial is in progress or established.
     * directConnect checks for null so that a second connection is never started alongside a live
     * one.
     */
    private Connection mConn;
    private Context mContext;

    private final static String TAG = ConnectionManager.class.getSimpleName();
    /**
     * Message codes for mHandler; each connection or HTTP callback posts one of them, so its
     * result is handled on the handler's thread rather than the network thread.
     */
    private final static int MSG_RECEIVE_DATA = 1;
    private final static int MSG_GET_SERVER = 2;
    private final static int MSG_SEND_LBS_INFO = 3;
    private final static int MSG_CONNECT_SUCC = 4;
    private final static int MSG_CONNECT_FAIL = 5;
    private final static int MSG_SEND_ERROR_INFO = 6;
    private final static int MSG_DYNAMIC_CONFIG = 7;
    private final static int MSG_RETRY_WORKER_THREAD = 8;

    /**
     * Durations in milliseconds held in ints: ONE_DAY is 86,400,000 and ONE_WEEK is 604,800,000,
     * both below Integer.MAX_VALUE (2,147,483,647).
     */
    private final static int ONE_DAY = 1000 * 60 * 60 * 24;
    private final static int ONE_WEEK = ONE_DAY * 7;
    private final static int TEN_MIN = 1000 * 60 * 10;
    private final static int HALF_HOUR =  1000 * 60 * 30;
    private final static int ONE_HOUR = 1000 * 60 * 60;
    private final static int ONE_MIN = 1000 * 60;

    /**
     * Compared as a string; handleResult converts the numeric server code with "" + code, so a
     * code of 200 becomes "200" and matches.
     */
    private final static String SUCCEED_CODE = "200";
    /**
     * Codes for the worker handler only; the login check is 2563, one above the message-list
     * check, so the two cannot collide.
     */
    private final static int WORKER_THREAD_MSG_CHECK_MSG_LIST = 2562;
    private final static int WORKER_THREAD_MSG_CHECK_LOGIN_LIST = WORKER_THREAD_MSG_CHECK_MSG_LIST + 1;

    /**
     * Wall-clock time of the last frame of any type; 0 means nothing has been received yet, which
     * makes startConnect skip the heartbeat timeout check.
     */
    private long mLastHeartTime = 0;
    /**
     * Expected heartbeat interval, 300,000 ms by default and replaced by the login response's
     * heartbeat_time × 1000; startConnect declares a timeout after 1.5 × this value, i.e. 450,000
     * ms by default.
     */
    private int mHeartTimeGap = 1000 * 60 * 5;

    /**
     * Allows one forced disconnect (heartbeat timeout or network change) per successful login: it
     * is cleared after such a cut and set again only when a login result succeeds.
     */
    private boolean mConnHelperEnable = true;
    /**
     * Read from "client_id" in push_service_setting at each startConnect and replaced by the id in
     * a successful login response; included in LBS reports and error-log uploads.
     */
    private String mClientid;
    /**
     * Device description built once in the constructor and sent as the user-agent header on the
     * HTTP requests made here; an empty string when constructed without a Context.
     */
    private String mUserAgent = null;

    /**
     * Lifecycle states. directConnect sets isConnecting, MSG_CONNECT_SUCC sets Connected,
     * checkLoginList sets isLogining, and a login result sets Logined or falls back to Connected;
     * cutFromServer returns to none.
     */
    private enum Process {
        none, isConnecting, Connected, isLogining, Logined
    }

    /**
     * startConnect only dials while this is none, so any other value blocks new connection
     * attempts until cutFromServer or a failed host fetch resets it.
     */
    private Process mProcess = Process.none;

    /**
     * Only prepares mUserAgent; no connection, thread or request starts until startConnect or one
     * of the send methods is called.
     */
    private ConnectionManager(Context context) {
        mContext = context;

        if(mContext == null) {
            mUserAgent = "";
        } else {
            // Joins the Build fields into one comma-separated string such as "Product: a, CPU_ABI:
            // b, TAGS: c, ...", which becomes the user-agent.
            String appendStr = "";
            appendStr += "Product: " + android.os.Build.PRODUCT;
            appendStr += ", CPU_ABI: " + Build.CPU_ABI;
            appendStr += ", TAGS: " + Build.TAGS;
            appendStr += ",VERSION_CODES.BASE:" + android.os.Build.VERSION_CODES.BASE;
            appendStr += ", MODEL: " + android.os.Build.MODEL;
            appendStr += ", SDK: " + android.os.Build.VERSION.SDK;
            appendStr += ", VERSION.RELEASE: " + Build.VERSION.RELEASE;
            appendStr += ", DEVICE: " + android.os.Build.DEVICE;
            appendStr += ", DISPLAY: " + android.os.Build.DISPLAY;
            appendStr += ", BRAND: " + android.os.Build.BRAND;
            appendStr += ", BOARD: " + android.os.Build.BOARD;
            appendStr += ", FINGERPRINT: " + android.os.Build.FINGERPRINT;
            appendStr += ", ID: " + android.os.Build.ID;
            appendStr += ", MANUFACTURER: " + android.os.Build.MANUFACTURER;
            appendStr += ", USER: " + android.os.Build.USER;
            LogUtil.log4Console("TAG", appendStr);
            mUserAgent = appendStr;
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that first calls getInstantce; every case below runs on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                // A frame is a 4-byte header followed by the payload, and the header's fourth byte
                // is the type. For a 10-byte frame, bytes 0–3 form the header and the remaining 6
                // bytes go to contentBuf.
                case MSG_RECEIVE_DATA:
                    byte[] data = (byte[]) msg.obj;
                    byte[] headBuf = new byte[4];
                    byte[] contentBuf = new byte[data.length - 4];
                    System.arraycopy(data, 0, headBuf, 0, 4);
                    System.arraycopy(data, 4, contentBuf, 0, data.length - 4);
                    byte type = headBuf[3];
                    LogUtil.log4Console("TAG", "receive data type:" + type);
                    // Type 14 payloads go to handleMsg and type 20 to handleResult; type 2 is only
                    // logged, and other types are not dispatched.
                    if (14 == type) {
                        handleMsg(contentBuf);
                    } else if (20 == type) {
                        handleResult(contentBuf);
                    } else if (LogUtil.ENABLE_LOG && type == 2) {
                        LogUtil.log4Console("Connection_Process", "Receive Heartbeat Ack");
                    }
                    // Every received frame, whatever its type, counts as proof of life: the
                    // heartbeat time and the stored last-active timestamp are refreshed, and the
                    // full frame, header included, is added to the TCP download count.
                    LogUtil.logNative(mContext,LogUtil.getLogMsg(1, TAG + ".handler.updateHeartTime!"));
                    mLastHeartTime = System.currentTimeMillis();
                    PreferencesUtil.setLastActiveTimeStamp(mContext,mLastHeartTime);
                    NetFlowManager.getInstance(mContext).addTcpDown(data);
                    break;
                // Result of getPushServer. Each failed check throws so that a single catch resets
                // mProcess to none; without that reset the isConnecting state set by directConnect
                // would stay and make every later startConnect refuse to dial.
                case MSG_GET_SERVER:
                    int getSeverCode = msg.arg1;
                    String getServerBody = (String) msg.obj;
                    try{
                        if(getSeverCode != 200){
                            LogUtil.logNative(mContext,LogUtil.getLogMsg(1, TAG + ".handler.getPushServer()_!=SUCC!"));
                            throw new Exception();
                        }
                        if(getServerBody == null) {
                            LogUtil.logNative(mContext, LogUtil.getLogMsg(1, TAG + ".handler.getPushServer()_entity_server=null!"));
                            throw new Exception();
                        }
                        BasicHttpMessage basicMsg = ParseJson.parseBasicHttp(getServerBody);
                        if(basicMsg == null || !SUCCEED_CODE.equals(basicMsg.getCode())){
                            LogUtil.logNative(mContext, LogUtil.getLogMsg(1, TAG + ".handler.getPushServer()_messageCode_error!"));
                            throw new Exception();
                        }
                        HostEntity server = ParseJson.parseHostEntity(basicMsg.getData());
                        if(server == null || server.getArray() == null || server.getArray().length == 0){
                            LogUtil.logNative(mContext, LogUtil.getLogMsg(1, TAG + ".handler.getPushServer()_array_error!"));
                            throw new Exception();
                        }
                        // The host list is replaced and its expiry set to now plus timeInterval in
                        // ms; e.g. a timeInterval of "3600000" lets checkHostsInfoEnable accept
                        // the list for one hour. A non-numeric interval throws into the catch.
                        HostsPreferences.getInstances(mContext).clearAllInfo();
                        HostsPreferences.getInstances(mContext).writeHosts(server.getArray());
                        HostsPreferences.getInstances(mContext).writeNextTime(String.valueOf(Long.parseLong(server.getTimeInterval()) + System.currentTimeMillis()));
                        LogUtil.log4Console("TAG","MSG_GET_SERVER:directConnect");
                        // recordNetType is false because the startConnect path that led to this
                        // fetch already recorded the network type; mConn is still null, so
                        // directConnect proceeds and now finds a valid host list.
                        directConnect(NetworkUtil.getNetType(mContext),false);
                        LogUtil.logNative(mContext, LogUtil.getLogMsg(1, TAG + ".handler.getPushServer()_succ!"));
                    }catch (Exception e){
                        mProcess = Process.none;
                        LogUtil.logNative(mContext, LogUtil.getLogMsg(1, TAG + ".handler.getPushServer()_fail!"));
                    }
                    break;
                // LBS report result. Success needs both HTTP 200 and a body code of "200"; only
                // then are the counters cleared and the next report set 300,000 ms (5 min) ahead.
                // On failure the 3-minute retry time written by sendLbsReportInfo stays.
                case MSG_SEND_LBS_INFO:
                    boolean isSendLbsSuccess = false;
                    int resultCode = msg.arg1;
                    String resultBody = (String) msg.obj;
                    SharedPreferences lbsSp = PreferencesUtil.getPreferences(mContext, "push_service_setting");
                    if(resultCode != 200){
                        LogUtil.logNative(mContext, LogUtil.getLogMsg(1, TAG + "handler.sendLbsReportInfo()_fail!"));
                    }else {
                        BasicHttpMessage message = ParseJson.parseBasicHttp(resultBody);
                        if(message != null && SUCCEED_CODE.equals(message.getCode())){
                            isSendLbsSuccess = true;
                        }
                    }
                    if(isSendLbsSuccess){
                        // Debug-only broadcast of the counters joined by ':' in the order
                        // collect_data_sum:collect_counter:upload_data_sum:upload_counter:exceed_counter,
                        // read before they are removed below.
                        if(Constants.DEBUG) {
                            Intent intent = new Intent("com.push.map.report");
                            StringBuilder present = new StringBuilder();
                            present.append(lbsSp.getInt("collect_data_sum", 0))
                                    .append(":")
                                    .append(lbsSp.getInt("collect_counter", 0))
                                    .append(":")
                                    .append(lbsSp.getInt("upload_data_sum", 0))
                                    .append(":")
                                    .append(lbsSp.getInt("upload_counter", 0))
                                    .append(":")
                                    .append(lbsSp.getInt("exceed_counter", 0));
                            intent.putExtra("report", present.toString());
                            mContext.sendBroadcast(intent);
                        }
                        SharedPreferences.Editor lbsSpEditor = lbsSp.edit();
                        lbsSpEditor.putLong("next_lbs_report_time", System.currentTimeMillis() + 1000*60*5);
                        lbsSpEditor.remove("collect_data_sum");
                        lbsSpEditor.remove("collect_counter");
                        lbsSpEditor.remove("upload_data_sum");
                        lbsSpEditor.remove("upload_counter");
                        // upload_data_by_3g is reset together with the reported counters, although
                        // it is not part of the report.
                        lbsSpEditor.remove("upload_data_by_3g");
                        lbsSpEditor.remove("exceed_counter");
                        lbsSpEditor.apply();
                    }
                    break;
                // Only in the Connected state does checkLoginList send the queued login, so the
                // worker check is posted after the state change.
                case MSG_CONNECT_SUCC:
                    mProcess = Process.Connected;
                    LogUtil.logNative(mContext,LogUtil.getLogMsg(1, TAG + ".handler.connectSucceed!"));
                    postToWorkerHandler(WORKER_THREAD_MSG_CHECK_LOGIN_LIST);
                    break;
                // Drops the Connection and returns to none, then notifies PushSDK with {0}; a
                // successful login passes {1} instead.
                case MSG_CONNECT_FAIL:
                    cutFromServer();
                    LogUtil.logNative(mContext,LogUtil.getLogMsg(1, TAG + ".handler.connectfailed!"));
                    PushSDK.getInstantce(mContext).dealExpend(new Integer[]{0});
                    break;
                case MSG_SEND_ERROR_INFO:
                    boolean isUplodSucc = false;
                    int resultCod = msg.arg1;
                    String resultBod = (String) msg.obj;
                    if(resultCod == 200)
                        isUplodSucc = true;
                    break;
                // Response to getDynamicConfig; HTTP code in arg1, body in obj.
                case MSG_DYNAMIC_CONFIG:
                    getDynamicConfigInfo(msg);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Applies the dynamic config response. An HTTP code other than 200, or a JSON "code" other
     * than 200, leaves the stored settings as they were, while the one-hour delay written by
     * getDynamicConfig still holds. A body without "code" counts as success. Each setting is
     * written only when its key is present.
     */
    private void getDynamicConfigInfo(Message msg){
        int resultCode = msg.arg1;
        String result = (String) msg.obj;
        if(resultCode != 200){
            LogUtil.logNative(mContext,LogUtil.getLogMsg(1, TAG + "handler.getDynamicConfig()_fail_http_error!"));
        }else{
            try {
                JSONObject jsonObject = new JSONObject(result);
                if(jsonObject.has("code") && jsonObject.getInt("code") != 200){
                    LogUtil.logNative(mContext,LogUtil.getLogMsg(1, TAG + "handler.getDynamicConfig()_code_err!"));
                }else{
                    DynasticConfigPreferences dynasticConfigPreferences = DynasticConfigPreferences.getInstance(mContext);
                    // request_cycle is an offset in ms from now: 7,200,000 schedules the next
                    // fetch two hours ahead; when the key is missing, the next fetch is due in one
                    // day.
                    if(jsonObject.has("request_cycle"))
                        dynasticConfigPreferences.writeRequestCycle(System.currentTimeMillis()+jsonObject.getLong("request_cycle"));
                    else
                        dynasticConfigPreferences.writeRequestCycle(System.currentTimeMillis()+ONE_DAY);
                    // sleep_cycle arrives in minutes and is stored in ms, e.g. 30 becomes
                    // 1,800,000; startConnect uses it as the length of a dial-count cycle.
                    if(jsonObject.has("sleep_cycle"))
                        dynasticConfigPreferences.writeSleepCycle(jsonObject.getInt("sleep_cycle") * 60 * 1000);
                    // The two sleep limits are the per-cycle dial caps that startConnect compares
                    // its wifi and mobile counters against; the netflow limits below are stored as
                    // received.
                    if(jsonObject.has("sleep_mobile_limit"))
                        dynasticConfigPreferences.writeSleepMobileLimit(jsonObject.getInt("sleep_mobile_limit"));
                    if(jsonObject.has("sleep_wifi_limit"))
                        dynasticConfigPreferences.writeSleepWifiLimit(jsonObject.getInt("sleep_wifi_limit"));
                    if(jsonObject.has("netflow_http_mobile_limit"))
                        dynasticConfigPreferences.writeNetFlowHttpMobileLimit(jsonObject.getInt("netflow_http_mobile_limit"));
                    if(jsonObject.has("netflow_http_wifi_limit"))
                        dynasticConfigPreferences.writeNetFlowHttpWifiLimit(jsonObject.getInt("netflow_http_wifi_limit"));
                    if(jsonObject.has("netflow_tcp_mobile_limit"))
                        dynasticConfigPreferences.writeNetFlowTcpMobileLimit(jsonObject.getInt("netflow_tcp_mobile_limit"));
                    if(jsonObject.has("netflow_tcp_wifi_limit"))
                        dynasticConfigPreferences.writeNetFlowTcpWifiLimit(jsonObject.getInt("netflow_tcp_wifi_limit"));
                }
            } catch (JSONException e) {
                // A malformed body or a value of the wrong type ends parsing at that key; settings
                // written before it stay written.
                if(Constants.DEBUG)
                    e.printStackTrace();
            }
        }
    }

    // 清除主线程Handler队列中的所有消息
    public void recycleHandler(){
        // Removes only pending messages; a Connection or HTTP callback that is still running can
        // post new ones afterwards, and the worker thread's queue is not touched.
        if(mHandler != null){
            mHandler.removeMessages(MSG_CONNECT_FAIL);
            mHandler.removeMessages(MSG_CONNECT_SUCC);
            mHandler.removeMessages(MSG_GET_SERVER);
            mHandler.removeMessages(MSG_RECEIVE_DATA);
            mHandler.removeMessages(MSG_SEND_LBS_INFO);
            mHandler.removeMessages(MSG_SEND_ERROR_INFO);
            mHandler.removeMessages(MSG_DYNAMIC_CONFIG);
        }
    }

    /**
     * Synchronized so that two threads calling at the same time on first use still create only one
     * instance.
     */
    public synchronized static ConnectionManager getInstantce(Context context) {
        if (manager == null) {
            manager = new ConnectionManager(context);
        }
        return manager;
    }

    /**
     * Runs each side task that is due (LBS report, activity stats, error and common log uploads),
     * then checks heartbeat and network changes, and finally decides whether to dial. Each side
     * task has its own try, so a failure there does not stop the connection logic; any other
     * exception cuts the connection.
     */
    public void startConnect(boolean directConnect) {
        try {
            // Neither wifi nor mobile: any existing connection is torn down and nothing else runs.
            if (!isNetConnected()) {
                LogUtil.logNative(mContext,LogUtil.getLogMsg(1, TAG + ".startConnect().netDisable_"));
                cutFromServer();
                return;
            } else {
                LogUtil.log4Console("TAG", "startConnect,isDirect:" + directConnect);
                long nowTime = System.currentTimeMillis();
                String netType = NetworkUtil.getNetType(mContext);
                SharedPreferences lbsUploadSharedPreferences = PreferencesUtil.getPreferences(mContext, "push_service_setting");
                mClientid = lbsUploadSharedPreferences.getString("client_id","");
                long lastTime = PreferencesUtil.getLastConnectTime(mContext);
                long nextConnectTime = PreferencesUtil.getNextConnectTime(mContext);
                long requestCycle = DynasticConfigPreferences.getInstance(mContext).readRequestCycle();
                long sleepCycle = DynasticConfigPreferences.getInstance(mContext).readSleepCycle();
                int sleepWifiLimit = DynasticConfigPreferences.getInstance(mContext).readSleepWifiLimit();
                int sleepMobileLimit = DynasticConfigPreferences.getInstance(mContext).readSleepMobileLimit();
                int wifiConnectNum = PreferencesUtil.getWifiConnectNum(mContext);
                int mobileConnectNum = PreferencesUtil.getMobileConnectNum(mContext);
                long nextLbsTime = lbsUploadSharedPreferences.getLong("next_lbs_report_time", 0);
                long nextErrorLogUploadTime = lbsUploadSharedPreferences.getLong("next_log_time", 0);
                String lastNetType = lbsUploadSharedPreferences.getString("last_net_type", "");

                //step1:LBS信息采集
                try {
                    boolean lbs_enable = PreferencesUtil.getLbsCollectState(mContext);
                    if (lbs_enable) {
                        // First run with LBS enabled: the first report is scheduled 5 minutes
                        // (300,000 ms) out instead of being sent at once.
                        if (nextLbsTime == 0) {
                            nextLbsTime = nowTime + 1000*60*5;
                            lbsUploadSharedPreferences.edit().putLong("next_lbs_report_time", nextLbsTime).apply();
                        }
                        // Due when the stored time has passed, or when it lies more than a week
                        // ahead, which catches a clock that was moved back. With nextLbsTime = now
                        // + 8 days the report is sent now.
                        if (nowTime > nextLbsTime || nextLbsTime > nowTime + ONE_WEEK) {
                            sendLbsReportInfo();
                        }
                        // Collection is started on every pass while enabled, whether or not a
                        // report was sent just above.
                        LbsManager.getInstance().start();
                    }
                }catch (Exception e){
                    LogUtil.logNative(mContext, LogUtil.getLogMsg(0, TAG + ".startConnect()-LBS-" + LogUtil.getExceptionInfo(e)));
                    if(Constants.DEBUG)
                        e.printStackTrace();
                }
                try{
                    boolean uid_report_enable = PreferencesUtil.getActiveEnable(mContext);
                    if(uid_report_enable){
                        ActiveManager.getInstance(mContext).onStart();
                    }

                    //step2:错误log上报
                    if(PreferencesUtil.getErroLogUploadEnable(mContext))
                        if(nowTime > nextErrorLogUploadTime || nowTime + ONE_WEEK < nextErrorLogUploadTime)
                            if("wifi".equals(netType)) {
                                // Reached only when error-log upload is enabled, the due time has
                                // passed or lies more than a week ahead, and the network is wifi;
                                // sendErrorLogInfo moves the due time one day on.
                                LogUtil.logNative(mContext, LogUtil.getLogMsg(2, TAG + ".startConnect().sendErrorLogInfo!"));
                                sendErrorLogInfo();
                            }

                }catch (Exception e){
                    LogUtil.logNative(mContext, LogUtil.getLogMsg(0, TAG + ".startConnect()-active-" + LogUtil.getExceptionInfo(e)));
                    if(Constants.DEBUG)
                        e.printStackTrace();
                }
                try{
                    //step2:通用log上报
                    if(PreferencesUtil.getCommLogUploadEnable(mContext))
                        if(nowTime > PreferencesUtil.getCommLogUploadTime(mContext) || nowTime + ONE_WEEK < PreferencesUtil.getCommLogUploadTime(mContext))
                            if("wifi".equals(netType)) {
                                // Same rule as the error log, with its own due time.
                                // sendCommonLogInfo advances that time only when file_log.txt
                                // exists, so without the file this branch is entered on every
                                // call.
                                LogUtil.logNative(mContext, LogUtil.getLogMsg(2, TAG + ".startConnect().sendErrorLogInfo!"));
                                sendCommonLogInfo();
                            }

                }catch (Exception e){
                    LogUtil.logNative(mContext, LogUtil.getLogMsg(0, TAG + ".startConnect()-commonlog-info-" + LogUtil.getExceptionInfo(e)));
                    if(Constants.DEBUG)
                        e.printStackTrace();
                }
                //step3:判断心跳信息
                if (mLastHeartTime != 0 && (nowTime - mLastHeartTime) > (mHeartTimeGap * 1.5) &&
                        mConnHelperEnable) {
                    // Nothing received for more than 1.5 × mHeartTimeGap, e.g. more than 450,000
                    // ms at the default gap; mLastHeartTime of 0 skips this. After the cut,
                    // mProcess is none and mConn is null, so the code below can redial in the same
                    // call.
                    LogUtil.logNative(mContext,LogUtil.getLogMsg(2, TAG + ".startConnect().heartTimeOut!"));
                    cutFromServer();
                    mConnHelperEnable = false;
                }
                //step3:判断网络信息
                if (!netType.equals(lastNetType) && mConnHelperEnable) {
                    // The current type differs from the one read from last_net_type, e.g. "wifi"
                    // then "mobile", so the old socket is dropped. Because mConnHelperEnable is
                    // now false, this and the heartbeat cut cannot both happen in one call.
                    LogUtil.logNative(mContext,LogUtil.getLogMsg(2, TAG + ".startConnect().netChanged!"));
                    cutFromServer();
                    mConnHelperEnable = false;
                }
                // Dials only from the none state with no live Connection; other states only log.
                if (mProcess == Process.none) {
                    if (mConn == null || !mConn.isAlive()) {
                        //step4:判断时间
                        if (nowTime >= nextConnectTime || nowTime + ONE_DAY <= nextConnectTime) {
                            // Fetched when never fetched (0), due, or more than a week ahead;
                            // getDynamicConfig first moves the due time one hour on, so a failing
                            // request is not repeated on every call.
                            if (requestCycle == 0 || nowTime > requestCycle || nowTime + ONE_WEEK < requestCycle) {
                                try {
                                    getDynamicConfig();
                                } catch (Exception e) {
                                    LogUtil.logNative(mContext, LogUtil.getLogMsg(0, TAG + ".startConnect()-getDynamicConfig-" + LogUtil.getExceptionInfo(e)));
                                    if (Constants.DEBUG)
                                        e.printStackTrace();
                                }
                            }
                            //step5:判断是否调用直连方法
                            if(directConnect){
                                // The direct path skips the sleep-cycle bookkeeping and dial
                                // limits below.
                                LogUtil.logNative(mContext,LogUtil.getLogMsg(1, TAG + ".startConnect().directConnect!"));
                                directConnect(netType,true);
                            }
                            else {
                                //step6:配置异常判断
                                if (nowTime < lastTime ) {
                                    // The clock is before the start of the stored cycle: restart
                                    // the cycle at now so the elapsed-time test below works again.
                                    LogUtil.logNative(mContext,LogUtil.getLogMsg(2, "ConnManager.startConnect()_changeTime!"));
                                    lastTime = nowTime;
                                    PreferencesUtil.putLastConnectTime(mContext,lastTime);
                                }
                                // A new cycle begins once sleepCycle ms have passed since
                                // lastTime. The counters reset and this attempt counts as the
                                // first on the current network; e.g. with a 1,800,000 ms cycle and
                                // now = lastTime + 1,900,000, the wifi counter becomes 1.
                                if (nowTime > lastTime + sleepCycle) {
                                    lastTime = nowTime;
                                    PreferencesUtil.putLastConnectTime(mContext,lastTime);
                                    LogUtil.logNative(mContext,LogUtil.getLogMsg(2, "ConnManager.startConnect()_newSleepCycle!"));
                                    if("wifi".equals(netType)){
                                        wifiConnectNum = 1;
                                        mobileConnectNum = 0;
                                    }
                                    else{
                                        wifiConnectNum = 0;
                                        mobileConnectNum = 1;
                                    }
                                    PreferencesUtil.putWifiConnectNum(mContext,wifiConnectNum);
                                    PreferencesUtil.putMobileConnectNum(mContext,mobileConnectNum);
                                }
                                //step7:拨号限制
                                else if("wifi".equals(netType)){
                                    // Inside a cycle, each attempt on wifi adds one to the counter
                                    // (a value above 1000 is set back to 1000), and the counter is
                                    // stored before the limit check. With sleepWifiLimit 5, the
                                    // sixth attempt yields 6 > 5 and returns without dialing.
                                    wifiConnectNum = wifiConnectNum > 1000 ? 1000 : wifiConnectNum + 1;
                                    PreferencesUtil.putWifiConnectNum(mContext,wifiConnectNum);
                                    if (wifiConnectNum > sleepWifiLimit) {
                                        LogUtil.logNative(mContext, LogUtil.getLogMsg(0, "ConnManager.startConnect()_wifiConnectNum=" + wifiConnectNum));
                                        return;
                                    }
                                }else{
                                    // Every non-wifi type reaching here is counted as mobile and
                                    // checked against sleepMobileLimit in the same way.
                                    mobileConnectNum = mobileConnectNum > 1000 ? 1000 : mobileConnectNum + 1;
                                    PreferencesUtil.putMobileConnectNum(mContext,mobileConnectNum);
                                    if (mobileConnectNum > sleepMobileLimit) {
                                        LogUtil.logNative(mContext, LogUtil.getLogMsg(0, "ConnManager.startConnect()_mobileConnectNum=" + mobileConnectNum));
                                        return;
                                    }
                                }
                                // Reached after a new cycle has started or when the current
                                // counter is within its limit.
                                directConnect(netType,true);
                            }
                        }else {
                            LogUtil.logNative(mContext,LogUtil.getLogMsg(1, "ConnManager.startConnect()_nowTime<nextConnectTime!!!"));
                        }
                    }else{
                        LogUtil.logNative(mContext,LogUtil.getLogMsg(1, TAG + ".startConnect().isConnected!!"));
                    }
                }else{
                    LogUtil.logNative(mContext,LogUtil.getLogMsg(1, TAG + ".startConnect().processNotNone!!" + mProcess));
                }

            }
        }catch (Exception e) {
            // An unexpected failure anywhere in the decision logic leaves no half-open connection
            // behind.
            LogUtil.logNative(mContext,LogUtil.getLogMsg(0, TAG + ".startConnect()-" + LogUtil.getExceptionInfo(e)));
            cutFromServer();
        }
    }

    /**
     * Returns to none, stores isConnected false, and closes and drops mConn. The packet queues are
     * left as they are, so queued packets go out after a later login.
     */
    public void cutFromServer() {
        mProcess = Process.none;
        PreferencesUtil.setIsConnected(mContext,false);
        if (mConn != null) {
            mConn.disConnectToServer();
            mConn = null;
        }

        LogUtil.log4Console("TAG", " PreferencesUtil.setIsConnected false");
    }

    /**
     * True only between a successful login result and the next cutFromServer or failed login
     * result.
     */
    public boolean isLogin() {
        return mProcess == Process.Logined;
    }

    /**
     *
     * @param webType 当前网络类型
     * @param recordNetType 是否需要记录本次连接的网络类型
     */
    private void directConnect(String webType,boolean recordNetType) {
        LogUtil.log4Console("TAG", "directConnect():"+webType+",refreshNetType:"+recordNetType);
        if (mConn == null) {
            // Set before any asynchronous step, so startConnect will not start another attempt
            // while hosts are being fetched or the socket is connecting.
            mProcess = Process.isConnecting;
            //记录本轮连接的网络类型
            if(recordNetType)
                PreferencesUtil.setLastNetType(mContext,NetworkUtil.getNetType(mContext));
            //缓存的域名可用：尝试是否有排序的缓存，若有 -- 拿来用，若无 -- 开启测速任务、拿无排序的连接
            //缓存的域名不可用：拉取域名
            if ( !checkHostsInfoEnable() ) {
                // On failure the handler resets mProcess to none; on success it calls
                // directConnect again.
                getPushServer();
            } else {
                ServerPush[] store = null;
                //如果当前是wifi状态，则读取wifi状态下最优的域名地址
                if("wifi".equals(webType)){
                	store = HostsPreferences.getInstances(mContext).readSortedHosts(true);
                	if(store == null || store.length == 0){
                    	// Runs in the background; its sorted result is only picked up by a later
                    	// directConnect call.
                    	new CalculateNetSpeedTask(true).execute();
                	}
                //如果为流量状态，则读取流量状态下的最优地址
                }else if("mobile".equals(webType)){
                	store = HostsPreferences.getInstances(mContext).readSortedHosts(false);
                	if(store == null || store.length == 0){
                    	new CalculateNetSpeedTask(false).execute();
                	}
                }
                //如果连最优的地址也没有，则获取普通的地址
                if(store == null || store.length == 0){
                	store = HostsPreferences.getInstances(mContext).readHosts();
                }
                connect(store);
           }
        }
    }

    /**
     * 检查连接域名是否可用
     */
    private boolean checkHostsInfoEnable() {
        return Long.parseLong(HostsPreferences.getInstances(mContext).readNextTime()) >= System.currentTimeMillis()
                && Long.parseLong(HostsPreferences.getInstances(mContext).readNextTime()) <= System.currentTimeMillis() + ONE_WEEK
                && HostsPreferences.getInstances(mContext).readHosts() != null
                && HostsPreferences.getInstances(mContext).readHosts().length != 0;
    }

    /**
     * The listener is attached before start(), so callbacks raised once the connection runs
     * already reach mHandler.
     */
    private void connect(ServerPush[] servers) {
        mConn = new Connection(servers, mContext);
        setConnectListener();
        mConn.start();
    }

    /**
     * The callbacks only post messages, so all state changes they cause happen on mHandler's
     * thread and not on the connection's thread.
     */
    private void setConnectListener() {
        if (mConn != null) {
            mConn.setListener(new ConnectListener() {

                @Override
                public void connectSucceed() {
                    mHandler.sendEmptyMessage(MSG_CONNECT_SUCC);
                }

                @Override
                public void connectFail() {
                    mHandler.sendEmptyMessage(MSG_CONNECT_FAIL);
                }

                @Override
                public void receiveData(byte[] data) {
                    // The received array is passed on as it is and split into header and payload
                    // later in the handler.
                    Message.obtain(mHandler, MSG_RECEIVE_DATA, data).sendToTarget();
                }
            });
        }
    }

    /**
     * send login info
     */
    public void sendLoginPacket(String udid, String uid, long appId, String password) {
        final LoginClientPacket loginClientPacket = new LoginClientPacket();
        loginClientPacket.setAppid(appId);
        loginClientPacket.setUdid(udid);
        loginClientPacket.setUid(uid);
        loginClientPacket.setKey(password);
        loginClientPacket.setSdk_version("4.2");
        loginClientPacket.setMac("-2");
        loginClientPacket.setMsg_id(AssistPreferences.getInstances(mContext).readLastMsgId());
        synchronized (packetListLock) {
            if(mLoginList.isEmpty()) {
                mLoginList.offer(loginClientPacket);
            }
        }
        postToWorkerHandler(WORKER_THREAD_MSG_CHECK_LOGIN_LIST);
    }

    /**
     * send logout info
     */
    public void sendLogoutPacket() {
        // Type 19 with no body; it goes through the message queue, so it leaves only while logged
        // in.
        Packet packet = new Packet();
        packet.setType(19);
        addMsgTask(packet);
    }

    /**
     * send bind info
     *
     */
    public void sendBindPacket(long sgAppId, String appVersion, String sgpushVersion, String app, String channel, String secerectAppKey) {
        // Duplicate check: the tag joins all six arguments with '-', as set on the packet below,
        // so an identical bind that is still queued makes this call return. Both tag formats must
        // stay the same for the check to work.
        synchronized (packetListLock) {
            if(mMsgList != null) {
                Iterator<Packet> iterator = mMsgList.iterator();
                while (iterator.hasNext()) {
                    Packet tmpPacket = iterator.next();
                    String temTagValue = sgAppId + "-" + appVersion + "-" + sgpushVersion + "-" + app + "-" + channel + "-" + secerectAppKey;
                    if(temTagValue.equals(tmpPacket.getTag())) {
                        LogUtil.log4Console("TAG", "sendBindPacket hit return");
                        return;
                    }
                }
            }
        }

        final BindClientPacket bind = new BindClientPacket();
        bind.setApp_version(appVersion);
        bind.setAppid(sgAppId);
        bind.setPack(app);
        bind.setSdk_version(sgpushVersion);
        bind.setChannel(channel);

        // The signature covers the JSON produced before the sig field exists; the sig is then set
        // and toJson serialises the full body. If that JSON cannot be parsed, sig stays null and
        // the packet is still queued.
        String string = bind.toJsonBeforeSig();
        String sig = null;
        try {
            sig = SigUtil.calculateSig(new JSONObject(string),
                    secerectAppKey);
        } catch (JSONException e) {
            if (Constants.DEBUG) {
                e.printStackTrace();
            }
        }
        bind.setSig(sig);

        Packet packet = new Packet();
        packet.setType(12);
        packet.setBody(bind.toJson());
        // Only used by the duplicate check above; e.g. "12-1.0-4.2-pkg-ch-key".
        packet.setTag(sgAppId + "-" + appVersion + "-" + sgpushVersion + "-" + app + "-" + channel + "-" + secerectAppKey);
        LogUtil.log4Console("TAG", "PACKET_TYPE_BIND:" + packet.getBody());
        addMsgTask(packet);
        if (LogUtil.ENABLE_LOG) {
            LogUtil.log4Console("Connection_Process", "Bind to: " + sgAppId + ", app : " + app);
        }
    }

    /**
     * send unbind info
     *
     */
    public void sendUnBindPacket(long appId, String secerectAppKey, String app) {
        // Type 18, signed the same way as bind but without a duplicate check.
        final UnBindClientPacket unBind = new UnBindClientPacket();
        unBind.setAppid(appId);
        unBind.setPack(app);

        String string = unBind.toJsonBeforeSig();
        String sig1 = null;
        try {
            sig1 = SigUtil.calculateSig(new JSONObject(string), secerectAppKey);
        } catch (JSONException e) {
            if (Constants.DEBUG) {
                e.printStackTrace();
            }
        }
        unBind.setSig(sig1);
        Packet packet = new Packet();
        packet.setType(18);
        packet.setBody(unBind.toJson());
        addMsgTask(packet);
    }

    /**
     * send active info
     *
     */
    public void sendActivePacket(long appId, String secerectAppKey, String packageName) {
        // Type 13. The debug broadcast reports the body size plus 4, the same header length that
        // received frames carry.
        final ActiveClientPacket active = new ActiveClientPacket();
        active.setAppid(appId);
        active.setPkg(packageName);

        String string = active.toJsonBeforeSig();
        String sig1 = null;
        try {
            sig1 = SigUtil.calculateSig(new JSONObject(string), secerectAppKey);
        } catch (JSONException e) {
            if (Constants.DEBUG) {
                e.printStackTrace();
            }
        }
        active.setSig(sig1);
        Packet packet = new Packet();
        packet.setType(13);
        packet.setBody(active.toJson());
        sendBro("Active : " + packageName + " : " + (packet.getBody().getBytes().length + 4));
        addMsgTask(packet);
    }

    /**
     * send inactive info
     *
     */
    public void sendInActivePacket(long appId, String secerectAppKey, String packageName) {
        // Uses the same body class as the active packet; only the type, 17, differs.
        final ActiveClientPacket inactive = new ActiveClientPacket();
        inactive.setAppid(appId);
        inactive.setPkg(packageName);

        String string = inactive.toJsonBeforeSig();
        String sig1 = null;
        try {
            sig1 = SigUtil.calculateSig(new JSONObject(string), secerectAppKey);
        } catch (JSONException e) {
            if (Constants.DEBUG) {
                e.printStackTrace();
            }
        }
        inactive.setSig(sig1);

        Packet packet = new Packet();
        packet.setType(17);
        packet.setBody(inactive.toJson());
        sendBro("InActive : " + packageName + " : " + (packet.getBody().getBytes().length + 4));
        addMsgTask(packet);
    }


    /**
     * send ping info
     *
     */
    public void sendPingPacket() {
        // Type 1 with no body, queued like any other packet, so it is sent only while logged in.
        Packet packet = new Packet();
        packet.setType(1);
        addMsgTask(packet);
    }

    /**
     * send click info
     *
     */
    public void sendClickPacket(long appId, String msgId) {
        // Type 16 carrying the app id and message id.
        ClickPacket clickPacket = new ClickPacket();
        clickPacket.setAppid(appId);
        clickPacket.setMessageid(msgId);

        Packet packet = new Packet();
        packet.setType(16);
        packet.setBody(clickPacket.toJson());
        addMsgTask(packet);
    }

    /**
     * Type 15 carrying the id of the message being acknowledged.
     */
    public void sendAckPacket(String msgId) {
        Ack ack = new Ack();
        ack.setId(msgId);

        Packet packet = new Packet();
        packet.setBody(ack.toJson());
        packet.setType(15);
        addMsgTask(packet);
    }

    /**
     * Type 21 carrying the app id and a caller-supplied data string.
     */
    public void sendToServerPacket(int appId, String data) {
        UploadMsg sendData = new UploadMsg();
        sendData.setAppid(appId);
        sendData.setData(data);

        Packet packet = new Packet();
        packet.setType(21);
        packet.setBody(sendData.toJson());
        addMsgTask(packet);
    }


    /**
     * Guards both queues and the lazy creation of the worker handler.
     */
    Object packetListLock = new Object();
    /**
     * Bounded by addMsgTask: at 201 entries the oldest is dropped before adding, so the list never
     * grows past 201.
     */
    private LinkedList<Packet> mMsgList = new LinkedList<Packet>();
    /**
     * Holds at most one pending login, because sendLoginPacket adds only to an empty list.
     */
    private LinkedList<LoginClientPacket> mLoginList = new LinkedList<LoginClientPacket>();

    /**
     * Queues the packet, dropping the oldest once there are more than 200, then asks the worker to
     * drain the queue; draining only happens once logged in.
     */
    private void addMsgTask(Packet packet) {
        synchronized (packetListLock) {
            if (mMsgList.size() > 200) {
                mMsgList.poll();
            }
            mMsgList.offer(packet);
        }
        postToWorkerHandler(WORKER_THREAD_MSG_CHECK_MSG_LIST);
    }

    /**
     * Created lazily on the first post; its handler is where the queued packets are taken out and
     * sent.
     */
    Thread mWorkerThread = null;
    Handler mWorkerHandler = null;
    /**
     * Creates the "send_thread" HandlerThread once, rechecking mWorkerHandler under the lock so
     * that two first callers don't both create it, then posts a fresh message with the given code.
     * Repeated posts may queue several checks; the later ones find empty lists and return.
     */
    private void postToWorkerHandler(int what) {
    	if(mWorkerThread == null){
    		synchronized (packetListLock) {
    			if(mWorkerHandler == null){
    				mWorkerThread = new HandlerThread("send_thread");
			        ((HandlerThread) mWorkerThread).start();
			    	mWorkerHandler = new Handler(((HandlerThread)mWorkerThread).getLooper()){
			    		@Override
			            public void handleMessage(Message msg) {
			                    handleWorkerThreadMsg(msg);
			            }
			    	};
    			}
    		}
    	}
    	if(mWorkerHandler != null){
    		mWorkerHandler.sendMessage(mWorkerHandler.obtainMessage(what));
    	}
    }

    /**
     * Runs on the worker thread; only the two check codes do anything.
     */
    private void handleWorkerThreadMsg(Message msg) {
        switch(msg.what) {
        case WORKER_THREAD_MSG_CHECK_MSG_LIST:
            checkMsgList();
            break;
        case WORKER_THREAD_MSG_CHECK_LOGIN_LIST:
            checkLoginList();
            break;
            default:
                break;
        }
    }

    /**
     * check the list
     */
    private void checkLoginList() {
        // Sends only when the network is up, the state is Connected and the connection is alive.
        // Otherwise the login stays queued, because it is polled only after these checks pass.
        if (isNetConnected() && mProcess == Process.Connected && mConn != null && mConn.isAlive()) {
            LoginClientPacket login = null;
            synchronized (packetListLock) {
                if(!mLoginList.isEmpty()) {
                    login = mLoginList.poll();
                } else {
                    return;
                }
            }
            String apn = NetworkUtil.getNetApn(mContext);
            login.setApn(apn);

            // The APN is set before signing, so the signature covers it.
            String jsonData = login.toJsonBeforeSig();
            JSONObject login_in_json_form;
            String sig = null;
            try {
                login_in_json_form = new JSONObject(jsonData);
                String key = login.getKey();
                sig = SigUtil.calculateSig(login_in_json_form, key);
            } catch (JSONException e) {
                String exceptionInfo = LogUtil.getExceptionInfo(e);
                LogUtil.logNative(mContext,TAG + ".checkLoginList()-jsonException:" + exceptionInfo);
                LogUtil.writeUpLoadlog(mContext,TAG + ".checkLoginList()-jsonException:" + exceptionInfo);
                if (Constants.DEBUG) {
                    e.printStackTrace();
                }
            }
            login.setSig(sig);

            String json = login.toJson();
            Packet packet = new Packet();
            packet.setBody(json);
            packet.setType(11);
            sendPacket(packet);
            // Waiting for the server's login result, which handleResultDetail turns into Logined
            // or back to Connected.
            mProcess = Process.isLogining;

            if (LogUtil.ENABLE_LOG) {
                LogUtil.log4Console("Connection_Process",  "Login : " + json);
            }
        }
    }

    /**
     * check the list
     */
    private void checkMsgList() {
        // Only while logged in: drains the whole queue in FIFO order while holding the lock.
        // handleResultDetail posts this check after login, so packets queued before then go out at
        // that point.
        if (isNetConnected() && mProcess == Process.Logined && mConn != null && mConn.isAlive()) {
            synchronized (packetListLock) {
                if(!mMsgList.isEmpty()) {
                    Packet packet;
                    while ((packet = mMsgList.poll()) != null) {
                        sendPacket(packet);
                    }
                    mMsgList.clear();
                }
            }
        }
    }

    /**
     * A packet handed over after the connection has died is discarded, not requeued.
     */
    private synchronized void sendPacket(Packet packet) {
        if (mConn != null && mConn.isAlive()) {
            mConn.sendPacket(packet);
        }
    }

    /**
     * True only for the "wifi" and "mobile" types from NetworkUtil; any other value counts as
     * offline.
     */
    private boolean isNetConnected() {
        LogUtil.log4Console("TAG", "isNetConnected()");
        boolean isHttp;
        String webType = NetworkUtil.getNetType(mContext);
        LogUtil.log4Console("TAG","webType:"+webType);
        if ("wifi".equals(webType)) {
            isHttp = true;
        } else if ("mobile".equals(webType)) {
            isHttp = true;
        } else {
            isHttp = false;
        }
        return isHttp;
    }

    /**
     * handle message
     */
    private void handleMsg(byte[] data) {
        // Decodes the payload as UTF-8 JSON and hands the parsed message on. Any exception,
        // including one thrown while PushSDK handles the message, cuts the connection.
        if (data != null) {
            try {
                String line = new String(data, "UTF-8");
                if (LogUtil.ENABLE_LOG) {
                    LogUtil.log4Console("Connection_Process",  "Receive Msg --- " + line);
                }
                LogUtil.logNative(mContext,LogUtil.getLogMsg(0, "handleMessage_" + line));
                com.evrovan.udp.push.packet.Message msg = ParseJson.parseMessage(line);

                handleMsgDetail(msg);
            } catch (Exception e) {
                LogUtil.logNative(mContext,LogUtil.getLogMsg(0, TAG + ".handleMsg().Exception." + LogUtil.getExceptionInfo(e)));
                if (Constants.DEBUG) {
                    e.printStackTrace();
                }
                cutFromServer();
            }

        }
    }

    /**
     * The message is delivered before the flag below is set, so if delivery throws, the flag stays
     * unchanged and handleMsg disconnects.
     */
    private void handleMsgDetail(com.evrovan.udp.push.packet.Message msg) {
        PushSDK.getInstantce(mContext).dealMessage(msg);
        //收到意料之外的消息时，修正push的状态
        PreferencesUtil.setIsConnected(mContext,true);
    }


    private void handleResult(byte[] data) {
        // Parses a server result. The numeric code is compared as a string with "200", and the op
        // string selects the branch in handleResultDetail. A null parse result is ignored; any
        // exception cuts the connection.
        if (data != null) {
            try {
                String line = new String(data, "UTF-8");
                LogUtil.logNative(mContext,LogUtil.getLogMsg(0, "handleResult_" + line));
                ServerPacket packet = ParseJson.parseServerBack(line);
                if(packet != null){
                    if (SUCCEED_CODE.equals("" + packet.getCode())) {
                        handleResultDetail(true, packet.getOp(), packet);
                    } else {
                        handleResultDetail(false, packet.getOp(), packet);
                    }
                }
            } catch (Exception e) {
                LogUtil.logNative(mContext,LogUtil.getLogMsg(0, TAG + ".handleResult().Exception." + LogUtil.getExceptionInfo(e)));
                if (Constants.DEBUG) {
                    e.printStackTrace();
                }
                cutFromServer();
            }
        }
    }

    /**
     * Login success: sets Logined, allows one more forced disconnect, stores the client id and
     * applies the heartbeat interval. Login failure: sets Connected and then branches on the code.
     * Bind results only react to success or to the device-id error.
     */
    private void handleResultDetail(boolean success, String result,
                                    ServerPacket packet) {
        LogUtil.log4Console("TAG", "result:" + result + " packet:" + packet.toString());
        if (success) {
            if ("login".equals(result)) {
                mProcess = Process.Logined;
                mConnHelperEnable = true;
                LogUtil.logNative(mContext,LogUtil.getLogMsg(1, TAG + ".handleResultDetail().loginsucceed!"));
                PreferencesUtil.setIsConnected(mContext,true);
                PushSDK.getInstantce(mContext).dealExpend(new Integer[]{1});
                mClientid = packet.getClientid();
                PreferencesUtil.setClientId(mContext,mClientid);
                String heartbeatTime = packet.getHeartbeat_time();
                // The interval must be all digits and greater than zero; "240" gives mHeartTimeGap
                // = 240,000 ms, and the alarm repeat is set to the same. An empty value matches
                // the pattern but is skipped by the isEmpty check, and any other text leaves the
                // gap unchanged.
                Pattern pattern = Pattern.compile("[0-9]*");
                if (pattern.matcher(heartbeatTime).matches()) {
                    if (!TextUtils.isEmpty(heartbeatTime) && Integer.parseInt(heartbeatTime) > 0) {
                        mHeartTimeGap = Integer.parseInt(heartbeatTime)*1000;
                        PushSDK.getInstantce(mContext).setAlarmRepeat(Integer.parseInt(heartbeatTime)*1000);
                    }
                }
                //登录成功后开始处理消息队列
                postToWorkerHandler(WORKER_THREAD_MSG_CHECK_MSG_LIST);

            } else if ("bind".equals(result)) {
                LogUtil.logNative(mContext,LogUtil.getLogMsg(1, TAG + ".handleResultDetail()_bindsucceed!"));
                // Handling of a successful bind is left to PushSDK, which receives the whole
                // result packet.
                PushSDK.getInstantce(mContext).dealBind(packet);

            } else if ("unbind".equals(result)) {
            }
        } else {
            if ("login".equals(result)) {
                // The socket is still up after a refused login, so the state falls back to
                // Connected; the branches below decide whether to disconnect.
                mProcess = Process.Connected;
                LogUtil.logNative(mContext,LogUtil.getLogMsg(0, TAG + ".handleResultDetail().loginfailed!"));

                if (packet == null) {
                    cutFromServer();
                } else {
                    LogUtil.logNative(mContext,LogUtil.getLogMsg(0, TAG + ".handleResultDetail()_loginfailed!-" + packet.toString()));
                    switch (packet.getCode()) {
                        // sleep_time is in minutes: "15" sets nextConnectTime to now + 900,000 ms,
                        // and startConnect won't dial before then. The connection is cut only when
                        // the value is numeric and positive; otherwise it stays in Connected
                        // without a new login attempt here.
                        case Constants.LOGIN_CODE_SLEEP:
                            Pattern pattern = Pattern.compile("[0-9]*");
                            String sleepTime = packet.getSleep_time();
                            if (pattern.matcher(sleepTime).matches()) {
                                long l_sleepTime = Long.parseLong(sleepTime);
                                if (l_sleepTime > 0){
                                    PreferencesUtil.setNextConnectTime(mContext, l_sleepTime*60*1000 + System.currentTimeMillis());
                                    cutFromServer();
                                }
                            }
                            break;
                        // Device-id error: a new UUID is made, all bind state is cleared, both
                        // queues are emptied and the connection is cut.
                        case Constants.CODE_IMEI_ERROR:
                            UUIDUtil.changeUUID(mContext);
                            PushSDKUtil.clearAllAppBindStatus(mContext);
                            synchronized (packetListLock) {
                                mMsgList.clear();
                            }
                            mLoginList.clear();
                            cutFromServer();
                            break;
                        // Any other refusal code disconnects.
                        default:
                            cutFromServer();
                            break;
                    }
                }
            } else if ("bind".equals(result)) {
                // A failed bind only forces the reset when the code is the device-id error; other
                // codes leave the connection and queues as they are.
                LogUtil.logNative(mContext,LogUtil.getLogMsg(0, TAG + ".handleResultDetail()_bindfailed!"));
                if (packet == null) {
                    cutFromServer();
                } else {
                    LogUtil.logNative(mContext,LogUtil.getLogMsg(0, TAG + ".handleResultDetail()_bindfailed!-" + packet.toString()));
                    if (packet.getCode() == Constants.CODE_IMEI_ERROR) {
                        UUIDUtil.changeUUID(mContext);
                        PushSDKUtil.clearAllAppBindStatus(mContext);
                        synchronized (packetListLock) {
                            mMsgList.clear();
                        }
                        mLoginList.clear();
                        cutFromServer();
                    }
                }
            } else if ("unbind".equals(result)) {
            }
        }
    }

    /**
     * get push server
     *
     */
    private void getPushServer() {
        // Asks the host-list endpoint for servers, sending the udid and conn-type "array". The
        // callback posts MSG_GET_SERVER with the HTTP code in arg1 and the body in obj.
        HttpTransaction transaction = new HttpTransaction(mContext,
                Constants.onServer(Constants.HTTP_PUSH_SERVER), 10,
                new HttpRequestCallback() {

                    public void onResponse(int responseCode, String responseBody) {
                        if(LogUtil.ENABLE_LOG) {
                            LogUtil.log4Console("Connection_Process", "Get Push Servers: " + responseBody);
                        }
                        Message.obtain(mHandler, MSG_GET_SERVER, responseCode, 0, responseBody).sendToTarget();
                    }
                });
        transaction.addHeader("user-agent",mUserAgent);
        transaction.addCommParams("udid", UUIDUtil.getUUID(mContext));
        transaction.addCommParams("conn-type", "array");
        transaction.execute();
    }

    private void sendCommonLogInfo(){
        // Uploads file_log.txt as the "upload" file part, with no callback. The next due time is
        // set one day ahead as soon as the request starts, whatever its outcome.
        File filog = new File(mContext.getFilesDir(), "file_log.txt");
        if(filog.exists()){
            OkHttpRequest request = new OkHttpRequest(HttpRequestConstants.HTTP_ASYNC, HttpRequestConstants.HTTP_POST, Constants.onServer(Constants.HTTP_COMMON_LOG), null);
            request.addParamsFile("upload", filog);
            request.execute();
            PreferencesUtil.setCommLogUploadTime(mContext,System.currentTimeMillis() + ONE_DAY);
        }
    }

    /**
     * send error log info
     *
     */
    private void sendErrorLogInfo() {

        // Builds the error report. The phone IMEI is sent as uid only when the UUID starts with
        // the prefix tested below; the udid, client id and stored upload-log lines are always
        // sent.
        LogInfo logInfo = new LogInfo();
        String uuid = UUIDUtil.getUUID(mContext);
        if (!TextUtils.isEmpty(uuid) && uuid.startsWith("SOGOU")) {
            logInfo.setUid(PhoneUtil.getPhoneIMEI(mContext));
            logInfo.setUdid(uuid);
        } else {
            logInfo.setUdid(uuid);
        }
        logInfo.setClientid(mClientid);
        logInfo.setList(LogUtil.readUploadLog(mContext));

        HttpTransaction transaction = new HttpTransaction(mContext,
                Constants.onServer(Constants.HTTP_ERROR_LOG), 11,
                new HttpRequestCallback() {

                    public void onResponse(int responseCode, String responseBody) {
                        Message.obtain(mHandler, MSG_SEND_ERROR_INFO, responseCode, 0, responseBody).sendToTarget();
                    }
                });
        transaction.addHeader("user-agent",mUserAgent);
        transaction.addCommParams("data", logInfo.toJson());
        // Traffic statistics are added, and the push app packages are added when non-empty,
        // wrapped in JSON with encryptVersion "1.0".
        transaction.addCommParams("netFlow", NetFlowManager.getInstance(mContext).getNetFlowJson().toString());
        String pushApps = PushSDKUtil.getAllPushAppPackagesInWorkerThread(mContext);
        if(!TextUtils.isEmpty(pushApps)) {
            JSONObject pushAppsJson = new JSONObject();
            try {
                pushAppsJson.put("encryptVersion", "1.0");
                pushAppsJson.put("data", pushApps);
            } catch (JSONException e) {
                if(Constants.DEBUG)
                    e.printStackTrace();;
            }
            transaction.addCommParams("pushApps", pushAppsJson.toString());
        }
        transaction.execute();
        // Due again one day after sending, whatever the response; the response handler does not
        // change this.
        PreferencesUtil.setErroLogUploadTime(mContext,System.currentTimeMillis() + ONE_DAY);
    }

    /**
     * 发送LBS采集的上报消息
     */
    private void sendLbsReportInfo() {
        // Sends the current LBS counters with the UUID, client id and app id.
        SharedPreferences lbsUploadSharedPreferences = PreferencesUtil.getPreferences(mContext, "push_service_setting");

        JSONObject json = new JSONObject();
        try {
            json.put("UUID", UUIDUtil.getUUID(mContext));
            json.put("clientId", mClientid);
            json.put("appId", CommonInfo.getInstance().getAppId());
            json.put("collect_data_sum", lbsUploadSharedPreferences.getInt("collect_data_sum", 0));
            json.put("collect_counter", lbsUploadSharedPreferences.getInt("collect_counter", 0));
            json.put("upload_data_sum", lbsUploadSharedPreferences.getInt("upload_data_sum", 0));
            json.put("upload_counter", lbsUploadSharedPreferences.getInt("upload_counter", 0));
            json.put("exceed_counter", lbsUploadSharedPreferences.getInt("exceed_counter", 0));
        } catch (JSONException e) {
            if(Constants.DEBUG)
                e.printStackTrace();;
        }

        OkHttpRequest request = new OkHttpRequest(HttpRequestConstants.HTTP_ASYNC, HttpRequestConstants.HTTP_POST, Constants.onServer(Constants.HTTP_REPORT_LBS_INFO), new HttpRequestCallback() {
            @Override
            public void onResponse(int responseCode, String responseBody) {
                Message.obtain(mHandler, MSG_SEND_LBS_INFO, responseCode, 0, responseBody).sendToTarget();
            }
        });
        HttpRequestContentParams params = request.getmContentParams();
        HttpRequestHeaderParams header = request.getmHeaderParams();
        header.addHeaderParams("user-agent", mUserAgent);
        params.addTextParams("data",json.toString());
        request.execute();
        // Retry time: 3 minutes (180,000 ms) ahead. A successful response replaces it with 5
        // minutes and clears the counters.
        lbsUploadSharedPreferences.edit().putLong("next_lbs_report_time",System.currentTimeMillis() + 1000*60*3).apply();
    }
    /**
     * 获取动态配置
     */
    private void getDynamicConfig(){


        // Pushed one hour ahead before sending, so a failed or slow request is retried after an
        // hour rather than on every startConnect; a successful response overwrites it with
        // request_cycle or one day.
        DynasticConfigPreferences.getInstance(mContext).writeRequestCycle(System.currentTimeMillis() + ONE_HOUR);

        JSONObject json = new JSONObject();

        try {
            json.put("udid", UUIDUtil.getUUID(mContext));//deviceUdid
        } catch (JSONException e) {
            if(Constants.DEBUG)
                e.printStackTrace();;
        }

        OkHttpRequest okHttpRequest = new OkHttpRequest(0, 10, Constants.onServer(Constants.HTTP_REQUEST_DYNAMIC_CONFIG_URL), new HttpRequestCallback() {
            @Override
            public void onResponse(int responseCode, String responseBody) {
                Message.obtain(mHandler, MSG_DYNAMIC_CONFIG, responseCode, 0, responseBody).sendToTarget();
            }
        });
        HttpRequestHeaderParams header = okHttpRequest.getmHeaderParams();
        HttpRequestContentParams params = okHttpRequest.getmContentParams();
        header.addHeaderParams("user-agent", mUserAgent);
        params.addTextParams("data", json.toString());
        okHttpRequest.execute();
    }

    /**
     * Times a TCP connect to every cached host and stores the results, sorted by
     * SortedServerPush's own ordering, as the wifi or mobile list.
     */
    class CalculateNetSpeedTask extends AsyncTask<Object, Object, Object>{

        /**
         * Chosen by directConnect from the network type at that moment; it selects which sorted
         * list the results replace.
         */
        private boolean mWifiFlag;
        
        public CalculateNetSpeedTask(boolean wifiFlag){
        	this.mWifiFlag = wifiFlag;
        }

        @Override
        protected Object doInBackground(Object... params) {
            ServerPush[] store = HostsPreferences.getInstances(mContext).readHosts();
            if(store != null && store.length != 0){
                SortedServerPush[] calculateStore = new SortedServerPush[store.length];
                for(int i = 0; i < store.length; i++){
                    String itemHost = store[i].getHost();
                    int itemPort = Integer.parseInt(store[i].getPort());
                    long startTime = 0;
                    long endTime;
                    // A new socket per host, closed in finally whether or not the connect
                    // succeeded; only the connect time matters.
                    Socket socket = new Socket();
                    try{
                        startTime = System.currentTimeMillis();
                        socket.connect(new InetSocketAddress(itemHost, itemPort), 10000);
                        endTime = System.currentTimeMillis();
                    }catch (Exception e){
                        // 连接失败时按超时时间计入响应时间
                        endTime = System.currentTimeMillis() + 10000;
                    }finally {
                        try {
                            socket.close();
                        } catch (IOException ignored) {
                        }
                    }
                    SortedServerPush push = new SortedServerPush();
                    push.setHost(store[i].getHost());
                    push.setPort(store[i].getPort());
                    push.setResponseTime(endTime - startTime);
                    LogUtil.logNative(mContext,"itemHost:" + push.getHost() + ",itemPort:" + push.getPort() + ",itemTime:" + push.getResponseTime());
                    calculateStore[i] = push;
                }
                Arrays.sort(calculateStore);
                HostsPreferences.getInstances(mContext).writeSortedHosts(mWifiFlag, calculateStore);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
        }

    }

    /**
     * Debug-only broadcast of a log string; it does nothing when Constants.DEBUG is false.
     */
    private void sendBro (String sb) {
        if (Constants.DEBUG) {
            Intent intent = new Intent("com.push.log");
            intent.putExtra("log", sb);
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Time of the last received frame, or 0 before any frame arrives.
     */
    public long getmLastHeartTime(){
    	return mLastHeartTime;
    }
}
