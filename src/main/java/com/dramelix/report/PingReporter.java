package com.dramelix.report;

import com.dramelix.util.Logger2;

public class PingReporter
{
	public int sendAlive(){


		Logger2.error("ClientMgr", "executeSendAlive");
		RequestConfig config = RequestConfig.getInstance();
		String url = config.getUrl(RequestConfig.URL_ALIVE);
		HttpSender sender = new HttpSender();
		return sender.sendAlive(url);
	}

	public int sendKpi()
	{
		Logger2.error("ClientMgr", "executeSendKpi");
		RequestConfig config = RequestConfig.getInstance();
		String url = config.getUrl(RequestConfig.URL_KPI);
		HttpSender sender = new HttpSender();
		return sender.sendKpi(url);
	}
}
