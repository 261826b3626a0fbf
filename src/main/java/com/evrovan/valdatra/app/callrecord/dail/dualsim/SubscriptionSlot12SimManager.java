/*
 * Fixed slot ids 1 and 2, reading the slot from a fixed "subscription_id" call-log column.
 */
package com.evrovan.valdatra.app.callrecord.dail.dualsim;

public class SubscriptionSlot12SimManager extends BaseSimManager {

    @Override
    public String getSimExtraKey() {
        return "subscription_id";
    }

    @Override
    public int getSlotOneId() {
        return 1;
    }

    @Override
    public int getSlotTwoId() {
        return 2;
    }
}
