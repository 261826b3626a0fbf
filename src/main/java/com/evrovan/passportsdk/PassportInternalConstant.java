package com.evrovan.passportsdk;

/**
 * Addresses of the passport server. Requests go to the host of the setting valdatra.server when it
 * is set (PassportHttpRequest and the web sign-in screens ask url() each time).
 */
public class PassportInternalConstant {
    static final String HOST = "https://account.evrovan.com";

    public static final String PASSPORT_URL_AUTH_QQ = HOST + "/connect/mobile/qq";
    public static final String PASSPORT_URL_AUTH_WEIBO = HOST + "/connect/mobile/weibo";
    public static final String PASSPORT_URL_AUTH_WEIXIN = HOST + "/connect/mobile/weixin";
    public static final String PASSPORT_URL_AUTH_FACEBOOK = HOST + "/connect/mobile/facebook";
    public static final String PASSPORT_URL_AUTH_HUAWEI = HOST + "/connect/mobile/huawei";
    public static final String PASSPORT_URL_LOGIN = HOST + "/sdk/login";
    public static final String PASSPORT_URL_LOGOUT = HOST + "/sdk/logout";
    public static final String PASSPORT_URL_VERIFY_SGID = HOST + "/sdk/verify_sgid";
    public static final String PASSPORT_URL_GETUSERINFO = HOST + "/sdk/userinfo";
    public static final String PASSPORT_URL_WAP_LOGIN_INDEX = HOST + "/wap/index";
    public static final String PASSPORT_URL_WAP_REGISTER = HOST + "/wap/reg";
    public static final String PASSPORT_URL_WAP_FIND_PASSWORD = HOST + "/wap/findpwd";
    public static final String PASSPORT_URL_WAP_QQ = HOST + "/wap/connect/qq?client_id=";
    public static final String PASSPORT_URL_WAP_WEIBO = HOST + "/wap/connect/weibo?client_id=";
    public static final String PASSPORT_URL_WAP_REN = HOST + "/wap/connect/renren?client_id=";
    public static final String PASSPORT_URL_WAP_BAIDU = HOST + "/wap/connect/baidu?client_id=";
    /** The host whose address a failed request's report names. */
    public static final String HTTPS_ONLINE_IP = "localhost";

    /** The address to ask: on the host of the setting valdatra.server when it is set. */
    public static String url(String address) {
        String setting = System.getProperty("valdatra.server");
        return setting != null && address.startsWith(HOST) ? setting + "/passport" + address.substring(HOST.length())
                : address;
    }
}
