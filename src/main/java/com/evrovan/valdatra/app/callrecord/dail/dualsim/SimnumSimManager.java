/*
 * Dual-SIM strategy built around the "simnum" key. It detects dual SIM with the phone2 service
 * check, fixes slot ids at 0 and 2, dials with only that extra, and prefers that call-log column
 * when present.
 */
package com.evrovan.valdatra.app.callrecord.dail.dualsim;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class SimnumSimManager extends BaseSimManager {

    @Override
    public boolean hasDualSim() {
        try {
            if ((context.getSystemService("phone2") instanceof TelephonyManager)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.hasDualSim();
    }

    @Override
    public void dialWithSlot(String number, int simSlotId) {
        Intent intent = new Intent(Intent.ACTION_CALL).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri data = Uri.parse("tel:" + number);
        intent.setData(data);
        intent.putExtra("simnum", simSlotId);
        context.startActivity(intent);
    }

    @Override
    public int getSlotOneId() {
        return 0;
    }

    @Override
    public int getSlotTwoId() {
        return 2;
    }

    @Override
    public String getSimExtraKey() {
        if (simExtraKey != null)
            return TextUtils.isEmpty(simExtraKey) ? super.getSimExtraKey() : simExtraKey;
        Cursor c = null;
        try {
            c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, "date DESC limit 0");
            if (c != null) {
                if (c.getColumnIndex("simnum") >= 0) {
                    simExtraKey = "simnum";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        // When the call log has no "simnum" column, the base scan over the full key list runs and
        // caches its result in the shared field.
        return TextUtils.isEmpty(simExtraKey) ? super.getSimExtraKey() : simExtraKey;
    }
}
