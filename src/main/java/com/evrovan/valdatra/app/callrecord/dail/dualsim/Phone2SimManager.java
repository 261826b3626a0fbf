/*
 * Treats a TelephonyManager registered under the "phone2" service name as dual SIM, otherwise
 * defers to the base check; slot ids are fixed at 0 and 1.
 */
package com.evrovan.valdatra.app.callrecord.dail.dualsim;

import android.telephony.TelephonyManager;

public class Phone2SimManager extends BaseSimManager {

    @Override
    public boolean hasDualSim() {
        try {
            if ((context.getSystemService("phone2") instanceof TelephonyManager)) {
                return true;
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return super.hasDualSim();
    }

    @Override
    public int getSlotOneId() {
        return 0;
    }

    @Override
    public int getSlotTwoId() {
        return 1;
    }
}
