/*
 * Detects missed calls and may raise a missed-call notification for numbers that have cached
 * caller info. setName stores a flag for the number in shared preferences and setSubtitle clears
 * it. setCaption acts only if the stored flag is still set for that same number, so setName must
 * come before setCaption with no setSubtitle in between. setCaption then records the missed call
 * and a pingback, checks the caller cache on a background thread, and posts the notification on
 * the UI thread.
 */
package com.evrovan.valdatra.app.phone.listener;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;

import com.evrovan.valdatra.app.notifications.NotificationCenter;
import com.evrovan.valdatra.app.phone.CallRecord;
import com.evrovan.valdatra.app.phone.PhoneInfoService;
import com.evrovan.valdatra.app.phone.PhoneStateListener;
import com.evrovan.valdatra.app.util.DialUtil;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.telephony.callstore.CallInfoCache;
import com.evrovan.valdatra.framework.telephony.model.CallerInfo;
import com.evrovan.valdatra.framework.telephony.model.CountCallerInfo;
import com.evrovan.valdatra.framework.telephony.model.SimpleCallerInfo;

import java.util.Date;

public class PhoneStateHandler extends PhoneStateListener {

    /**
     * Only one number is kept: the preference holds a single "number_flag" string, e.g. "12345_1",
     * and each call overwrites the previous one.
     */
    private void setMissedCallFlag(String number, boolean flag) {
        SharedPrefs.getInstance().putString("key_miss_call_info", String.format("%s_%s", number, flag ? "1" : "0"));
    }

    private boolean isMissedCallFlagged(String number) {
        boolean flaged = false;

        String value = SharedPrefs.getInstance().getString("key_miss_call_info", "");
        // An unset preference gives "", which splits into one element and so reads as not flagged.
        String[] flags = value.split("_");

        if (flags != null && flags.length == 2) {
            if (flags[0].equals(number) && flags[1].equals("1")) {
                flaged = true;
            }
        }

        return flaged;
    }

    @Override
    public void setSubtitle(String subtitle) {
        setMissedCallFlag(subtitle, false);
    }

    @Override
    public void setName(String name) {
        setMissedCallFlag(name, true);
    }

    @Override
    public void setCaption(final String number) {
        if (isMissedCallFlagged(number)) {
            if (!TextUtils.isEmpty(number)) {
                // A zero ring time means no ring start was recorded. The current time is then used
                // and stored, so the duration comes out near 0 and the dialog check rejects it.
                long startMs = callStateManager.getTimeInCallRing();

                if (startMs == 0) {
                    startMs = System.currentTimeMillis();
                    callStateManager.setTimeInCallRing(startMs);
                }

                long endTime = System.currentTimeMillis();
                long duration = endTime - startMs;

                ServiceLocator.getInstance().getService(PhoneInfoService.class).recordMissedCall(getPhoneNumberService().lookupByNumber(number), startMs, duration);

                PingbackService.getInst().increamentPingBackCount("MU");

                // The duration goes into the endTime slot, which shouldShowMissedCallDialog later
                // compares with 6000.
                final CallRecord record = buildCallRecord(number, startMs, duration, null);

                // The cache lookup runs in doInBackground, off the UI thread. onPostExecute runs
                // on the UI thread, where the notification is shown.
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        return shouldShowMissedCallDialog(record);
                    }

                    protected void onPostExecute(Boolean result) {
                        if (result) {
                            PingbackService.getInst().increamentPingBackCount("MS");
                            showMissedCallNotification(record);
                        }
                    }
                }.execute();
            }
        }
    }

    private CallRecord buildCallRecord(String number, long startTime, long endTime, String name) {
        CallRecord callRecord = new CallRecord();
        callRecord.number = number;
        callRecord.startTime = startTime;
        callRecord.endTime = endTime;
        callRecord.note = name;
        return callRecord;
    }

    private boolean shouldShowMissedCallDialog(CallRecord record) {
        if (!SharedPrefs.getInstance().getBoolean("show_missed_call_dialog", true)) {
            return false;
        }
        if (record == null) {
            return false;
        }
        if (record.number == null || record.number.length() == 0) {
            return false;
        }
        // endTime holds the ring duration here, so a call that rang under 6 seconds, e.g. 4000 ms,
        // gets no notification.
        if (record.endTime < 6000) {
            return false;
        }

        CallInfoCache cache = ServiceLocator.getInstance().getService(CallInfoCache.class);

        Pair pair = cache.findPairByNumber(record.number, 0);

        // SimpleCallerInfo entries never qualify for a notification.
        if (pair == null || pair.first == null || (pair.first instanceof SimpleCallerInfo)) {
            return false;
        }

        String infoString = ((CallerInfo) pair.first).toString();

        if (TextUtils.isEmpty(infoString)) {
            return false;
        }

        // Marked entries supply the mark count as type and the mark label as note. Any other
        // caller info gets type -1 and its string form as note. These writes happen on the
        // background thread and are read later in onPostExecute.
        if (pair.first instanceof CountCallerInfo) {
            CountCallerInfo info = (CountCallerInfo) pair.first;

            if (info.isVoiceMarked()) {
                return false;
            }

            record.type = info.getMarkCount();
            record.note = info.getMarkLabel();
        } else {
            record.type = -1;
            record.note = infoString;
        }

        return true;
    }

    private void showMissedCallNotification(CallRecord record) {
        NotificationCenter notificationCenter = ServiceLocator.getInstance().getService(NotificationCenter.class);

        if (notificationCenter != null) {
            Date date = new Date(record.startTime);
            // Hours are not padded but minutes are, so 9:05 prints as "9:05" and 14:30 as "14:30".
            String time = String.valueOf(date.getHours()) + ":" + (date.getMinutes() < 10 ? "0" + String.valueOf(date.getMinutes()) : date.getMinutes());
            boolean b = DialUtil.isSpecialNumber(record.number);
            // Special numbers get a display-formatted title and an empty subtitle. Other numbers
            // show the raw number and the note set by shouldShowMissedCallDialog.
            String title = b ? DialUtil.formatNumberForDisplay(record.number) : record.number;
            String sub = b ? "" : record.note;

            notificationCenter.showMissedCall(title, record.number, time, sub, true);
        }
    }


}
