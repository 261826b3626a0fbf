/*
 * Guides the user through two settings steps in a fixed order. The first button opens the system
 * app-details page for this package and counts the tap. When the user comes back, onResume enables
 * the second button. Tapping the second button shows an image toast and closes the screen. The
 * counter set_first_count is the only state joining the two steps, so the second step is reachable
 * only after the first was tapped and the activity resumed.
 */
package com.evrovan.valdatra.app.guid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.util.PingbackService;

public class GuidBaseActivity extends Activity implements View.OnClickListener{

    private TextView firstSettingBtn;
    private TextView secondSettingBtn;
    /**
     * Counts taps on the first button; any value above zero means the user has already been sent
     * to the settings page.
     */
    private int set_first_count = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guid_base_layout);
        
        firstSettingBtn = (TextView) findViewById(R.id.guid_set_first);
        firstSettingBtn.setOnClickListener(this);
        firstSettingBtn.setClickable(true);
        secondSettingBtn = (TextView) findViewById(R.id.guid_set_second);
        secondSettingBtn.setOnClickListener(this);
        // The second step starts disabled and greyed, the same look changeState_to_second later
        // gives the first button.
        secondSettingBtn.setClickable(false);
        secondSettingBtn.setBackgroundColor(Color.parseColor("#e0e0e0"));
        secondSettingBtn.setTextColor(Color.parseColor("#a2a2a2"));
    }    
    
    @Override
    protected void onResume() {
    	// Runs on every resume, including the return from the settings page, so the buttons swap
    	// as soon as the user comes back; repeating the swap changes nothing.
    	if(set_first_count>0){
    		changeState_to_second();
    	}
    	super.onResume();
    }


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guid_set_first:
			openAppDetailsPage();
			// Each button records its own pingback tag; this one leaves the activity open so the
			// next onResume can advance the state.
			PingbackService.getInst().increamentPingBackCount("AHI");
			set_first_count++;
			break;
		case R.id.guid_set_second:
			showSuccessToast();
			PingbackService.getInst().increamentPingBackCount("AHJ");
			finish();
			break;
		default:
			break;
		}
	}
    
    private void openAppDetails(String packageName){
        Intent intent = new Intent();
        final int apiLevel = Build.VERSION.SDK_INT;
        // API 9 and above use the public details-settings action with a package URI. Older
        // releases start the settings app's details component directly, with the extra key that
        // release reads: pkg on API 8 and the longer key before that.
        if (apiLevel >= 9) {
        	intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.setData(Uri.fromParts("package", packageName, null));
        } else {
			final String appPkgName = (apiLevel == 8 ? "pkg" : "com.android.settings.ApplicationPkgName");
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			intent.putExtra(appPkgName, packageName);
		}  
        startActivity(intent); 
    }
    
    private void openAppDetailsPage(){
    	String packageName = "com.sg.valdatra";
    	openAppDetails(packageName);
    }

    /**
     * Builds a toast whose whole view is one image, centred and shown for the long duration.
     */
    private void showSuccessToast(){
		Toast toast = new Toast(this);
		toast.setGravity(Gravity.CENTER, 0, 0);
		LinearLayout wrapper = new LinearLayout(this);
		ImageView iv = new ImageView(this);
		iv.setBackgroundResource(R.drawable.set_mi_toast);
		wrapper.addView(iv);
		toast.setView(wrapper);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
    }

    /**
     * Swaps which button is live: the first is disabled and greyed, and the second is enabled with
     * its drawable background and darker text.
     */
    private void changeState_to_second() {
		firstSettingBtn.setClickable(false);
		firstSettingBtn.setBackgroundColor(Color.parseColor("#e0e0e0"));
		firstSettingBtn.setTextColor(Color.parseColor("#a2a2a2"));
		secondSettingBtn.setClickable(true);
		secondSettingBtn.setBackgroundResource(R.drawable.xiaomiguid_btn);
		secondSettingBtn.setTextColor(Color.parseColor("#505050"));
   }
    
}
