package com.evrovan.valdatra.message;

import android.content.Intent;
import android.provider.Settings;
import android.provider.Telephony;
import android.text.TextUtils;

import com.evrovan.valdatra.app.security2.FeatureSwitch;
import com.evrovan.valdatra.core.locator.ServiceLocator;

public class DefaultSmsHelper {

    public static final String ownPackage = ServiceLocator.getInstance().getApplication()
            .getPackageName();

    public static final String[] candidatePackages = new String[] {
            "com.google.android.talk",
            "com.android.mms",
            "com.htc.sense.mms",
            "com.android.contacts",
    };

    public static boolean isDefaultSmsApp() {
        return isDefault(ownPackage);
    }

    /** SMS writes (mark read, delete, send, resend) need the app to be the default SMS app. */
    public static boolean isUnauthorized() {
        return !isDefaultSmsApp();
    }

    public static String findInstalledSmsApp() {
        for (String p : candidatePackages) {
            if (FeatureSwitch.isInstalled(p)) {
                return p;
            }
        }
        return "";
    }
    public static boolean isDefault(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }

        String defaultSms = Settings.Secure.getString(
                ServiceLocator.getInstance().getApplication().getContentResolver(),
                "sms_default_application");

        return name.equals(defaultSms);
    }

    public static boolean shouldPromptDefault() {
        return ServiceLocator.getInstance().getConfig().isDefaultSmsPromptEnabled() && !isDefaultSmsApp();
    }

    public static Intent createDefaultIntent(String packageName) {
        Intent i = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        i.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName);
        return i;
    }
}
