/*
 * Decides whether an incoming push payload becomes a system notification, and posts it if so.
 * handle maps the JSON to a PushNotificationItem and drops it when the click, show level, title or
 * content is missing. It then checks shouldShow against per-category switches stored in
 * SharedPrefs under key+"_switch" and counts a "_block" or "_show" pingback. Finally it posts work
 * to the TaskExecutor that builds a notification whose tap opens ClickActivityWrapper with the raw
 * JSON. The single instance is created eagerly, and its constructor seeds each known switch to on
 * when no value is stored yet.
 */
package com.evrovan.valdatra.app.notifications.pushnotification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.notifications.DefaultNotification;
import com.evrovan.valdatra.app.util.CallLabelResolver;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.TaskExecutor;
import com.evrovan.valdatra.framework.acts.JsonMapper;

import org.json.JSONObject;

public class PushNotificationManager {
	
	/**
	 * Categories whose switches are seeded at construction; isEnabled and setEnabled act only on
	 * the first one.
	 */
	private static final String[] SWITCH_KEYS = new String[]{
		"daily_msg"
	};
	
	private PushNotificationManager(){
		super();
		for(String key:SWITCH_KEYS){
			if(!SharedPrefs.getInstance().contains(key+"_switch")){
				setSwitch(key, true);
			}
		}
	}
	
	/**
	 * Switch values are 1 for on, 0 for off and -1 for never stored. "when_switch_on" shows only
	 * for 1. "even_no_switch_exists" shows for 1 or -1 but not for 0. "always" skips the lookup.
	 * Any other level, including null, hides the message.
	 */
	public final boolean shouldShow(String show_level, String msg_category){
		boolean ret = true;
		if(PushNotificationItem.SHOW_LEVEL_ALWAYS.equalsIgnoreCase(show_level)){
			//ignore
		}else {
			int switchValue = getSwitchValue(msg_category);
			if(PushNotificationItem.SHOW_LEVEL_WHEN_SWITCH_ON.equalsIgnoreCase(show_level)){
				ret = 1 == switchValue;
			}else if(PushNotificationItem.SHOW_LEVEL_EVEN_NO_SWITCH_EXISTS.equalsIgnoreCase(show_level)){
				ret = switchValue == 0?false:true;
			}else{
				ret = false;
			}
		}
		return ret;
	}
	
	public final void handle(final JSONObject json){
		final PushNotificationItem item = JsonMapper.fromJson(PushNotificationItem.class, json);
		
		if(item == null || item.click ==null){
			return ;
		}
		if(CallLabelResolver.isAnyBlank(item.show_level,item.title,item.content)){
			return ;
		}
		// Stays empty when click.pb or its key is absent, which turns off both pingback counters
		// below.
		String pingbackKey = "";
		try {
			pingbackKey = item.click.pb.k;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(!shouldShow(item.show_level,item.msg_category)){
			if(!TextUtils.isEmpty(pingbackKey)){
				PingbackService.getInst().increamentPingBackCount(pingbackKey+"_block");
			}
			return ;
		}
		
		if(!TextUtils.isEmpty(pingbackKey)){
			PingbackService.getInst().increamentPingBackCount(pingbackKey+"_show");
		}
		
		TaskExecutor executor = ServiceLocator.getInstance().getService(TaskExecutor.class);
		
		executor.post(new Runnable() {
			
			@Override
			public void run() {
				try {
					Context context = ServiceLocator.getInstance().getContext();
					
					// With the same request code and target class, FLAG_UPDATE_CURRENT makes a
					// later push replace the extras of the existing PendingIntent instead of
					// adding a second one.
					int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
					Intent clickIntent = new Intent();
					clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					// The whole payload is passed rather than the parsed item, so
					// ClickActivityWrapper maps it again on tap.
					clickIntent.putExtra("key_data_str", json.toString());
					clickIntent.setClass(context, ClickActivityWrapper.class);
					
					PendingIntent pendingIntent = PendingIntent.getActivity(
							context, 
							0,  
							clickIntent, 
							pendingFlags);

					new DefaultNotification(
							context,
							R.drawable.call_record_call_in,
							R.drawable.sg_push_default_small_icon,
							item.title,
							item.content,
							2L,
							pendingIntent)
					.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	
	
	private static PushNotificationManager instance = new PushNotificationManager();
	public static final PushNotificationManager getInstance(){
		return instance;
	}
	
	public int getSwitchValue(String key){
		// -1 is the marker for no stored value that shouldShow relies on.
		return SharedPrefs.getInstance().getInt(key+"_switch", -1);
	}
	
	public void setSwitch(String key,boolean on){
		SharedPrefs.getInstance().putInt(key+"_switch", on?1:0);
	}
	
	public boolean isEnabled(){
		return 1 == getSwitchValue(SWITCH_KEYS[0]);
	}
	
	public void setEnabled(boolean on){
		setSwitch(SWITCH_KEYS[0], on);
	}
	
}
