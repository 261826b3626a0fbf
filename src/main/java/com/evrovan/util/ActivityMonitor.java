/*
 * Keeps a process-wide list of activities in the order they were added, held through weak
 * references so the list does not keep them alive. The most recently added entry counts as the
 * top. The singleton is created lazily with double-checked locking on the volatile instance. The
 * list is a plain ArrayList with no locking around adds, removals or reads.
 */
package com.evrovan.util;

import android.app.Activity;

import com.lormetec.util.Logger2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActivityMonitor {
    private static final String TAG = "LormetecActivityManger";
    /**
     * The garbage collector may clear these references, leaving entries whose get() returns null;
     * such entries are not purged.
     */
    private List<WeakReference<Activity>> activities = new ArrayList<>();
    private int activityCount;
    private volatile static ActivityMonitor instance;

    private ActivityMonitor() {
    }

    public static ActivityMonitor getInstance() {
        if (instance == null) {
            synchronized (ActivityMonitor.class) {
                if (instance == null) {
                    instance = new ActivityMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * Reports only whether the singleton has been created, not how many activities the list holds.
     */
    public static boolean isStackEmpty() {
        return instance == null;
    }

    public void addActivity(Activity activity) {
        Logger2.log(TAG, Logger2.DEBUG ? "addActivity:activity=" + activity : "");
        if (activity != null) {
            activities.add(new WeakReference<>(activity));
            activityCount++;
        }
    }

    /**
     * A null or unregistered activity leaves the list unchanged.
     */
    public void removeActivity(Activity activity) {
        Logger2.log(TAG, Logger2.DEBUG ? "removeActivity:activity=" + activity : "");
        if (activity != null) {
            // Search from the most recently added entry and drop the first match
            for (int i = activities.size() - 1; i >= 0; i--) {
                WeakReference<Activity> weakRef = activities.get(i);
                if (weakRef != null && weakRef.get() == activity) {
                    activities.remove(i);
                    Logger2.log(TAG, Logger2.DEBUG ? "removeActivity:" + i : "");
                    break;
                }
            }
        }
    }

    /**
     * Returns null for an empty list or when the last entry's activity has been collected; cleared
     * entries are not skipped to reach an older one.
     */
    public Activity getTopActivity() {
        if (activities.size() > 0) {
            WeakReference<Activity> weakRf = activities.get(activities.size() - 1);
            if (weakRf != null) {
                return weakRf.get();
            }
        }
        return null;
    }

}
