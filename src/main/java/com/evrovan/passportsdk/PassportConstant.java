package com.evrovan.passportsdk;

/**
 * Result codes of the sign-in SDK. ERR_CODE_OK is also the result code its helper screens return
 * on success; the errors are negative, apart from the passport server's own codes.
 */
public class PassportConstant {
    public static final int ERR_CODE_OK = 0;

    public static final int ERR_CODE_NO_NETWORK = -1001;
    public static final int ERR_CODE_RESULT_FORMAT = -1002;
    public static final int ERR_CODE_LOGIN_CANCEL = -1003;
    public static final int ERR_CODE_LOGIN_PARAM = -1004;
    public static final int ERR_CODE_LOGIN_SENT_FAILED = -1005;
    public static final int ERR_CODE_AUTH_DENIED = -1006;
    public static final int ERR_CODE_AUTH_EXCEPTION = -1007;
    public static final int ERR_CODE_SIGN_ERROR = -1008;
    public static final int ERR_CODE_NOT_INSTALL = -1009;
    public static final int ERR_CODE_REQUEST_CODE_FAILED = -1010;
    public static final int ERR_CODE_WEIXIN_NOT_SUPPORT_SSO = -1011;
    public static final int ERR_CODE_QQ_INFO_NULL = -1012;
    public static final int ERR_CODE_QQ_PARAM_ERR = -1013;
    public static final int ERR_CODE_WB_PARAM_ERR = -1014;
    public static final int ERR_CODE_USERINFO_NO_CONTENT = -1015;
    public static final int ERR_CODE_USERINFO_NOT_LOGIN = -1016;

    public static final int ERR_CODE_USER_SHARE_SUCC = 0;
    public static final int ERR_CODE_USER_SHARE_CANCEL = -1101;
    public static final int ERR_CODE_USER_SHARE_FAIL = -1102;

    public static final String ERROR_MSG_DEFAULT = "登录失败，请稍后再试";
}
