/*
 * Shows a screen with an action bar and a CpuAdView built from the static app and place ids,
 * centred inside the parent_block layout. onCreate sets the content view first, since addCpuAd
 * looks up parent_block in it.
 */
package com.evrovan.valdatra.app.achievement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.baidu.mobads.CpuAdView;
import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;

import java.io.FileDescriptor;

/**
 * 百青藤
 */
public class AdDemoActivity extends Activity {
	/**
	 * Read by addCpuAd when the view is built, so any change must happen before onCreate runs.
	 */
	public static String adAppId= "YOUR_APP_ID";
	public static String adPlaceId = "YOUR_PLACE_ID";

	private ValdatraActionBar actionBar;
       
        @Override
        protected void onCreate(Bundle savedInstanceState) {
        	super.onCreate(savedInstanceState);
        	setContentView(R.layout.baidu_adver_layout);
        	actionBar = (ValdatraActionBar) findViewById(R.id.action_bar);
        
        	actionBar.bindActivity(null, this);
        	
        	addCpuAd();
        	
        	new FileDescriptor();
        	final FileDescriptor in = FileDescriptor.in;;
        	final FileDescriptor out= FileDescriptor.out;;
       
        }
       
	@SuppressLint("NewApi")
	private void addCpuAd() {
		// 生成受内容保护的CpuAdView
		CpuAdView cpuLayout = new CpuAdView(this, adAppId, adPlaceId, null);
		// 将cpuLayout放到自己的布局中
		RelativeLayout masterParent = (RelativeLayout) findViewById(R.id.parent_block);
		// -2 is WRAP_CONTENT for both width and height, so the ad view keeps its own size and
		// CENTER_IN_PARENT puts it in the middle.
		RelativeLayout.LayoutParams rlCpu = new RelativeLayout.LayoutParams(-2, -2);
		rlCpu.addRule(RelativeLayout.CENTER_IN_PARENT);
		masterParent.addView(cpuLayout, rlCpu);
	}
	
	
}
