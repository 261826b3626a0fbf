/*
 * Contract for incoming-SMS processing: decode a broadcast intent into SmsInfo, decide blocking
 * for a number, text and SIM slot, and normalise numbers.
 */
package com.evrovan.valdatra.framework.incoming;

import android.content.Intent;

import com.evrovan.valdatra.framework.filter.BlockResult;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;

public interface IncomingSmsHandler {
    public SmsInfo parseSms(Intent intent, String format);
    public BlockResult checkBlock(PhoneNumberInfo infomation,
            String text, int simslot);
    public String normalize(String number);
}
