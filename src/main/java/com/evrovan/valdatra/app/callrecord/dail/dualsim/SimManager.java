/*
 * Contract for SIM detection, per-slot dialing, slot-id checks, the call-log slot column and
 * per-slot operator labels.
 */
package com.evrovan.valdatra.app.callrecord.dail.dualsim;

public interface SimManager {

    boolean hasDualSim();

    boolean hasMultiSim();

    int getSlotTwoId();

    void callSlotTwo(String number);

    void callSlotOne(String number);

    boolean isSlotTwo(int slotId);

    String getSimExtraKey();

    String getOperatorOne();

    String getOperatorTwo();
}
