/*
 * Downloads an update package to one fixed file on external storage, verifies it and offers it for
 * install through a notification. A single lazily created instance holds the application context.
 * isPermitLoad decides whether an existing saved file makes a new download unnecessary.
 * startDownLoad stores the expected MD5 and starts the download, and the listener's completed
 * callback checks that hash before calling showInstallNotify, which rechecks version and hash. The
 * stored MD5 ties a later showInstallNotify call to the download that produced the file.
 */
package com.evrovan.valdatra.app.appupdate.thirdparty;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.evrovan.valdatra.app.util.DebugLog;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileDownloadManager {
    private static FileDownloadManager instance;
    private Context mContext;
    private static File mTempSavePath=new File(Environment.getExternalStorageDirectory(),"CallerApp.apk");

    private FileDownloadManager(Context context){
        // Keeping the application context lets the shared instance outlive any activity it was
        // created from.
        this.mContext=context.getApplicationContext();
    }

    public static FileDownloadManager getInst(){
        if(instance==null){
            instance=new FileDownloadManager(ServiceLocator.getInstance().getContext());
        }
        return instance;
    }

    /**
     * Worked cases: a saved file of this app with version 12 against a server version 13 is
     * deleted and true is returned; with version 13 or higher, the file is kept and false is
     * returned. A file that cannot be read as a package, or that belongs to another package, is
     * also deleted, giving true.
     */
    public boolean isPermitLoad(int versionUrl){
        boolean isPermitLoad = true;
        if (mTempSavePath.exists()) {
            PackageInfo info = FileDownloadUtils.getApkInfo(mContext, mTempSavePath.getAbsolutePath());
            if (info == null) {
                deleteTempApk();
            } else if(!info.packageName.equals(mContext.getPackageName())){ //下载的文件不是本程序
                deleteTempApk();
            }else {
                DebugLog.log("temp version:" + info.versionCode);
                DebugLog.log("url  version:" + versionUrl);
                if (info.versionCode < versionUrl) {
                    deleteTempApk();
                } else { //存在下载文件且版本不低于服务端版本
                    isPermitLoad = false;
                }
            }
        }
        return isPermitLoad;
    }

    private void deleteTempApk(){
        if (mTempSavePath.exists()) {
            mTempSavePath.delete();
        }
    }

    private int getCurVersionCode(){
        // Stays 0 when the package lookup fails, so any saved package with a positive version
        // would count as newer.
        int versionCode = 0;
        try {
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public void showInstallNotify(){
        // Does nothing when no readable package is saved at the temp path.
        PackageInfo info = FileDownloadUtils.getApkInfo(mContext, mTempSavePath.getAbsolutePath());
        if(info!=null) {
            int curVer = getCurVersionCode();
            DebugLog.log("temp version:" + info.versionCode);
            DebugLog.log("cur version:" + curVer);
            if (info.versionCode <= curVer) {
                DebugLog.log("temp lower version ");
                deleteTempApk();
            } else if (!checkMD5(mTempSavePath.getAbsolutePath(), FileDownloadUtils.getDownloadMD5(mContext))) {
                DebugLog.log("temp apk check error md5");
                deleteTempApk();
            } else {
                DebugLog.log("show install notify");
                FileDownloadUtils.showInstallNotify(mContext, "来电助手", mTempSavePath.getAbsolutePath());
            }
        }
    }

    public void startDownLoad(String url,String md5){
        // Saved before the download starts so that completed and later showInstallNotify calls can
        // verify the file against it.
        FileDownloadUtils.saveDownloadMD5(mContext,md5);
        // Sync callbacks make the listener run on the library's download thread rather than being
        // posted elsewhere; progress is reported at most 300 times and speed is sampled every 1000
        // ms.
        FileDownloader.getImpl().create(url).setPath(mTempSavePath.getAbsolutePath()).setListener(mSampleListener).setSyncCallback(true).setCallbackProgressTimes(300).setMinIntervalUpdateSpeed(1000).start();
    }


    private FileDownloadSampleListener mSampleListener=new FileDownloadSampleListener(){

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.pending(task, soFarBytes, totalBytes);
            DebugLog.log("load pending:"+ soFarBytes +"/"+totalBytes);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.progress(task, soFarBytes, totalBytes);
            DebugLog.log("load progress:"+ soFarBytes +"/"+totalBytes);
        }

        @Override
        protected void blockComplete(BaseDownloadTask task) {
            super.blockComplete(task);
            DebugLog.log("load blockComplete:");
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            super.completed(task);
            DebugLog.log("load completed:");
            // The target path is the fixed temp file set in startDownLoad, so deleteTempApk
            // removes exactly this download.
            String downPath = task.getTargetFilePath();
            String storedMd5 = FileDownloadUtils.getDownloadMD5(mContext);
            if (!checkMD5(downPath, storedMd5)) {
                DebugLog.log("download failed,check error md5");
                deleteTempApk();
            } else {
                // showInstallNotify hashes the file again and also drops it if its version is not
                // above the installed one.
                showInstallNotify();
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            super.paused(task, soFarBytes, totalBytes);
            DebugLog.log("load paused:"+ soFarBytes +"/"+totalBytes);
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            DebugLog.log("load error:"+e.getMessage());
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            super.warn(task);
            DebugLog.log("load warn:");
        }
    };

    /**
     * An empty path or expected hash fails outright; otherwise the expected value is trimmed and
     * compared case-insensitively with the lowercase hex digest.
     */
    private boolean checkMD5(String path, String expectedMd5) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(expectedMd5)) {
            return false;
        }
        String md5 = fileMd5(path);
        return md5 != null && expectedMd5.trim().equalsIgnoreCase(md5);
    }

    private static String fileMd5(String path) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            byte[] hash = digest.digest();
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Masking with 0xff turns a negative byte such as -1 into 255, printed as ff; the
                // 16 digest bytes give 32 hex characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException e) {
            return null;
        } catch (NoSuchAlgorithmException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

}
