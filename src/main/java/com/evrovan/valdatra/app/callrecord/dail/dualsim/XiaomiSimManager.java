/*
 * Slot ids 0 and 1 with a fixed "simid" column, plus a parity-based slot-two check.
 */
package com.evrovan.valdatra.app.callrecord.dail.dualsim;

public class XiaomiSimManager extends BaseSimManager {

    @Override
    public String getSimExtraKey() {
        return "simid";
    }

    @Override
    public int getSlotOneId() {
        return 0;
    }

    @Override
    public int getSlotTwoId() {
        return 1;
    }

    @Override
    public boolean isSlotTwo(int slotId) {
        // Even ids give true: (0+1)%2 = 1 equals slot-two id 1, while id 1 gives 0.
        return ((slotId + 1) % 2) == getSlotTwoId();
    }
}
