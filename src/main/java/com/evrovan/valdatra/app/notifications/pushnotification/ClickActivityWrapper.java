/*
 * Invisible activity that a tapped push notification opens: it maps the JSON string in the
 * "key_data_str" extra back to a PushNotificationItem, releases its click action, then finishes at
 * once.
 */
package com.evrovan.valdatra.app.notifications.pushnotification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evrovan.valdatra.framework.acts.JsonMapper;

import org.json.JSONObject;

public class ClickActivityWrapper extends Activity{
	
	private void handleIntent(Intent intent){
		PushNotificationItem item = null;
		try {
			String jsonStr = intent.getStringExtra("key_data_str");
			JSONObject json = new JSONObject(jsonStr);
			item = JsonMapper.fromJson(PushNotificationItem.class,json);
			// Exceptions from parsing, mapping or a missing click are caught below, so onCreate
			// still reaches finish().
			item.click.release();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		handleIntent(intent);
		finish();
	}
}
