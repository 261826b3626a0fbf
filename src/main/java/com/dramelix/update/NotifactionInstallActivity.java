/*
 * Install prompt screen: shows the update description saved in the "apkDownOk" preferences, then
 * either opens the system package installer on the APK path stored there or just closes.
 */
package com.dramelix.update;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.dramelix.telephony.settings.AppInfo;

import java.io.File;

public class NotifactionInstallActivity extends Activity{
    public TextView laterButton;
    public TextView updateNowButton;
    public TextView promptText;
    
	private String apkPath;
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.update_ask);
		promptText = (TextView) findViewById(R.id.update_ask_prompt_text);
		laterButton = (TextView) findViewById(R.id.update_ask_update_later_btn);
		updateNowButton = (TextView) findViewById(R.id.update_ask_update_now_btn);
		// Replaces the layout's button label with the install wording.
		updateNowButton.setText("立刻安装");
		SharedPreferences mSharedPreferencesFilePath = getSharedPreferences("apkDownOk", MODE_PRIVATE);
		// Null when no path was saved, in which case new File(apkPath) in the click handler
		// throws.
		apkPath =   mSharedPreferencesFilePath.getString("filepath", null);
		String updateData = mSharedPreferencesFilePath.getString("updatedirary", null);
		promptText.setText(updateData);
		
		updateNowButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
				// Needed so the installer can be started as its own task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				// The red-dot flags are cleared only once the installer has been started, not when
				// the user picks later.
				AppInfo.getInstance(NotifactionInstallActivity.this).setRedDotGeneralOn(false);
				AppInfo.getInstance(NotifactionInstallActivity.this).setRedDotNewFunctionIntroOn(false);
				finish();
			}
		});
		laterButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		}); 
	}
}
