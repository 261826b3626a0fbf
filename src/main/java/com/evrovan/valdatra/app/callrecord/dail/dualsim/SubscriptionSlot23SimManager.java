/*
 * Fixed slot ids 2 and 3 with a fixed "subscription_id" call-log column, so isSlotTwo is true only
 * for 3.
 */
package com.evrovan.valdatra.app.callrecord.dail.dualsim;

public class SubscriptionSlot23SimManager extends BaseSimManager {

    @Override
    public String getSimExtraKey() {
        return "subscription_id";
    }

    @Override
    public int getSlotOneId() {
        return 2;
    }

    @Override
    public int getSlotTwoId() {
        return 3;
    }

    @Override
    public boolean isSlotTwo(int slotId) {
        return slotId == getSlotTwoId();
    }
}
