/*
 * Holds internal names shared with the plugin: resource names for notification icons and layouts,
 * the manifest meta-data keys that CommonInfo.init reads, keys for notification data and push
 * parameters, SharedPreferences names, send-intent modes and a process name. Every field is a
 * fixed string or int, so each value has to match whatever it names elsewhere. For example, the
 * META_ keys must equal the android:name of the app's meta-data entries, or init falls back to its
 * defaults.
 */
package com.evrovan.udp.push.common;

/**
 * 内部常量类，与插件交互的内部常量类
 */
public class Constants4Inner {

    public static final String BIG_ICON = "sg_push_big_icon";
    public static final String SMALL_ICON = "sg_push_small_icon";
    public static final String BIG_PIC = "sg_push_big_pic";
    public static final String TITLE = "sg_push_title";
    public static final String TIME = "sg_push_time";
    public static final String CONTENT = "sg_push_content";

    /**
     * init reads this with getInt, so the manifest value must be an integer; a value that Android
     * parses as another type reads as 0.
     */
    public static final String META_APP_ID = "appid";
    /**
     * init reads this with getFloat, so the manifest value needs a decimal point. Android parses
     * 4.2 as a float, but parses 4 as an integer, and getFloat then returns 0.0f.
     */
    public static final String META_SDK_VERSION = "SdkVersion";
    public static final String META_CHANNEL = "sg_push_channel";
    public static final String META_APP_KEY = "appkey";
    /**
     * init reads this and the next two with true as the default, so a missing entry leaves the
     * feature on.
     */
    public static final String META_ACTIVE_ENABLE = "sg_push_active_enable";
    public static final String META_DEVICE_INFO = "sg_push_deviceInfo_enable";
    public static final String META_ENABLE = "PushServiceEnabledDefault";

    /**
     * The same string "1" as MSG_TYPE_COMMON and Constants.ICtrCommand.MSG_APPID, so an equals
     * check cannot tell these apart by value.
     */
    public static final String APPID_PUSHSERVICE = "1";

    /**
     * Message types are strings, so they must be compared with equals, not ==.
     */
    public static final String MSG_TYPE_PAYLOAD = "0";
    public static final String MSG_TYPE_COMMON = "1";

    public static final String UUID_PREFIX = "SOUGOU";
    public static final String DEBUG_LOG = "debug_log";

    public static final String DATA_BIGPIC_ID = "bigPicId";
    public static final String DATA_BIGTEXT = "bigText";
    public static final String DATA_ICON_ID = "iconId";
    public static final String DATA_TEXT = "text";
    public static final String DATA_TICKER = "tickerText";
    public static final String DATA_TITLE = "title";
    public static final String DATA_CLEARABLE = "clearable";
    public static final String DATA_URL = "url";
    public static final String DATA_SOUND = "sound";
    public static final String DATA_VIBRATE = "vibrate";
    public static final String DATA_RING = "ring";
    public static final String DATA_LOGO = "logo";
    public static final String DATA_DISPLAY = "display";
    public static final String DATA_PRIORITY = "priority";

    public static final String SUFFIX_H = "high_";
    public static final String SUFFIX_M = "middle_";
    public static final String SUFFIX_L = "low_";
    public static final String DEFAULT_TRANSPARENCY_ICON = "default_transparency";
    public static final String DEFAULT_SMALL_ICON = "sg_push_default_small_icon";
    public static final String DEFAULT_BIG_ICON = "sg_push_default_big_icon";

    /**
     * Charset name for converting between text and bytes; every Java platform is required to
     * support UTF-8.
     */
    public static final String ENCODING = "UTF-8";
    public static final String FILE_LOG = "file_log.txt";
    public static final String FILE_UPLOAD = "file_upload.txt";

    /*
     * 推送参数字段 PARAM_APPID：appid PARAM_UUID：承载uuid
     * PARAM_ACTIVE_ENABLE：激活开关 PARAM_PUSH_IP PARAM_PUSH_PORT：推送服务器ip、port
     * PARAM_PUSH_ENABLE：推送服务开关
     */
    public static final String PARAM_APPID = "appid";
    /**
     * Has the same value, appid, as META_APP_ID, though this one names a push parameter and the
     * other a manifest key.
     */
    public static final String PARAM_UUID = "upush_uuid";
    public static final String PARAM_PRIORITY = "priority";
    public static final String PARAM_ACTIVE_ENABLE = "active_enable";
    public static final String PARAM_PUSH_IP = "push_server_ip";
    public static final String PARAM_PUSH_PORT = "push_server_port";
    public static final String PARAM_CLIENT_ID = "client_id";
    public static final String PARAM_IS_CONNECTED = "is_connected";
    public static final String PARAM_ACTIVE = "next_active_time";
    public static final String PARAM_INACTIVE = "next_inactive_time";
    public static final String PARAM_LAST_ACTIVE = "last_active_ts";

    public static final String PARAM_IS_DIRECT = "is_direct";

    public static final String PARAM_GET_CONFIG_TIME = "push_server_get_config_time";
    public static final String PARAM_WIFI_CONNECT_NUMS = "wifi_nums";
    public static final String PARAM_MOBILE_CONNECT_NUMS = "mobile_nums";
    public static final String PARAM_UPLOAD_COUNTER = "upload_counter";
    public static final String PARAM_COLLECT_COUNTER = "collect_counter";
    public static final String PARAM_UPLOAD_DATA_SUM = "upload_data_sum";
    public static final String PARAM_UPLOAD_DATA_BY_3G = "upload_data_by_3g";
    public static final String PARAM_COLLECT_DATA_SUM = "collect_data_sum";
    /**
     * The stored name is the value string exactly as spelled here, and entries written under it
     * are found only with this exact string.
     */
    public static final String PARAM_NEXT_CONNECT_TIME = "next_connext_time";
    public static final String PARAM_LAST_CONNECT_TIME = "last_connect_time";
    public static final String PARAM_PUSH_ENABLE = "push_service_enabled";
    public static final String PARAM_NEXT_LBS_REPORT_TIME = "next_lbs_report_time";
    public static final String PARAM_LAST_NET_TYPE = "last_net_type";
    public static final String PARAM_NEXT_LOG_TIME = "next_log_time";
    public static final String PARAM_COMMLOG_UPLOAD_ENABLE = "commlog_upload_flag";
    public static final String PARAM_ERROLOG_UPLOAD_ENABLE = "errolog_upload_flag";
    public static final String PARAM_COMMLOG_UPLOAD_NEXT_TIME = "commlog_upload_next_time";

    public static final String PARAM_EXCEED_COUNTER = "exceed_counter";
    /**
     * 通知声音，震动，显示开启或关闭
     */
    public static final String PARAM_NOTI_VIBRATE = "noti_vibrate";
    public static final String PARAM_NOTI_SHOW = "noti_display";
    public static final String PARAM_NOTI_RING = "noti_ring";

    public static final String CUSTOM_LAYOUT = "custom_layout";
    public static final String LAYOUT_CUSTOM = "sg_push_custom_notifition";
    public static final String LAYOUT_BIG_PIC = "sg_push_bigpic_notification";

    /**
     * SharedPreference NAME
     */
    public static final String PREFERENCE_PUSH_SETTING = "push_service_setting";
    /**
     * Differs from PREFERENCE_PUSH_SETTING by its _bind suffix, so as SharedPreferences names the
     * two open separate stores.
     */
    public static final String PREFERENCE_PUSH_SETTING_BIND = "push_service_setting_bind";

    /**
     * Three distinct mode numbers, 0 to 2; any new mode needs a number not already used here.
     */
    public static final int SEND_INTENT_UNDIRECT = 0;
    public static final int SEND_INTENT_DIRECT = 1;
    public static final int SEND_INTENT_NO = 2;

    public static final String PROCESS_PUSH = "push_service";
}
