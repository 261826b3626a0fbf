/*
 * Counts an "AKD" pingback when opened from the notification, then launches the city picker with a
 * flag asking it to broadcast the city change. It finishes as soon as any result comes back.
 */
package com.evrovan.valdatra.app.notifications.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evrovan.valdatra.app.util.PingbackService;

/**
 *	该Activity用于完成如下功能：
 *		弹出ChooseCityActivity并监听结果，返回结果后关闭自身。
 *	执行过程：
 *		点击notificaiton中的某个文本之后启动，启动ChooseCityActivity
 *		ChooseCityActivity完成之后返回，该Activity关闭自身.
 */
public class ChooseCityInNotificationActivity  extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//stat
		if(getIntent().getBooleanExtra("is_click_from_notification", false)){
			PingbackService.getInst().increamentPingBackCount("AKD");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This runs in onResume, so it runs again each time this activity returns to the
		// foreground, not only on creation.
		Intent intent = new Intent(this,ChooseCityActivitySingleTask.class);
		intent.putExtra("ChooseCityActivity_broadcast_city_change_intent",true);
		//ask for broadcasting city info
		startActivityForResult(intent, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code and data are ignored; any return closes this activity.
		finish();
	}
}
