/*
 * String constants for error codes, kept together in a class with no behaviour.
 */
package com.evrovan.udp.push.connection;

public class ErrorCode {

    public static final String CODE_NOT_EXIST = "1000";
    public static final String CODE_UNAVAILABLE = "1001";
    public static final String CODE_SIG_ERROR = "1010";
    public static final String CODE_UDID_NULL = "1015";
}
