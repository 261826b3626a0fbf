/*
 * Process-wide facade that picks one SimManager implementation from the device model and
 * manufacturer when the class is loaded, then forwards every SimManager call to it. SIM display
 * names come from DualSimConfig rather than from the chosen implementation.
 */
package com.evrovan.valdatra.app.callrecord.dail.dualsim;

import android.os.Build;
import android.util.Log;

import java.util.Locale;

public final class DualSimManager implements SimManager {

    /**
     * Built eagerly on class load, so the Build values are read then and the chosen manager takes
     * its context from ServiceLocator at that moment.
     */
    private static final DualSimManager INSTANCE = new DualSimManager();

    private SimManager delegate;

    public static DualSimManager getInstance() {
        return INSTANCE;
    }

    private DualSimManager() {
        delegate = null;
        initSimManager();
    }

    // 按机型选择双卡拨号的实现
    private void initSimManager() {
        // Exact model matches are checked before manufacturer-only ones, so a model matched
        // earlier never reaches the manufacturer branches. The manufacturer is lowercased before
        // comparing.
        String MODEL = Build.MODEL;
        String BRAND = Build.MANUFACTURER.toLowerCase(Locale.getDefault());
        Log.e("Demo", "model:" + MODEL);
        Log.e("Demo", "facturer:" + BRAND);
        delegate = null;
        if ("SCH-N719".equals(MODEL)) {
            delegate = new Phone2SimManager();
        } else if ("SM-N9002".equals(MODEL) || "SCH-I959".equals(MODEL)) {
            delegate = new SimnumSimManager();
        } else if ("MI 5s Plus".equals(MODEL)) {
            delegate = new Slot4And3SimManager();
        } else if ("MI 5s".equals(MODEL)) {
            delegate = new SwappedSlotSimManager();
        } else if ("xiaomi".equals(BRAND) && "MI 6".equals(MODEL)) {
            delegate = new Slot2And4SimManager();
        } else if ("xiaomi".equals(BRAND)) {
            delegate = new XiaomiSimManager();
        } else if ("OPPO R9s".equals(MODEL)) {
            delegate = new Slot3And5SimManager();
        } else if ("oneplus".equals(BRAND)) {
            delegate = new SubscriptionSlot12SimManager();
        } else if ("nubia".equals(BRAND)) {
            delegate = new SubscriptionSlot23SimManager();
        }
        // Any device not matched above gets BaseSimManager, so delegate is non-null once
        // construction finishes.
        if (delegate == null) {
            delegate = new BaseSimManager();
        }
    }

    @Override
    public boolean hasDualSim() {
        return delegate != null && delegate.hasDualSim();
    }

    @Override
    public boolean hasMultiSim() {
        return delegate != null && delegate.hasMultiSim();
    }

    @Override
    public int getSlotTwoId() {
        return delegate != null ? delegate.getSlotTwoId() : 1;
    }

    @Override
    public void callSlotOne(String number) {
        delegate.callSlotOne(number);
    }

    @Override
    public void callSlotTwo(String number) {
        delegate.callSlotTwo(number);
    }

    @Override
    public boolean isSlotTwo(int slotId) {
        return delegate != null ? delegate.isSlotTwo(slotId) : (slotId == getSlotTwoId());
    }

    @Override
    public String getSimExtraKey() {
        return delegate != null ? delegate.getSimExtraKey() : null;
    }

    @Override
    public String getOperatorOne() {
        return delegate != null ? delegate.getOperatorOne() : null;
    }

    @Override
    public String getOperatorTwo() {
        return delegate != null ? delegate.getOperatorTwo() : null;
    }

    /**
     * Display names come from stored configuration, not from the delegate.
     */
    public String getSimOneName() {
        return DualSimConfig.getInstance().getSim1Name();
    }

    public String getSimTwoName() {
        return DualSimConfig.getInstance().getSim2Name();
    }
}
