/*
 * Starts a once-a-day app update check when the device reports a connected Wi-Fi network, then
 * hands the result to the shared download manager. onNetworkChanged gates on two stored
 * timestamps. checkAppUpdate runs the server query through the TaskExecutor and parses the reply.
 * startDownLoad either fetches a new package or, when a usable one is already saved, shows the
 * install notice instead.
 */
package com.evrovan.valdatra.app.appupdate.thirdparty;

import android.text.TextUtils;

import com.evrovan.valdatra.app.appupdate.AppCheck;
import com.evrovan.valdatra.app.appupdate.AppUpdateInfo;
import com.evrovan.valdatra.app.appupdate.AppUpdateType;
import com.evrovan.valdatra.app.startup.RequestRegistry;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.core.http.NetworkState;
import com.evrovan.valdatra.core.http.NetworkChangeListener;
import com.evrovan.valdatra.app.util.DebugLog;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.BackgroundTask;
import com.evrovan.valdatra.core.task.TaskExecutor;

import org.json.JSONException;

public class AutoCheckUpdateService implements NetworkChangeListener {

    @Override
    public void onNetworkChanged(NetworkState state) {
        if(state.isWifi()&&state.isConnected()){
            // Defaulting to the current time makes the difference zero when no first-start time is
            // stored, so no check runs until that value exists and is a day old.
            long startTime=SharedPrefs.getInstance().getLong("key_app_first_start_time",System.currentTimeMillis());
            long sinceFirstStart=System.currentTimeMillis()-startTime;
            // 24*60*60*1000 is 86,400,000 ms, one day, and it fits in an int before being compared
            // with the long difference.
            if(sinceFirstStart>=24*60*60*1000){//第一次启动已满24小时
                // The default of 0 lets the very first check pass this one-day gate.
                long lastUpdateStartTime=SharedPrefs.getInstance().getLong("key_app_last_update_start_time",0);
                long curTime=System.currentTimeMillis();
                if(curTime-lastUpdateStartTime>=24*60*60*1000){  //距离上次检测已满24小时
                    // The time is stored before the query runs, so a failed or empty check still
                    // waits a full day before the next try.
                    SharedPrefs.getInstance().putLong("key_app_last_update_start_time",curTime);
                    checkAppUpdate();
                }
            }
        }
    }

    /**
     * 检测程序更新
     */
    public void checkAppUpdate(){
        TaskExecutor executor= ServiceLocator.getInstance().getService(TaskExecutor.class);
        executor.execute(new BackgroundTask<String>() {

            @Override
            protected String doWork() throws Exception {
                RequestRegistry requestRegistry = RequestRegistry.getInstance();
                return new AppCheck(requestRegistry.getItem(requestRegistry.appUpdate).getUrl(), AppUpdateType.NORMAL_SEVEN).check();
            }

            @Override
            protected void onCompletion(String value, Throwable error, boolean cancelled) {
                // A thrown error and an empty reply both end here with nothing done; only a
                // non-empty body is parsed as update JSON, and a parse failure is just printed.
                if (!TextUtils.isEmpty(value)) {
                    try {
                        AppUpdateInfo appUpdateInfo=new AppUpdateInfo(value);
                        startDownLoad(appUpdateInfo.getDownloadUrl(),appUpdateInfo.getVersionCode(),appUpdateInfo.getMd5());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void startDownLoad(String url,int versionCode,String md5){
        Logger.get().setShowLog(true);
        DebugLog.log("url:"+url);
        // isPermitLoad is false only when a saved package of this app at the server version or
        // newer already exists; in that case it is offered for install instead of being fetched
        // again.
        if(FileDownloadManager.getInst().isPermitLoad(versionCode)){
            FileDownloadManager.getInst().startDownLoad(url,md5);
        }else{
            FileDownloadManager.getInst().showInstallNotify();
        }
    }

}
