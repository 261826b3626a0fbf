package com.dramelix.report;

import android.content.Context;

import com.dramelix.os.SmsDatabaseHelper;
import com.dramelix.util.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class KpiManager
{
	private static final KpiManager instance = new KpiManager();
	public static final ExecutorService executor = Executors.newCachedThreadPool();

	public static synchronized KpiManager getInstance()
	{
		return instance;
	}

	public void cleanKpi()
	{
		try
		{
			Logger2.error("KpiMgr", "cleanKpi");
			SmsDatabaseHelper.getDefaultInstance().clearKpiData();
		} catch (Exception e)
		{
			e.printStackTrace();
		}


	}

	 public static void removeKpiAsync(final String key)
     {
    	 executor.execute(new Runnable() { public void run() { 
    		 SmsDatabaseHelper.getDefaultInstance().incrementKpi(key);} });
     }

	 public static void removeKpiAsyncWithContext(final Context context, final String key)
     {
    	 executor.execute(new Runnable() { public void run() { 
    		 SmsDatabaseHelper.getDefaultInstance().incrementKpi(key);} });
     }
	 
    public static void recordKpiAsync(final String key, final long value) {
        executor.execute(new Runnable() {
            public void run() {
                SmsDatabaseHelper.getDefaultInstance().setKpiValue(key, value);
            }
        });
    }

    public static void recordKpiMapAsync(final Map<String, Long> kpiMap) {
        if (!kpiMap.isEmpty()) {
            executor.execute(new Runnable() {
                public void run() {
                	SmsDatabaseHelper smsDatabaseHelper = SmsDatabaseHelper.getDefaultInstance();
                    for (Map.Entry<String, Long> entry : kpiMap.entrySet()) {
                        Long newValue = entry.getValue();
                        if (newValue > 0){
                            smsDatabaseHelper.addKpiValue(entry.getKey(), newValue);
                        }
                    }
                }
            });
        }
    }	 
	public String buildKpiPayload()
	{
		Logger2.error("KpiMgr", "packageKpiData");
		String result = null;
		SmsDatabaseHelper dt = SmsDatabaseHelper.getDefaultInstance();
		ArrayList<HashMap<String, Object>> kpiObjList = dt.getKpiList();

		if (kpiObjList != null)
		{
			StringBuilder sb = new StringBuilder();
			for (HashMap<String, Object> hashMap : kpiObjList)
			{
				String key = (String) hashMap.get("Key");
				Integer value = (Integer) hashMap
						.get("Value");

				sb.append(key).append("=").append(value).append('&');
			}

			if (sb.length() > 3 && sb.charAt(sb.length() - 1) == '&')
			{
				// remove the trailing char '&'
				sb.deleteCharAt(sb.length() - 1);
			}
			result = sb.toString();
		}

		return result;
	}

}
