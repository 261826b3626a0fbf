package com.evrovan.valdatra.app.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evrovan.valdatra.framework.network.CompositeCodec;

import java.net.URLEncoder;
import java.util.ArrayList;

public class UrlCollector {
	private volatile ArrayList<String> pendingUrls = new ArrayList<String>();
	
	private CompositeCodec encoder = new CompositeCodec();
	
	private Context context;
	
	private String sourceTag = "";
	
	public UrlCollector(Context context) {
		this(context, "");
	}
	
	public UrlCollector(Context context, String sourceTag) {
		this.context = context;
		this.sourceTag = sourceTag;
	}
	
	private ArrayList<String> getPendingUrls() {
		if (null == pendingUrls)
				pendingUrls = new ArrayList<String>(14);
		
		return pendingUrls;
	}
	
	public void collectUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			ArrayList<String> localArr = getPendingUrls();
		    localArr.add(url);	
		    // Upload once seven urls have been gathered
		    if (localArr.size() >= 7)
			    flushUrls();
		}
	}
	
	private static String appendSourceParam(String url, String sourceFrom) {
		if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(sourceFrom)) {
			try {
				String hmtSrcParameter = "sgyp_src=" + URLEncoder.encode(sourceFrom, "utf-8");
				// The query ends where the fragment begins; a '?' inside the fragment starts no query.
				int poundIndex = url.indexOf('#');
				int queryEnd = poundIndex >= 0 ? poundIndex : url.length();
				int posMark = url.indexOf('?');
				if (posMark >= 0 && posMark < queryEnd) {
					if (posMark < queryEnd - 1)
						hmtSrcParameter = "&" + hmtSrcParameter;		
				} else
					hmtSrcParameter = "?" + hmtSrcParameter;
				
				if (poundIndex >= 0) {
					String postFix = url.substring(poundIndex);
					String urlBasePart = url.substring(0, poundIndex);
					url = String.format("%s%s%s", urlBasePart, hmtSrcParameter, postFix);
				} else
					url += hmtSrcParameter;
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return url;
	}
	
	
	private void uploadUrls(final ArrayList<String> urls) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				StringBuilder sb = new StringBuilder();
				for (String url : urls) {
					sb.append(appendSourceParam(url, sourceTag));
					sb.append("\t");
				}
				
				Intent requestIntent = new Intent("INTENT_ACTION_valdatra_LU");
				requestIntent.putExtra("LU", 
						encoder.encode(sb.toString()));
				requestIntent.setPackage(context.getPackageName());
				context.sendBroadcast(requestIntent);
			}
		}).start();	
	}
	
	public String[] parseUploadReply(Intent replyIntent) {
		String[] arr = null;
		if ("INTENT_ACTION_valdatra_LU".equals(replyIntent.getAction())) {
			  byte[] bytes = replyIntent.getByteArrayExtra("LU");
			  if (null != bytes) {
				  String replyRaw = encoder.decodeToString(bytes);
				  if (!TextUtils.isEmpty(replyRaw)) 
					  arr = replyRaw.trim().split("\t");
			  }
		}
		
		return arr;
	}
	
	public void flushUrls() {
		ArrayList<String> localArr = pendingUrls;
		pendingUrls = null;
		if (null != localArr && localArr.size() != 0) {
			uploadUrls(localArr);
		}
	}
}
