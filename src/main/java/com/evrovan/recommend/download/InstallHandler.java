package com.evrovan.recommend.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/** Runs the install that AutoUpgradeReceiver posts (message 24, with "apkpath" and "notifyid"). */
class InstallHandler extends Handler {
    private final WeakReference<AutoUpgradeReceiver> receiver;

    InstallHandler(AutoUpgradeReceiver receiver) {
        super(Looper.getMainLooper());
        this.receiver = new WeakReference<>(receiver);
    }

    @Override
    public void handleMessage(Message msg) {
        AutoUpgradeReceiver target = receiver.get();
        if (msg.what == 24 && target != null) {
            target.installApk(msg.getData().getString("apkpath"), msg.getData().getInt("notifyid"));
        }
    }
}
