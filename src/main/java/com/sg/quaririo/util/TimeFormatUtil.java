package com.sg.quaririo.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeFormatUtil {
    /** A call's time in the list: the hour today, "昨天" yesterday, else the date. */
    public static String formatTime(String time) {
        long ms = CommonUtils.parseDateTime(time);
        if (ms == 0) {
            return time == null ? "" : time;
        }
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        if (ms >= day.getTimeInMillis()) {
            return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(ms));
        }
        day.add(Calendar.DAY_OF_MONTH, -1);
        if (ms >= day.getTimeInMillis()) {
            return "昨天";
        }
        return new SimpleDateFormat("MM-dd", Locale.US).format(new Date(ms));
    }
}
