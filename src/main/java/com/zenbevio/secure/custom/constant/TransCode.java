package com.zenbevio.secure.custom.constant;

/**
 * The transactions of the pay server, each sent as "transcode" and echoed in its answer.
 */
public enum TransCode {
    TRANS_LLWALLET_INIT("3001"),
    TRANS_CARDNO_CHECK("3002"),
    TRANS_VERIFYCODE_SEND("3003"),
    TRANS_VERIFY_IDCARD("3004"),
    TRANS_SIGNSPASSWD_SET("3005"),
    TRANS_SIGNSPASSWD_VERIFY("3006"),
    TRANS_BANKCARD_PAY("3007"),
    /** Bank-card pay in two steps: without a verify code it sends one, with it it pays. */
    TRANS_BANKCARD_PAY_D("3008");

    public final String code;

    TransCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
