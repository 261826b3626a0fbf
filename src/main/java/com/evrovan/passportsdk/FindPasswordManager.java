package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/** A forgotten passport password is set again on the passport's web page, in the browser. */
public class FindPasswordManager {
    private static FindPasswordManager instance;

    private final String clientId;

    private FindPasswordManager(String clientId) {
        this.clientId = clientId;
    }

    public static synchronized FindPasswordManager getInstance(String clientId, String clientSecret) {
        if (instance == null) {
            instance = new FindPasswordManager(clientId);
        }
        return instance;
    }

    public void findPswOnUI(Activity activity, IResponseUIListener listener) {
        Uri page = Uri.parse(PassportInternalConstant.url(PassportInternalConstant.PASSPORT_URL_WAP_FIND_PASSWORD)
                + "?client_id=" + clientId);
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, page));
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onFail(PassportConstant.ERR_CODE_NOT_INSTALL, "no browser");
            }
        }
    }
}
