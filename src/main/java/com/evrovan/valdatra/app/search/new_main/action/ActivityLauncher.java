/*
 * Opens a screen from a scheme string, tagging the intent with tracking data and turning any
 * failure into a short toast.
 */
package com.evrovan.valdatra.app.search.new_main.action;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.evrovan.valdatra.framework.acts.schemes.SchemeIntents;

public class ActivityLauncher {
    public static void launch(Context context, String schemeUrl, String extra) {
        // A null context or an empty scheme string returns silently, with no toast.
        if (context == null || TextUtils.isEmpty(schemeUrl))
            return;
        try {
            Intent i = SchemeIntents.buildIntentForKey(schemeUrl);
            SchemeIntents.markTrackingExtras(i, extra);
            context.startActivity(i);
        } catch (Exception e) {
            // Any exception from building or starting the intent is logged and reported with a
            // fixed input-error message.
            e.printStackTrace();
            Toast.makeText(context, "请输入正确信息", Toast.LENGTH_SHORT).show();
        }
    }
}
