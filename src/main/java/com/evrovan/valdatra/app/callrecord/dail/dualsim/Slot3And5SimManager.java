/*
 * Fixed slot ids 3 and 5; everything else is inherited.
 */
package com.evrovan.valdatra.app.callrecord.dail.dualsim;

public class Slot3And5SimManager extends BaseSimManager {
    @Override
    public int getSlotOneId() {
        return 3;
    }

    @Override
    public int getSlotTwoId() {
        return 5;
    }
}
