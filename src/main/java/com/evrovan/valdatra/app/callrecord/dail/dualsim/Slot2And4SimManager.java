/*
 * Fixed slot ids 2 and 4, with the call-log column fixed as "simid" instead of probed.
 */
package com.evrovan.valdatra.app.callrecord.dail.dualsim;

public class Slot2And4SimManager extends BaseSimManager {

    @Override
    public String getSimExtraKey() {
        return "simid";
    }

    @Override
    public int getSlotOneId() {
        return 2;
    }

    @Override
    public int getSlotTwoId() {
        return 4;
    }

    @Override
    public boolean isSlotTwo(int slotId) {
        return slotId == getSlotTwoId();
    }
}
