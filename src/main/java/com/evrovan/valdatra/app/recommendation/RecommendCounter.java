/*
 * Keeps a per-number counter in SharedPrefs that decides whether the expanded recommendation is
 * offered. It is offered only while the stored count is below 1, and increaseCount raises it.
 * resetCounts sets it back to 0 for the numbers listed by ExpandNumberModule.
 */
package com.evrovan.valdatra.app.recommendation;

import android.text.TextUtils;

import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.expandnumber.ExpandNumberModule;

public class RecommendCounter {
    public static boolean shouldShowRecommend(String number) {
        if (TextUtils.isEmpty(number))
            return false;
        // A missing key reads as 0, so a number never dismissed is shown.
        int count = SharedPrefs.getInstance().getInt(buildCountKey(number), 0);
        // count小于1的时候就showRecommend
        return count < 1;
    }

    public static String buildCountKey(String num) {
        // For the number "10086" the key is "expanded_recommend_pre_10086".
        return String.format("%s_%s", "expanded_recommend_pre", num);
    }

    public static void increaseCount(String number) {
        if (TextUtils.isEmpty(number))
            return;
        int count = SharedPrefs.getInstance().getInt(buildCountKey(number), 0);
        SharedPrefs.getInstance().putInt(buildCountKey(number), count + 1);
    }

    public static void resetCounts() {
        ExpandNumberModule expandNumberModule = ServiceLocator.getInstance()
                .getService(ExpandNumberModule.class);
        // Only numbers reported by the module are zeroed, so any other stored count keeps its
        // value.
        for (String number : expandNumberModule.getExpandedNumbers()) {
            SharedPrefs.getInstance().putInt(buildCountKey(number), 0);
        }
    }
}
