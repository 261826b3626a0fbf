package com.dramelix.report;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.evrovan.valdatra.core.http.NetworkChangeListener;
import com.evrovan.valdatra.core.http.NetworkState;
import com.evrovan.valdatra.framework.task.DebouncedRunner;
import com.evrovan.valdatra.framework.refresh.LoaderTask;
import com.dramelix.SmsHelper;
import com.dramelix.network.ResourceDownloader;
import com.dramelix.os.SmsDatabaseHelper;
import com.dramelix.telephony.settings.AppInfo;
import com.dramelix.update.FaceImageDownLoad;
import com.dramelix.util.StoragePathUtil;

import java.io.File;

public class NetworkReportScheduler implements NetworkChangeListener
{

	private final Context context;
	private final PingReporter reporter;
	private final DebouncedRunner retryTask;
	private final int retryLimit = 3;
	private static String lastAliveKey = "slg_last_send_alive";
	private static String lastKpiKey = "slg_last_send_kpi";
	private static String aliveRetryKey = lastAliveKey + "_Retry";
	private static String kpiRetryKey = lastKpiKey + "_Retry";
	
	public NetworkReportScheduler(Context context)
	{
		this.context = context;

		this.reporter = new PingReporter();

		this.retryTask = new DebouncedRunner(new LoaderTask()
        {
			@Override
			public Object call() throws Exception
			{
				return callOffline();
			}

			public Boolean callOffline() throws Exception
			{
				return call(Boolean.valueOf(false));
			}

			@Override
			public boolean call(Object state) throws Exception
			{

				boolean netState = (Boolean) state;
				AppInfo appInfo = AppInfo.getInstance(SmsHelper.getAppContext());
				
				if (isDue(netState, lastAliveKey) && (trySendAlive()||appInfo.checkRetry(aliveRetryKey, retryLimit))){
					appInfo.clearRetryFlag(aliveRetryKey);
					DeviceInfo2.getInstance().saveTime(lastAliveKey);
				}
				if (isDue(netState, lastKpiKey) && (trySendKpi()||appInfo.checkRetry(kpiRetryKey, retryLimit))){
					appInfo.clearRetryFlag(kpiRetryKey);
					DeviceInfo2.getInstance().saveTime(lastKpiKey);
				}
				if (netState){
					if (isFaceImageDue() && (FaceImageDownLoad.getInstance().updataImageVerdata()||appInfo.checkRetry("settingPref_faceImageTime_Retry", retryLimit))) {
						appInfo.clearRetryFlag("settingPref_faceImageTime_Retry");
						appInfo.setFaceImageCheckTime(System.currentTimeMillis());
					}
					if (isPublicDataDue() && (sendPublicDataRequest()||appInfo.checkRetry("Setting_Need_Send_Public_Data_Retry", retryLimit))){
						appInfo.clearRetryFlag("Setting_Need_Send_Public_Data_Retry");
						appInfo.setPublicDataCheckTime(System.currentTimeMillis());
					}
					if (isAdDue() && (sendAdRequest()||appInfo.checkRetry("Setting_Need_Send_Public_Ad_Retry", retryLimit))){
						appInfo.clearRetryFlag("Setting_Need_Send_Public_Ad_Retry");
						appInfo.setAdCheckTime(System.currentTimeMillis());
					}
				}
				return true;
			}
		});
	}

	@Override
	public void onNetworkChanged(NetworkState state)
	{
		if (state.isWifi() || state.isMobile())
		{
			this.retryTask.trigger(state.isWifi());
		}
	}


	private boolean trySendAlive(){
		boolean rs = false;
		if (reporter.sendAlive() == 200){
			SmsDatabaseHelper.getDefaultInstance().trimMsgRecog();
			SmsDatabaseHelper.getDefaultInstance().cleanLingLogInfo();
			AppInfo.getInstance(context).setAppActiveAlive(0);
			rs = true;
		}
		return rs;
	}
	private boolean trySendKpi(){
		boolean rs = false;
		if (reporter.sendKpi() == 200){
			KpiManager.getInstance().cleanKpi();
			rs = true;;
		}
		return rs;
	}
	
	/**
	 * 判断本次任务是否应该触发
	 * 
	 * @param net
	 * 环境网络状况
	 * @param key
	 * 任务标识
	 * @return
	 */
	private boolean isDue(boolean net, String key) {
		long lastTime = DeviceInfo2.getInstance().getLastTime(key);
		// 设置任务所需环境的时间间隔
		long period;
		if (net) {
			period = 8 * 60 * 60 * 1000;
		} else {
			period = 3 * 24 * 60 * 60 * 1000;
		}
		long now = System.currentTimeMillis();
		if (now - lastTime >= period) {
			return true;
		} else {
			return false;
		}
	}
	
	private boolean isAdDue(){
		long now = System.currentTimeMillis();
		long lastCheckTime = AppInfo.getInstance(SmsHelper.getAppContext()).getAdCheckTime();
		if (lastCheckTime == 0 || (now-lastCheckTime) >= 8 * 60 * 60 * 1000) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isPublicDataDue()
	{
		long now = System.currentTimeMillis();
		long lastCheckTime = AppInfo.getInstance(SmsHelper.getAppContext()).getPublicDataCheckTime();
		if (lastCheckTime == 0 || (now-lastCheckTime) >= 8 * 60 * 60 * 1000) {
			return true;
		}else {
			return false;
		}
	}
	
	private boolean isFaceImageDue() {
		long now = System.currentTimeMillis();
		long lastCheckTime = AppInfo.getInstance(SmsHelper.getAppContext()).getFaceImageCheckTime();
		if (lastCheckTime == 0 || (now-lastCheckTime) >= 7 * 24 * 60 * 60 * 1000) {
			return true;
		}else {
			return false;
		}
	}
	
	// 8193: public data update check result
	private static boolean sendPublicDataRequest()
	{
		return new ResourceDownloader(handler).checkUpdate(SmsHelper.onServer("http://api.sms.example/pubnumber/helper.php"),
				AppInfo.getInstance(SmsHelper.getAppContext()).getPublicDataVersion(), 8193);
	}
	
	// 8194: ad data update check result
	private static boolean sendAdRequest()
	{
		return new ResourceDownloader(handler).checkUpdate(SmsHelper.onServer("http://api.sms.example/api/publicmsg.php"),
				AppInfo.getInstance(SmsHelper.getAppContext()).getAdDataVersion(), 8194);
	}
	
	static Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
            	AppInfo appInfo = AppInfo.getInstance(SmsHelper.getAppContext());
            	switch (msg.what)
                {
                case 8193:
                   
                    ResourceDownloader.UpdateInfo updateInfo = (ResourceDownloader.UpdateInfo) msg.obj;
                    String downloadUrl = updateInfo.getUrl();
                    long size = updateInfo.getSize();
                    long version = updateInfo.getVersion();
                    if(version > appInfo.getPublicDataVersion() && size > 0) {
                        uploadPublicData(downloadUrl, version);
                    }
                	break;
                case 8194:
                	updateInfo = (ResourceDownloader.UpdateInfo) msg.obj;
                    downloadUrl = updateInfo.getUrl();
                    size = updateInfo.getSize();
                    version = updateInfo.getVersion();
                    if (version > appInfo.getAdDataVersion() && size > 0) {
                        uploadAdData(downloadUrl, version);
                    }
                    break;
                default:
                    break;
                }
                super.handleMessage(msg);
            } catch (Exception e){
            	e.printStackTrace();
            }
        }
    };
	private static void uploadPublicData(String url, Long version){
        new ResourceDownloader().downloadFile(url, version, StoragePathUtil.getBaseDirectory(SmsHelper.getAppContext())+File.separator+"app_data.txt",
                                              "PublicData");
    }
    private static void uploadAdData(String url, Long version){
        new ResourceDownloader().downloadFile(url, version, StoragePathUtil.getBaseDirectory(SmsHelper.getAppContext())+File.separator+"AdData",
                                              "AdData");
    }
}
