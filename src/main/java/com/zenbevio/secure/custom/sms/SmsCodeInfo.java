package com.zenbevio.secure.custom.sms;

/**
 * A pay code read from an incoming SMS: the code, the message as shown, and whether the message is
 * really the code of this payment.
 */
public class SmsCodeInfo {
    public String code;
    public CharSequence message;
    public boolean valid;
}
