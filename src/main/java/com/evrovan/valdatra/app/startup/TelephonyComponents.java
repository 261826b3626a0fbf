package com.evrovan.valdatra.app.startup;

import com.evrovan.valdatra.app.phone.PhoneListener;
import com.evrovan.valdatra.app.phone.PhoneState;
import com.evrovan.valdatra.framework.telephony.call.TelephonyFactory;
import com.evrovan.valdatra.framework.telephony.call.TelephonyState;

/**
 * The call-state listeners that CallOperatorSelector hands to the chosen operator: PhoneState takes
 * incoming calls, PhoneListener outgoing ones and passes a call back to PhoneState once it redirects.
 */
class TelephonyComponents implements TelephonyFactory {
    private final PhoneState primary = new PhoneState();
    private final PhoneListener secondary = new PhoneListener(primary);

    @Override
    public TelephonyState getPrimaryListener() {
        return primary;
    }

    @Override
    public TelephonyState getSecondaryListener() {
        return secondary;
    }
}
