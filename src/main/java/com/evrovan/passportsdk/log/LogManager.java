/*
 * Collects four kinds of SDK logs into local stores, keeps each store under a size limit, and
 * uploads them in counted cycles. Every add method stores an entry and first calls checkLog, which
 * starts a cycle when none is running, deciding for each log type whether to send it, skip it, or
 * treat an empty store as already done. Three L slots (product, netflow, common) and two M slots
 * (exception, response) each add one to uploadCount when skipped, found empty, or answered through
 * onUploadSuccess or onUploadFail. At five the cycle ends, the stored listener is notified and the
 * uploading flag clears. Next upload times and the M buffer counter persist in UploadConfig
 * preferences.
 */
package com.evrovan.passportsdk.log;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.LoginManagerFactory;
import com.evrovan.passportsdk.PassportInternalConstant;
import com.evrovan.passportsdk.service.PassportUploadService;
import com.evrovan.passportsdk.util.CommonUtil;
import com.evrovan.passportsdk.util.LogUtil;
import com.evrovan.passportsdk.util.MobileUtil;
import com.evrovan.passportsdk.util.NetworkUtil;
import com.evrovan.passportsdk.util.SDKTimeUtil;

import org.json.JSONObject;

import unnamed.HttpRequest;
import unnamed.CommonLogStore;
import unnamed.ExceptionLogStore;
import unnamed.ResponseLogStore;
import unnamed.UploadListener;
import unnamed.ProductLogStore;
import unnamed.LogLevel;
import unnamed.LogAction;
import unnamed.UploadConfig;
import unnamed.NetFlowLogger;
import unnamed.PrefsUtil;

/* 日志管理者 配置文件参考 UploadConfig */
public class LogManager {
    private static final String TAG = LogManager.class.getSimpleName();
    /**
     * Milliseconds in a day (86,400,000), used by checkLog to spot next-upload times more than
     * seven days in the future.
     */
    public static final int ONE_DAY = 1000 * 60 * 60 * 24;
    /**
     * Single shared manager, created lazily by getInstance.
     */
    private static LogManager instance;
    private Context context;
    private ExceptionLogStore exceptionStore;
    private ProductLogStore productStore;
    private ResponseLogStore responseStore;
    private CommonLogStore commonStore;
    private boolean uploading; // 是否处于上传过程中 上传过程中不再走上传流程
    private int uploadCount; // 上传类型计数器,所有日志若在上传完成或上传不满足条件的情况下计数器加1,当计数器值大于某一值时说明全部日志上传完毕
    private IResponseUIListener uiListener; // 上传最后执行的回调

    /**
     * Builds one store per log type over the given context; only reached through getInstance.
     */
    private LogManager(Context context) {
        this.context = context;
        exceptionStore = new ExceptionLogStore(context);
        productStore = new ProductLogStore(context);
        responseStore = new ResponseLogStore(context);
        commonStore = new CommonLogStore(context);
    }

    /**
     * Synchronized so concurrent first calls create only one manager; the first caller's context
     * is kept and contexts passed later are ignored.
     */
    public synchronized static LogManager getInstance(Context context) {
        if (instance == null)
            instance = new LogManager(context);
        return instance;
    }

    // 保存exception log
    public void addException(String exceptionMessage, String exceptionDetail) {
        // The check runs before this entry is written, so the size trim it performs sees the store
        // without the new exception.
        checkLog(UploadType.EXCEPTION, null);
        // An empty or null message stores nothing, but the debug line at the end of the method is
        // still written.
        if (!TextUtils.isEmpty(exceptionMessage)) {
            try {
                JSONObject log = new JSONObject();
                log.put("exception_msg", exceptionMessage);
                log.put("exception_detail", exceptionDetail);
                String content = exceptionStore.store.read();
                // A null read means nothing is stored yet, so the first entry is appended without
                // any duplicate search.
                if (content == null) {
                    exceptionStore.append(log);
                } else {
                    String[] lines = content.split("\r\n");
                    if (lines != null && lines.length != 0) {
                        // 相同异常只累加次数并更新最后发生时间
                        boolean found = false;
                        for (int index = 0; index < lines.length; index++) {
                            // A stored line counts as the same exception when it contains both the
                            // message and the detail text anywhere in it; only the first such line
                            // is updated.
                            if (lines[index].contains(exceptionMessage) && lines[index].contains(exceptionDetail)) {
                                JSONObject existing = new JSONObject(lines[index]);
                                // The count is kept as a string and bumped through
                                // ExceptionLogStore.increaseTimes, and last_time moves to the
                                // current time.
                                existing.put("times", ExceptionLogStore.increaseTimes(existing.getString("times")));
                                existing.put("last_time", SDKTimeUtil.getCurrentTime());
                                lines[index] = existing.toString();
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            exceptionStore.append(log);
                        } else {
                            StringBuilder sb = new StringBuilder();
                            for (int index = 0; index < lines.length; index++) {
                                sb.append(lines[index]);
                                sb.append("\r\n");
                            }
                            String data = sb.toString();
                            // Joining with CRLF leaves a trailing separator, which is cut off; for
                            // lines "a" and "b" the text "a\r\nb\r\n" becomes "a\r\nb" and
                            // replaces the whole store.
                            exceptionStore.write(data.substring(0, data.length() - 2));
                        }
                    } else {
                        exceptionStore.append(log);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Every call also writes a DEBUG line to the common store, including calls whose message
        // was empty.
        commonStore.logger(LogLevel.Level.DEBUG, LogAction.Action.EXCEPTION).log(exceptionMessage, exceptionDetail);
    }

    // 保存product log
    public void addProduct(String page, String detail) {
        long start = System.currentTimeMillis();
        if (PassportInternalConstant.DEBUG) {
            Log.v("TAG", "page:" + page + "   detail:" + detail);
        }
        // As with exceptions, the upload check and trim happen before the new product entry is
        // appended.
        checkLog(UploadType.PRODUCT, null);
        if (!TextUtils.isEmpty(page)) {
            try {
                JSONObject log = new JSONObject();
                log.put("page", page);
                log.put("event_id", detail);
                // client_id is attached only when a user entity has been set on
                // LoginManagerFactory.
                if (LoginManagerFactory.userEntity != null) {
                    log.put("client_id", LoginManagerFactory.userEntity.getClientId());
                }
                productStore.store.append(log);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        commonStore.logger(LogLevel.Level.INFO, LogAction.Action.PRODUCT).log(page, detail);
        long end = System.currentTimeMillis();
    }

    // 保存interface log
    public void addResponse(String responseTime, String startTime, String uri, String httpCode, String passportCode) {
        if (PassportInternalConstant.DEBUG) {
            Log.d("TAG", "serverInterface:" + uri + "   time:" + responseTime);
        }
        // Runs the check with the RESPONSE type, so this call trims the response store if it is
        // over its limit.
        checkLog(UploadType.RESPONSE, null);
        if (!TextUtils.isEmpty(uri)) {
            try {
                JSONObject log = new JSONObject();
                log.put("uri", uri);
                log.put("response_time", responseTime);
                log.put("http_code", httpCode);
                log.put("passport_code", passportCode);
                log.put("start_time", startTime);
                if (LoginManagerFactory.userEntity != null) {
                    log.put("client_id", LoginManagerFactory.userEntity.getClientId());
                }
                // An empty uri stores no JSON entry, but the common-store mirror line below is
                // still written.
                responseStore.store.append(log);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        commonStore.logger(LogLevel.Level.DEBUG, LogAction.Action.RESPONSE).log(uri, responseTime);
    }

    // 保存common log
    public void addCommon(String functionKey, String value) {
        if (PassportInternalConstant.DEBUG)
            Log.v("TAG", "key:" + functionKey + "   value:" + value);

        // Common entries have no separate JSON store; the logger call below is what records them.
        checkLog(UploadType.COMMON, null);
        commonStore.logger(LogLevel.Level.INFO, LogAction.Action.COMMON).log(functionKey, value);
    }


    /**
     * The getters return the raw store text unchanged; it is null when nothing is stored, as
     * addException relies on.
     */
    public String getCommon() {
        return commonStore.store.read();
    }

    public String getException() {
        return exceptionStore.store.read();

    }

    public String getResponse() {
        return responseStore.store.read();

    }

    public String getProduct() {
        return productStore.store.read();

    }

    /**
     * 检测日志 包括M L两种
     */
    public void checkLog(int type, IResponseUIListener uiListener) {
        try {
            // A non-null listener replaces the current one, even while a cycle is running. Only the
            // listener present when the cycle finishes is notified.
            if (uiListener != null)
                this.uiListener = uiListener;
            // 优先保证上传过程唯一性 避免重复上传 pp_uploadConfig 状态保存问题
            if (!uploading) {
                // Set before any request is built, so calls arriving while requests are pending
                // skip the upload part and only trim and reschedule.
                uploading = true;


                long currentTime = System.currentTimeMillis();
                //**********************
                // 1.检测L日志
                long nextLTime = Long.parseLong(PrefsUtil.getString(UploadConfig.getInstance(context).prefs, "pp_uploadConfig", "nextTime_l", "0"));
                long nextMTime = Long.parseLong(PrefsUtil.getString(UploadConfig.getInstance(context).prefs, "pp_uploadConfig", "nextTime_m", "0"));
                //如果上传L日志标志时间>下次上传时间。机器时间可能被调整过，重置时间基准。
                if (currentTime + 7 * ONE_DAY < nextLTime) {
                    UploadConfig.getInstance(context).setNextTimeL("" + currentTime);
                    nextLTime = currentTime;
                }
                if (currentTime + 7 * ONE_DAY < nextMTime) {
                    UploadConfig.getInstance(context).setNextTimeM("" + currentTime);
                    nextMTime = currentTime;
                }
                // L日志上传
                if (currentTime > nextLTime && NetworkUtil.isWifi(context)) {

                    // 1.products log (L)
                    // 是否允许上传product日志
                    boolean isProducts = PrefsUtil.getBoolean(UploadConfig.getInstance(context).prefs, "pp_uploadConfig", "product_enable", false);
                    if (isProducts) {
                        String log = productStore.store.read();
                        if (!TextUtils.isEmpty(log)) {
                            commonStore.logger(LogLevel.Level.INFO, LogAction.Action.COMMON).log(TAG, "uploadLogL().product");
                            buildUploadRequest(UploadType.PRODUCT, log).execute();
                            // After sending, the next L time is pushed two minutes out; a success
                            // reply replaces it with now plus the L interval, while a failure
                            // leaves it, so the still-stored data is retried about two minutes
                            // later.
                            nextLTime = System.currentTimeMillis() + 2 * 60 * 1000L;
                            UploadConfig.getInstance(context).setNextTimeL("" + nextLTime);
                        } else {
                            // An empty store is handled as a finished upload: the next L time
                            // advances by the L interval and the slot is counted.
                            handleUploadSuccess(UploadType.PRODUCT, null);
                        }
                    } else {
                        commonStore.logger(LogLevel.Level.INFO, LogAction.Action.COMMON).log(TAG, "uploadLogL().unUploadProduct");
                        // A disabled type still counts toward the five slots, otherwise the cycle
                        // could never finish.
                        uploadCount++;
                    }

                    // 2.netflow log (L)
                    boolean isNetFlow = PrefsUtil.getBoolean(UploadConfig.getInstance(context).prefs, "pp_uploadConfig", "netflow_enable", false);
                    if (isNetFlow) {
                        // The netflow payload is a snapshot from NetFlowLogger; a netflow success
                        // only moves the next L time and clears no store.
                        String log = NetFlowLogger.getInstance(context).getNetFlow().toString();
                        if (!TextUtils.isEmpty(log)) {
                            commonStore.logger(LogLevel.Level.INFO, LogAction.Action.COMMON).log(TAG, "uploadLogL().netFlow");
                            buildUploadRequest(UploadType.NETFLOW, log).execute();
                            nextLTime = System.currentTimeMillis() + 2 * 60 * 1000L;
                            UploadConfig.getInstance(context).setNextTimeL("" + nextLTime);
                        } else {
                            handleUploadSuccess(UploadType.NETFLOW, null);
                        }
                    } else {
                        commonStore.logger(LogLevel.Level.INFO, LogAction.Action.COMMON).log(TAG, "uploadLogL().unUploadNetFlow");
                        uploadCount++;
                    }

                    // 3.common log (L)
                    boolean isCommonLog = PrefsUtil.getBoolean(UploadConfig.getInstance(context).prefs, "pp_uploadConfig", "commlog_enable", false);
                    if (isCommonLog) {
                        String log = commonStore.store.read();
                        if (!TextUtils.isEmpty(log)) {
                            commonStore.logger(LogLevel.Level.INFO, LogAction.Action.COMMON).log(TAG, "uploadLogL().commonLog");
                            buildUploadRequest(UploadType.COMMON, log).execute();
                            nextLTime = System.currentTimeMillis() + 2 * 60 * 1000L;
                            UploadConfig.getInstance(context).setNextTimeL("" + nextLTime);
                        } else {
                            handleUploadSuccess(UploadType.COMMON, null);
                        }
                        // The common-log flag is cleared after each attempt, so the common log is
                        // sent at most once per time the config turns it on.
                        UploadConfig.getInstance(context).setCommonLogEnable(false);
                    } else {
                        commonStore.logger(LogLevel.Level.INFO, LogAction.Action.COMMON).log(TAG, "uploadLogL().unUploadCommonLog");
                        uploadCount++;
                    }
                } else {
                    commonStore.logger(LogLevel.Level.INFO, LogAction.Action.COMMON).log(TAG, "checkLogUpload().unUploadLogL");
                    // When L logs are not due or there is no Wi-Fi, all three L slots are counted
                    // at once.
                    uploadCount += 3;
                }

                //*******************
                // 2.检测M日志
                int bufferTimes_m = Integer.parseInt(PrefsUtil.getString(UploadConfig.getInstance(context).prefs, "pp_uploadConfig", "bufferTimes_m", "0"));
                // Before the next M time both M slots are counted as done.
                if (currentTime < nextMTime) {
                    uploadCount += 2;
                    commonStore.logger(LogLevel.Level.INFO, LogAction.Action.COMMON).log(TAG, "checkLogUpload().unUploadLogM");
                } else if (!TextUtils.isEmpty(NetworkUtil.getNetType(context)) && NetworkUtil.isWifi(context)) {
                    uploadMediumLogs();
                } else if (!TextUtils.isEmpty(NetworkUtil.getNetType(context)) && bufferTimes_m >= 3) {
                    uploadMediumLogs();
                } else {
                    commonStore.logger(LogLevel.Level.INFO, LogAction.Action.COMMON).log(TAG, "checkLogUpload().unUploadLogM");
                    UploadConfig.getInstance(context).setBufferTimesM("" + (bufferTimes_m + 1)); // 缓冲次数+1
                    uploadCount += 2;
                }
                // Completes the cycle here when all five slots were counted without sending;
                // otherwise the pending request callbacks complete it later.
                finishUploadIfDone();
            }

            // 3.检测日志长度 超过长度则截取后1/2部分日志缓存起来, 日志长度上限为1M/500K
            switch (type) {
                case UploadType.COMMON:
                    String commonLog = truncateLog(type, commonStore.store.read());
                    // A null result means the log was empty or within its limit, so the store is
                    // left as is.
                    if (commonLog != null)
                        commonStore.write(commonLog);
                    break;
                case UploadType.EXCEPTION:
                    String exceptionLog = truncateLog(type, exceptionStore.store.read());
                    if (exceptionLog != null)
                        exceptionStore.write(exceptionLog);
                    break;
                case UploadType.PRODUCT:
                    String productLog = truncateLog(type, productStore.store.read());
                    if (productLog != null)
                        productStore.write(productLog);
                    break;
                case UploadType.RESPONSE:
                    String responseLog = truncateLog(type, responseStore.store.read());
                    if (responseLog != null)
                        responseStore.write(responseLog);
                    break;
            }

            Intent i = new Intent(LogManager.class.getSimpleName());
            i.setClass(context, PassportUploadService.class);
            // Request code 1 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for this
            // service, and setting an alarm with it replaces the earlier alarm, so the next check
            // runs two hours after the latest checkLog.
            PendingIntent pintent = PendingIntent.getService(context, 1, i, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            long time = System.currentTimeMillis() + 2 * 60 * 60 * 1000;

            // An RTC alarm does not wake the device; it fires at the next wake after the time
            // passes.
            alarm.set(AlarmManager.RTC, time, pintent); // 下次检测(默认2小时)
        } catch (Exception e) {
            // Any failure, including an unparsable stored number, is printed and swallowed; steps
            // after the failing one, including the alarm, are not reached.
            e.printStackTrace();
        }
    }

    /**
     * Returns the trimmed text to store, or null when the log should be left untouched.
     */
    private String truncateLog(int type, String log) throws Exception {
        String result = null;

        if (TextUtils.isEmpty(log)) {
            result = null;
        } else {

            int maxLenght = 500 * 1000;
            switch (type) {
                case UploadType.COMMON:
                    maxLenght = 1000 * 1000;
                    break;
                case UploadType.EXCEPTION:
                case UploadType.PRODUCT:
                case UploadType.RESPONSE:
                    maxLenght = 500 * 1000;
                    break;
                default:
                    // Only the four stored types are passed in by checkLog, so this zero limit is
                    // not reached from there.
                    maxLenght = 0;
                    break;
            }

            // The limit is measured in UTF-8 bytes rather than characters, so text with multi-byte
            // characters reaches it sooner.
            if (log.getBytes("UTF-8").length > maxLenght) {
                StringBuilder sb = new StringBuilder();
                String[] arr = log.split("\r\n");
                if (arr == null) {
                    result = null;
                } else {
                    // Keeps the newer second half of the lines: with 7 lines the loop starts at
                    // index 3 (7 / 2) and keeps 4 lines.
                    for (int i = arr.length / 2; i < arr.length; i++) {
                        sb.append(arr[i] + "\r\n");
                    }
                    String data = sb.toString();
                    // Removes the CRLF appended after the last kept line, matching the format
                    // addException writes.
                    result = data.substring(0, data.length() - 2);
                }
            } else {
                result = null;
            }
        }

        return result;
    }

    /**
     * M日志上传
     */
    private void uploadMediumLogs() {
        // 4.exception log (M)
        boolean isException = PrefsUtil.getBoolean(UploadConfig.getInstance(context).prefs, "pp_uploadConfig", "exception_enable", false);
        // The M types follow the L pattern: send and push the next M time two minutes out, count
        // an empty store as success, or count a disabled type as done.
        if (isException) {
            String log = exceptionStore.store.read();
            if (!TextUtils.isEmpty(log)) {
                commonStore.logger(LogLevel.Level.INFO, LogAction.Action.COMMON).log(TAG, "uploadLogM().exception");

                buildUploadRequest(UploadType.EXCEPTION, log).execute();
                long nextMTime = System.currentTimeMillis() + 2 * 60 * 1000L;
                UploadConfig.getInstance(context).setNextTimeM("" + nextMTime);
            } else {
                handleUploadSuccess(UploadType.EXCEPTION, null);
            }
        } else {
            commonStore.logger(LogLevel.Level.INFO, LogAction.Action.COMMON).log(TAG, "uploadLogM().unUploadException");
            uploadCount++;
        }

        // 5.interface log  (M)
        boolean isResponse = PrefsUtil.getBoolean(UploadConfig.getInstance(context).prefs, "pp_uploadConfig", "response_enable", false);
        if (isResponse) {
            String log = responseStore.store.read();
            if (!TextUtils.isEmpty(log)) {
                commonStore.logger(LogLevel.Level.INFO, LogAction.Action.COMMON).log(TAG, "uploadLogM().response");

                buildUploadRequest(UploadType.RESPONSE, log).execute();
                long nextMTime = System.currentTimeMillis() + 2 * 60 * 1000L;
                UploadConfig.getInstance(context).setNextTimeM("" + nextMTime);
            } else {
                handleUploadSuccess(UploadType.RESPONSE, null);
            }
        } else {
            commonStore.logger(LogLevel.Level.INFO, LogAction.Action.COMMON).log(TAG, "uploadLogM().unUploadResponse");
            uploadCount++;
        }
    }

    /**
     * 完成上传
     */
    private void finishUploadIfDone() {
        // Five is three L slots plus two M slots; the listener is called once and dropped, so a
        // later cycle notifies only a newly supplied one.
        if (uploadCount >= 5) {
            if (uiListener != null) {
                uiListener.onSuccess(null); // 回调
                uiListener = null;
            }
            uploading = false; // 结束上传过程
            uploadCount = 0; // 重置
        }
    }

    /**
     * 构建上传请求
     */
    private HttpRequest buildUploadRequest(int type, String content) {
        // Every type posts to the same report URL; the type parameter names the log kind on the
        // server side.
        HttpRequest httpRequest = null;
        switch (type) {
            case UploadType.PRODUCT:
                httpRequest = new HttpRequest(context, PassportInternalConstant.PASSPORT_URL_REPORT, 11, 0, createUploadListener(type));
                httpRequest.addParam("type", "product");
                // Stored logs go through LogUtil.parseLog before sending, while netflow content
                // below is sent as the string it was read as.
                httpRequest.addParam("data", LogUtil.parseLog(content).toString());
                break;
            case UploadType.EXCEPTION:
                httpRequest = new HttpRequest(context, PassportInternalConstant.PASSPORT_URL_REPORT, 11, 0, createUploadListener(type));
                httpRequest.addParam("type", "exception");
                httpRequest.addParam("data", LogUtil.parseLog(content).toString());
                break;
            case UploadType.RESPONSE:
                httpRequest = new HttpRequest(context, PassportInternalConstant.PASSPORT_URL_REPORT, 11, 0, createUploadListener(type));
                httpRequest.addParam("type", "interface");
                httpRequest.addParam("data", LogUtil.parseLog(content).toString());
                break;
            // Common log is reported under the debuglog type name.
            case UploadType.COMMON: // common log 以 debuglog 类型上传
                httpRequest = new HttpRequest(context, PassportInternalConstant.PASSPORT_URL_REPORT, 11, 0, createUploadListener(type));
                httpRequest.addParam("type", "debuglog");
                httpRequest.addParam("data", LogUtil.parseLog(content).toString());
                break;
            case UploadType.NETFLOW:
                httpRequest = new HttpRequest(context, PassportInternalConstant.PASSPORT_URL_REPORT, 11, 0, createUploadListener(type));
                httpRequest.addParam("type", "netflow");
                httpRequest.addParam("data", content);
                break;
        }

        // ct and code share one timestamp, so code is the MD5 of the instance id, the client id
        // string, the client secret string and ct concatenated.
        long currentTime = System.currentTimeMillis();
        httpRequest.addParam("ct", "" + currentTime);
        httpRequest.addParam("client_id", "YOUR_CLIENT_ID");
        httpRequest.addParam("code", CommonUtil.String2MD5(MobileUtil.getInstanceId(context) + "YOUR_CLIENT_ID" + "YOUR_CLIENT_SECRET" + currentTime));
        httpRequest.security = true;
        return httpRequest;
    }

    /**
     * 创建网络请求后的回调函数
     */
    private IResponseUIListener createUploadListener(int log_type) {
        // Each request gets its own listener bound to this manager and the log type, so its reply
        // can be booked to the right slot.
        return new UploadListener(this, log_type);
    }

    /**
     * 处理上传成功后续逻辑
     */
    private void handleUploadSuccess(int log_type, JSONObject result) {
        // On success L types move the next L time to now plus the L interval; M types move the
        // next M time by the M interval and reset the buffer count.
        long nextTime = 0;
        switch (log_type) {
            case UploadType.COMMON:
                // Intervals are stored as millisecond strings; an L interval of "3600000" makes L
                // logs due again one hour later.
                nextTime = System.currentTimeMillis()
                        + Long.parseLong(UploadConfig.getInstance(context).getIntervalL());
                UploadConfig.getInstance(context).setNextTimeL("" + nextTime);

                // After a successful send the whole store is cleared, not just the part that was
                // sent.
                commonStore.write("");

                break;
            case UploadType.EXCEPTION:
                nextTime = System.currentTimeMillis()
                        + Long.parseLong(UploadConfig.getInstance(context).getIntervalM());
                UploadConfig.getInstance(context).setNextTimeM("" + nextTime);
                UploadConfig.getInstance(context).setBufferTimesM("0");

                exceptionStore.write("");

                break;
            case UploadType.PRODUCT:
                nextTime = System.currentTimeMillis()
                        + Long.parseLong(UploadConfig.getInstance(context).getIntervalL());
                UploadConfig.getInstance(context).setNextTimeL("" + nextTime);

                productStore.write("");

                break;
            case UploadType.RESPONSE:
                nextTime = System.currentTimeMillis()
                        + Long.parseLong(UploadConfig.getInstance(context).getIntervalM());
                UploadConfig.getInstance(context).setNextTimeM("" + nextTime);
                UploadConfig.getInstance(context).setBufferTimesM("0");

                responseStore.write("");


                break;
            // Netflow moves only the next L time; its data lives in NetFlowLogger and is not
            // cleared here.
            case UploadType.NETFLOW:
                nextTime = System.currentTimeMillis()
                        + Long.parseLong(UploadConfig.getInstance(context).getIntervalL());
                UploadConfig.getInstance(context).setNextTimeL("" + nextTime);

                break;
        }
        // The slot is counted after the next-time bookkeeping, so a cycle finished here sees the
        // updated times.
        uploadCount++;
        finishUploadIfDone();

        // result is null when called for an empty store, so only real server replies are logged.
        if (result != null) {
            commonStore.logger(LogLevel.Level.INFO, LogAction.Action.COMMON).log(TAG, "upload-succ,result:" + result.toString());
        }
    }

    /**
     * Int constants naming the five log types that checkLog, buildUploadRequest and
     * handleUploadSuccess switch on.
     */
    public static final class UploadType {
        public static final int EXCEPTION = 1;
        public static final int PRODUCT = 2;
        public static final int RESPONSE = 3;
        public static final int COMMON = 4;
        public static final int NETFLOW = 5;

        private static final int[] VALUES = new int[]{EXCEPTION, PRODUCT, RESPONSE, COMMON, NETFLOW};

        /**
         * Returns a copy of the array, so callers cannot change the shared list.
         */
        public static int[] values() {
            return VALUES.clone();
        }

        protected UploadType() {
        }
    }

    /**
     * 上传失败
     */
    public static void onUploadFail(LogManager logManager, int failCode, String failMessage) {
        // A failure counts the slot as complete but keeps the stored data and the two-minute next
        // time set at sending, so the same data is retried.
        logManager.uploadCount++;
        logManager.finishUploadIfDone();

        // logstore:info
        logManager.commonStore.logger(LogLevel.Level.INFO, LogAction.Action.COMMON).log(TAG, "upload-fail:code:" + failCode + "  msg:" + failMessage);
    }

    /**
     * 上传成功
     */
    public static void onUploadSuccess(LogManager logManager, int log_type, JSONObject result) {
        // Delegates to the same success handling used for empty stores, passing the server reply
        // for logging.
        logManager.handleUploadSuccess(log_type, result);
    }
}
