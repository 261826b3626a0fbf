/*
 * Central list of server endpoint URLs, all built from one base address. Most end in a path
 * segment name and a trailing slash, so the caller appends the matching value (mobile number,
 * session id, key or item id) to complete the request address; appConfigUrl and validateDeviceUrl
 * have no such segment and are used as they stand. The strings are plain static fields read
 * directly by callers, with no methods involved.
 */
package com.sg.quaririo.net;

public class ApiUrls {

    /**
     * Static initializers run in textual order, so this field must stay above the URLs that read
     * it; each URL is concatenated once at class initialization, so assigning a new value here
     * later would not change any of them.
     */
    private static String baseUrl = "https://api.example";
    public static final String callRecordsUrl = baseUrl + "/silencer/openapi/getCallRecords/mobile/";
    public static final String sendVCodeUrl = baseUrl + "/silencer/openapi/sendVCode/mobile/";
    public static final String checkVCodeUrl = baseUrl + "/silencer/openapi/checkVCode/mobile/";
    public static final String deleteCallRecordUrl = baseUrl + "/silencer/openapi/deleteCallRecord/sessionid/";
    public static final String setRecordReadUrl = baseUrl + "/silencer/openapi/setRecordRead/sessionid/";
    public static final String mapTipsUrl = baseUrl + "/silencer/openapi/getMapTips/key/";
    public static final String recordDetailUrl = baseUrl + "/silencer/openapi/getRecordDetail/sessionid/";
    public static final String hangUpUrl = baseUrl + "/silencer/openapi/hangUp/sessionid/";
    public static final String recordInfoUrl = baseUrl + "/silencer/openapi/getRecordInfo/sessionid/";
    public static final String userCommonConfigUrl = baseUrl + "/silencer/openapi/getUserCommonConfig/mobile/";
    public static final String setUserCommonConfigUrl = baseUrl + "/silencer/openapi/setUserCommonConfig/mobile/";

    public static final String userAddrAppConfigUrl = baseUrl + "/silencer/openapi/getUserAddrAppConfig/mobile/";
    public static final String updateUserAddrConfigItemUrl = baseUrl + "/silencer/openapi/updateUserAddrConfigItem/id/";
    public static final String deleteUserAddrConfigItemUrl = baseUrl + "/silencer/openapi/deleteUserAddrConfigItem/id/";

    /**
     * No trailing segment, unlike most entries, so nothing is appended to this address.
     */
    public static final String appConfigUrl = baseUrl + "/silencer/openapi/getAppConfig";
    public static final String addUserAddrConfigItemUrl = baseUrl + "/silencer/openapi/addUserAddrConfigItem/mobile/";

    public static final String uploadAddressBookUrl = baseUrl + "/silencer/openapi/uploadAddressBook/mobile/";
    public static final String serviceNumUrl = baseUrl + "/silencer/openapi/getServiceNum/mobile/";
    public static final String bindUserServiceNumberUrl = baseUrl + "/silencer/openapi/bindUserServiceNumber/mobile/";
    public static final String unbindUserServiceNumberUrl = baseUrl + "/silencer/openapi/unbindUserServiceNumber/mobile/";
    public static final String bindUserDeviceUrl = baseUrl + "/silencer/openapi/bindUserDevice/mobile/";
    public static final String validateDeviceUrl = baseUrl + "/silencer/openapi/validateDevice";


}
