/*
 * Slot one uses id 2 and slot two id 1, the reverse of numeric order, with a fixed "simid" column.
 */
package com.evrovan.valdatra.app.callrecord.dail.dualsim;

public class SwappedSlotSimManager extends BaseSimManager {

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
        return 1;
    }
}
