/*
 * Slot one is id 4 and slot two is id 3, with a fixed "simid" call-log column.
 */
package com.evrovan.valdatra.app.callrecord.dail.dualsim;

public class Slot4And3SimManager extends BaseSimManager {

    @Override
    public String getSimExtraKey() {
        return "simid";
    }

    @Override
    public int getSlotOneId() {
        return 4;
    }

    @Override
    public int getSlotTwoId() {
        return 3;
    }
}
