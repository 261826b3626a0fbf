package com.tencent.tauth;

/** Stand-in for the QQ open SDK (a sign-in and share service, not rebuilt): why a QQ request failed. */
public class UiError {

    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
