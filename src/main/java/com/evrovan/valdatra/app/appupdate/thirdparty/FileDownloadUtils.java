/*
 * Helpers for a downloaded update package. They keep the digest of the last download in shared
 * preferences, read package info from an archive on disk, and post a notification whose tap opens
 * the system installer. showInstallNotify gets its intent from makeInstallPackageIntent, which
 * first changes the file's mode and then wraps the path in a provider Uri.
 */
package com.evrovan.valdatra.app.appupdate.thirdparty;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.bootstrap_ad.banner.FileAccessProvider;
import com.evrovan.valdatra.app.notifications.NotificationHelper;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.core.locator.ServiceLocator;

import java.io.File;
import java.io.IOException;

public class FileDownloadUtils {
    private static final String KEY_DOWNLOAD_MD5 = "download_md5";

    /**
     * Reads from the SharedPrefs singleton and returns an empty string when no digest has been
     * saved.
     */
    public static String getDownloadMD5(Context context){
        return SharedPrefs.getInstance().getString(KEY_DOWNLOAD_MD5,"");
    }

    public static void saveDownloadMD5(Context context,String md5){
        SharedPrefs.getInstance().putString(KEY_DOWNLOAD_MD5,md5);
    }

    /**
     * 获取apk基本信息
     */
    public static PackageInfo getApkInfo(Context appContext, String filePath) {
        PackageManager pm = appContext.getPackageManager();
        // Returns null when the file cannot be parsed as a package; GET_ACTIVITIES also fills the
        // activity list.
        PackageInfo info = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
        if (info == null) {
            return null;
        }
        return info;
    }

    public static void showInstallNotify(Context context, String title, String storePath) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent frontIntent = makeInstallPackageIntent(storePath);
        // With request code 0 and FLAG_UPDATE_CURRENT, a later call reuses the same pending intent
        // and replaces its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(ServiceLocator.getInstance().getContext(), 0,frontIntent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = new Notification.Builder(context)
                .setTicker(title)
                .setSmallIcon(R.drawable.app)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText("wifi下已下载完成，直接点击安装")
                .setContentIntent(pendingIntent);

        Notification notification = NotificationHelper.build(builder);
        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // A fixed id means each new install notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(android.R.drawable.stat_sys_download_done, notification);
    }



    static Intent makeInstallPackageIntent(String filePath) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        try {
            // A failure here is only printed, and the intent is still built.
            chFileInstallMod("644", filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The installer reads the file through the provider where a file:// address may not leave the app.
        Uri apk = FileAccessProvider.getUriToShare(new File(filePath));
        install.setDataAndType(apk, "application/vnd.android.package-archive");
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return install;
    }

    private static synchronized void chFileInstallMod(String mode, String path) throws IOException {
        String command = "chmod " + mode + " " + path;
        Runtime runtime = Runtime.getRuntime();
        // exec starts the process without waiting for it or checking its exit status.
        runtime.exec(command);
    }

}
