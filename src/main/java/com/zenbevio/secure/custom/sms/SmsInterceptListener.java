package com.zenbevio.secure.custom.sms;

/**
 * A screen that waits for a pay code by SMS: it reads a message's text and offers a valid code.
 */
public interface SmsInterceptListener {

    SmsCodeInfo parseSmsCode(String messageBody);

    void showSmsInterceptDialog(SmsCodeInfo info);
}
