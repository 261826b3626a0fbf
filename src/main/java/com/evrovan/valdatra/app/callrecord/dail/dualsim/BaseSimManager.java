/*
 * Default dual-SIM strategy. SIM presence comes from DualSimUtil and is cached after the first
 * query, and slot ids come from DualSimUtil with a {0, 1} fallback. Calls go out as ACTION_CALL
 * intents carrying the slot id. One key list serves both as the dialing extras and as the
 * candidate call-log columns that record the SIM. Subclasses override slot ids, the column name or
 * dialing, and the inherited helpers pick up those overrides through virtual calls.
 */
package com.evrovan.valdatra.app.callrecord.dail.dualsim;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.text.TextUtils;
import android.util.Log;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.dramelix.sim.DualSimUtil;

public class BaseSimManager implements SimManager {

    /**
     * Order matters for getSimExtraKey, where the first key found as a call-log column wins.
     */
    private static final String[] slotExtraKeys = new String[] {"simSlot", "slot", "sub_id", "sim_id", "simnum",
            "phone_id", "simId", "phone_slot", "slot_id", "subscription_id", "subscription", "Subscription", "com.android.phone.extra.slot", "phone_type", "phone", "com.android.phone.DialingMode"};

    /**
     * Loaded once and shared by both slot-id getters.
     */
    protected int[] subIds = null;
    protected String[] operatorNames = null;
    /**
     * Cached once a column is found; while it stays null, every getSimExtraKey call queries the
     * call log again.
     */
    protected String simExtraKey = null;

    /**
     * A null Boolean means not yet queried; once set, the answer is kept for this object's
     * lifetime, so later SIM changes are not seen.
     */
    private Boolean dualSimCache = null; // 设备是否双卡
    private Boolean multiSimCache = null; // 设备是否插入双卡

    /**
     * Taken from ServiceLocator when the object is built, so the locator must already hold a
     * context.
     */
    protected Context context = ServiceLocator.getInstance().getContext();

    /**
     * 设备是否双卡
     */
    @Override
    public boolean hasDualSim() {
        if (dualSimCache == null) {
            dualSimCache = DualSimUtil.isMultiSimDevice(context);
        }
        return dualSimCache;
    }

    /**
     * 设备是否插入双卡
     */
    @Override
    public boolean hasMultiSim() {
        if (multiSimCache == null) {
            multiSimCache = DualSimUtil.areBothSimsReady(context);
        }
        return multiSimCache;
    }

    /**
     * Puts the same slot id under every key, so whichever key the receiving dialer reads carries
     * the slot.
     */
    protected void dialWithSlot(String number, int simSlotId) {
        try {
            // NEW_TASK is required when starting an activity from a non-activity context.
            Intent intent = new Intent(Intent.ACTION_CALL).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri data = Uri.parse("tel:" + number);
            intent.setData(data);
            for (int i = 0; i < slotExtraKeys.length; i++) {
                intent.putExtra(slotExtraKeys[i], simSlotId);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getSlotOneId() {
        if (subIds == null) {
            subIds = DualSimUtil.getSlotIds();
            // Fewer than two ids from the utility falls back to slots 0 and 1.
            if (subIds == null || subIds.length < 2) {
                subIds = new int[] { 0, 1 };
            }
        }
        return subIds[0];
    }

    @Override
    public int getSlotTwoId() {
        if (subIds == null) {
            subIds = DualSimUtil.getSlotIds();
            if (subIds == null || subIds.length < 2) {
                subIds = new int[] { 0, 1 };
            }
        }
        return subIds[1];
    }

    @Override
    public void callSlotOne(String number) {
        dialWithSlot(number, getSlotOneId());
    }

    @Override
    public void callSlotTwo(String number) {
        dialWithSlot(number, getSlotTwoId());
    }

    /**
     * 返回通话记录中区分卡槽的列名
     */
    @Override
    public String getSimExtraKey() {
        if (simExtraKey != null)
            return simExtraKey;
        Cursor c = null;
        try {
            // "limit 0" returns no rows, so only the column names of the call-log table are
            // inspected.
            c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, "date DESC limit 0");
            if (c != null) {
                for (String key : slotExtraKeys) {
                    if (c.getColumnIndex(key) >= 0) {
                        simExtraKey = key;
                        Log.e("Demo", simExtraKey);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        return simExtraKey;
    }

    @Override
    public String getOperatorOne() {
        // Filled only when at least two subscriber ids exist; otherwise it stays null and is
        // retried on the next call.
        if (operatorNames == null) {
            String[] subscriberIds = DualSimUtil.getSubscriberIds(context);
            if (subscriberIds != null && subscriberIds.length > 1) {
                operatorNames = new String[] {
                        operatorName(subscriberIds[0]),
                        operatorName(subscriberIds[1])
                };
            }
        }
        // Returns null when the ids were unavailable or the prefix is unknown.
        return operatorNames != null && operatorNames.length > 1 ? operatorNames[0] : null;
    }

    @Override
    public String getOperatorTwo() {
        if (operatorNames == null) {
            String[] subscriberIds = DualSimUtil.getSubscriberIds(context);
            if (subscriberIds != null && subscriberIds.length > 1) {
                operatorNames = new String[] {
                        operatorName(subscriberIds[0]),
                        operatorName(subscriberIds[1])
                };
            }
        }
        return operatorNames != null && operatorNames.length > 1 ? operatorNames[1] : null;
    }

    /**
     * Maps a few fixed prefixes to fixed labels; empty input or any other prefix gives null.
     */
    private String operatorName(String IMSI) {
        String operatorName = null;
        if (!TextUtils.isEmpty(IMSI)) {
            if (IMSI.startsWith("46000") || IMSI.startsWith("46002") || IMSI.startsWith("46007")) {
                operatorName = "移动";
            } else if (IMSI.startsWith("46001")) {
                operatorName = "联通";
            } else if (IMSI.startsWith("46003")) {
                operatorName = "电信";
            }
        }
        return operatorName;
    }

    @Override
    public boolean isSlotTwo(int slotId) {
        // Uses getSlotTwoId, so a subclass that overrides the slot id changes this check too.
        return slotId == getSlotTwoId();
    }
}
