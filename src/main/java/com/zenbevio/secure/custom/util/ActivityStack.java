package com.zenbevio.secure.custom.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay screens open now, so that the end of a payment closes them all.
 */
public class ActivityStack {
    private static final List<Activity> ACTIVITIES = new ArrayList<Activity>();

    public static synchronized void add(Activity activity) {
        ACTIVITIES.add(activity);
    }

    public static synchronized void finishAll() {
        for (Activity activity : ACTIVITIES) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        ACTIVITIES.clear();
    }
}
