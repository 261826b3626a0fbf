/*
 * Holds the shared names the app-side plugin and the push service process use to talk: intent
 * extra keys, broadcast action strings, method names, module command keys and server URLs. The
 * URLs are built by joining two base addresses with paths. At run time, onServer can replace the
 * scheme and host of any such URL with one taken from a system property. The nested ICtrCommand
 * interfaces group command and model keys by module. DEBUG is the only field that can change at
 * run time; every other field is final.
 */
package com.evrovan.udp.push.common;

/**
 * 常量类，保存插件与服务进程之间公用的常量
 */
public class Constants {

    /**
     * 绑定相关的参数：clientid、包名、appId、appKey、渠道号、版本号
     */
    public static final String EXTRA_CLIENT_ID = "clientid";
    public static final String EXTRA_PACKAGE = "package";
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_APP_KEY = "app_key";
    /**
     * Same string as Constants4Inner.META_CHANNEL, so the manifest key and this extra key share
     * one name.
     */
    public static final String EXTRA_CHANNEL = "sg_push_channel";
    public static final String EXTRA_APP_VERSION = "app_version";
    public static final String EXTRA_SDK_VERSION_RECORD = "record_sdk_version";
    public static final String EXTRA_SDK_VERSION = "sdk_version";

    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_TEXT = "text";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_CLEARABLE = "clearable";
    public static final String EXTRA_PAYLOAD = "payload";

    public static final String EXTRA_ISDIRECT = "direct_connect";

    public static final String EXTRA_MESSAGE_KEY = "message_key";
    public static final String EXTRA_MESSAGE_SEND_TIMES = "send_times";
    public static final String EXTRA_MESSAGE_ID = "message_id";

    public static final String EXTRA_WITH_INITIALIZE = "with_initialize";

    public static final String EXTRA_PUSH_SERVICE_CLASS_NAME = "push_service_name";
    public static final String EXTRA_PUSH_SERVICE_PACKAGE = "push_service_package";

    // 应用程序对外广播流程
    /**
     * 推送连接状态
     */
    public static final String ACTION_PUSH_STATE_CONN = "com.evrovan.pushservice.action.pushstate.conn";
    public static final String ACTION_PUSH_STATE_UNCONN = "com.evrovan.pushservice.action.pushstate.unconn";

    /**
     * 收到指令: 绑定结果
     */
    public static final String ACTION_BIND_RECEIVE = "com.evrovan.pushservice.action.bind.RECEIVE";

    /**
     * 收到指令: 命令消息
     */
    public static final String ACTION_COMMAND = "com.evrovan.pushservice.action.COMMAND";

    /**
     * 收到消息
     */
    public static final String ACTION_MESSAGE_RECEIVE = "com.evrovan.pushservice.action.message.RECEIVE";

    /**
     * 消息被点击
     */
    public static final String ACTION_MESSAGE_CLICK = "com.evrovan.pushservice.action.message.CLICK";

    /**
     * 通知被点击
     */
    public static final String ACTION_NOTIFICATION_CLICK = "com.evrovan.pushservice.action.notification.CLICK";

    /**
     * 通知点击返回
     */
    public static final String ACTION_NOTIFICATION_CLICK_ACK = "com.evrovan.pushservice.action.notification.CLICK_ACK";

    /**
     * 通知显示
     */
    public static final String ACTION_NOTIFICATION_SHOW = "com.evrovan.pushservice.action.notification.SHOW";

    /**
     * 通知显示返回
     */
    public static final String ACTION_NOTIFICATION_SHOW_ACK = "com.evrovan.pushservice.action.notification.SHOW_ACK";

    /**
     * 透传消息点击
     */
    public static final String ACTION_PAYLOAD_CLICK = "com.evrovan.pushservice.action.payload.CLICK";

    /**
     * 透传消息点击返回
     */
    public static final String ACTION_PAYLOAD_CLICK_ACK = "com.evrovan.pushservice.action.payload.CLICK_ACK";

    /**
     * 重新启动服务
     */
    public static final String ACTION_RESTART_PUSH = "com.evrovan.pushservice.action.RESTART_PUSH";

    /**
     * 其他method
     */
    public static final String ACTION_METHOD = "com.evrovan.pushservice.action.METHOD";

    /**
     * method---网络连接变化
     */
    public static final String METHOD_CONNECTIVITY_CHANGE = "connectivity_change";

    /**
     * method---服务开启 ---插件使用
     */
    public static final String METHOD_START_PUSH = "start_push";

    /**
     * method---配置信息更新 ---插件使用
     */
    public static final String METHOD_ACTIVITY = "activity";

    /**
     * method---服务暂停 ---插件使用
     */
    public static final String METHOD_STOP_PUSH = "stop_push";

    /**
     * method---应用进程唤醒 ---插件使用
     */
    public static final String METHOD_IN_ACTIVITY = "in_activity";

    /**
     * method---DeviceInfo信息发送 ---插件使用
     */
    public static final String METHOD_SEND_MSG_TO_SERVER = "send_msg_to_server";

    /**
     * method---全局绑定
     */
    public static final String METHOD_BIND_PUSH = "bind_push";

    /**
     * method---全局取消绑定 ---插件使用
     */
    public static final String METHOD_UNBIND_PUSH = "unbind_push";

    /**
     * method---暂存
     */
    public static final String METHOD_TEMP = "temp";

    /**
     * SDK版本区分
     */
    public static final float BINDER_START_VERSION = 4.2f;
    /**
     * Both thresholds are floats, as is CommonInfo.getPushSDKVersion. A manifest value of 4.2
     * parsed as a float equals BINDER_START_VERSION exactly, because the same decimal always
     * rounds to the same float.
     */
    public static final float PUBLIC_PREF_END_VERSION = 4.1f;

    /**
     * 插件控制命令的key、value
     */
    public static final String EXTRA_COMMAND = "command";
    /**
     * These are values for EXTRA_COMMAND, which has the same string "command" as
     * ICtrCommand.COMMAND.
     */
    public static final String COMMAND_LBS_START = "lbs_start";
    public static final String COMMAND_LBS_STOP = "lbs_stop";

    public static final String EXTRA_METHOD = "method";

    public static final String EXTRA_MSG = "msg";

    public static final int EXPEND_STATE_CONN = 1;
    public static final int EXPEND_STATE_UNCONN = 0;

    /**
     * 服务器地址
     */
    private static final String HTTP_PULL = "http://pull.push.example/";// 拉屏
    private static final String HTTP_BASIC = "http://config.push.example/";// 配置
    private static final String HTTP_DEV = "http://10.11.206.68:8090/";
    private static final String HTTP_TEST_BASIC = "http://203.0.113.131/";// 测试服务器

    /**
     * Every derived URL is a compile-time constant built by plain concatenation. Each base ends in
     * '/', so the paths added to it start without one. Java inlines such constants, so a change to
     * a base reaches other classes only after they are recompiled.
     */
    private static final String HTTP_LABEL_URL = HTTP_BASIC + "internal/tag/custom/";
    public static final String HTTP_REQUEST_ADD_LABEL_URL = HTTP_LABEL_URL + "add";// 添加标签
    public static final String HTTP_REQUEST_CLEAR_LABEL_URL = HTTP_LABEL_URL + "clear";// 清空标签
    public static final String HTTP_REQUEST_REMOVE_LABEL_URL = HTTP_LABEL_URL + "remove";// 移除指定标签
    public static final String HTTP_REQUEST_LIST_APP_LABEL_URL = HTTP_LABEL_URL + "list";// 查询某App用户已经定义的标签
    public static final String HTTP_REQUEST_LIST_USER_LABEL_URL = HTTP_LABEL_URL + "get";// 查询某用户定义的所有标签
    /**
     * Uses the pull base, unlike the label URLs above, which use the config base.
     */
    public static final String HTTP_REQUEST_PIC_URL = HTTP_PULL + "pull/img/real-url"; // 获取图片地址的url

    /**
     * Config and server-setting requests go to HTTP_BASIC, while the report and log endpoints that
     * follow go to HTTP_PULL.
     */
    public static final String HTTP_REQUEST_DYNAMIC_CONFIG_URL = HTTP_BASIC + "config/sdk";// 服务器下发设置
    public static final String HTTP_PUSH_SERVER = HTTP_BASIC + "config/pushserver.do";// 推送服务器相关信息
    public static final String HTTP_REQUEST_NET_DETECTION_URL = HTTP_PULL + "report/network";// 上报网络探测信息
    public static final String HTTP_REPORT_LOG = HTTP_PULL + "report/device_info"; // 日志收集
    public static final String HTTP_REPORT_LBS_INFO = HTTP_PULL + "report/consumption"; // lbs上传
    public static final String HTTP_COMMON_LOG = HTTP_PULL + "report/push_operation.do"; //上报普通日志
    public static final String HTTP_ERROR_LOG = HTTP_PULL + "report/log.do"; //上报错误日志

    public static final int CODE_IMEI_ERROR = 1018;// 设备号错误码

    /**
     * The url on the host that the setting valdatra.server names (the replacement server), when it
     * is set; else the url itself.
     */
    public static String onServer(String url) {
        // The property is read on every call, so setting it affects later calls only; when it is
        // absent, the url is returned unchanged.
        String host = System.getProperty("valdatra.server");
        if (host == null) {
            return url;
        }
        return host + url.substring(url.indexOf('/', url.indexOf("//") + 2));
    }

    /**
     * 控制命令参数
     */
    public interface ICtrCommand {

        /**
         * 控制命令参数 COMMAND：core模块-命令名
         */
        public static final String COMMAND = "command";
        /**
         * 注册的SDK方
         */
        public static final String MODEL = "model";
        /**
         * PAYLOD_APPID：透传消息发送方的appid MSG_APPID：通知消息发送方的appid
         * HTTP：http通道 TCP: tcp长连接通道
         */
        public static final String PAYLOD_APPID = "appid";
        /**
         * MSG_APPID is a value rather than a key: the string "1", the same as
         * Constants4Inner.APPID_PUSHSERVICE. PAYLOD_APPID is the key "appid".
         */
        public static final String MSG_APPID = "1";
        public static final String HTTP = "http";
        public static final String TCP = "tcp";

        public static final String TASKID = "taskId";

        /**
         * core模块提供能力
         */
        public interface CORE {
            /**
             * Each module interface pairs a MODE_VALUE for the model key with its own command
             * strings; the CORE commands come in start and stop pairs.
             */
            public static final String MODE_VALUE = "push_core";
            // 网络探测
            public static final String COMMAND_NET_DETECTION_START = "net_detect";
            /**
             * 激活服务启动关闭
             */
            public static final String COMMAND_ACTIVE_START = "active_start";
            public static final String COMMAND_ACTIVE_STOP = "active_stop";
            /**
             * 日志收集服务启动关闭
             */
            public static final String COMMAND_COMMLOG_START = "commlog_start";
            public static final String COMMAND_COMMLOG_STOP = "commlog_stop";
            public static final String COMMAND_ERROLOG_START = "errolog_start";
            public static final String COMMAND_ERROLOG_STOP = "errolog_stop";
            /**
             * 消息报告服务启动关闭
             */
            public static final String COMMAND_REPORT_START = "report_start";
            public static final String COMMAND_REPORT_STOP = "report_stop";
        }

        /**
         * Lbs模块提供能力
         */
        public interface Lbs {
            public static final String MODE_VALUE = "collect_map_lbs";

            public static final String COMMAND_START = "start";
            public static final String COMMAND_STOP = "stop";

            public static final String SDK_STATE = "map_sdk_state";

            // 数据每5分钟上传一次
            public static final long REPORT_INTERVAL = 5 * 60 * 1000;
            // 上报失败，3分钟后再试
            public static final long TRY_REPORT_INTERVAL = 3 * 60 * 1000;

            // 上限数据量
            public static final int MAX_UPLOAD_BYTE_BY_3G = 200;
        }

    }

    public static final int LOGIN_CODE_SLEEP = 1017;

    /**
     * Not final, so it can be switched at run time. CommonInfo.init checks it before printing
     * stack traces, and because it is not a constant, its current value is read on each use rather
     * than inlined.
     */
    public static boolean DEBUG = false;

    public static final String TAG = "TAG";
    
    /**
     * Unlike DEBUG, this is a compile-time constant, so any branch on it is fixed when the code is
     * compiled.
     */
    public static final boolean IS_DEVELOP = false; //是否开发包

    public static final String ENCRYPT_VERSION = "1.0";


    /**
     * The protocol version is an int and the SDK version is a string. SDK_VERSION "4.2" equals
     * BINDER_START_VERSION only after parsing: Float.parseFloat("4.2") == 4.2f holds.
     */
    public static final int SDK_AGREEMENT_VERSION = 1;//SDK通信协议版本
    public static final String SDK_VERSION = "4.2";//SDK版本

}
