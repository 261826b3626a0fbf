/*
 * Builds a frame view that inflates a module layout and fills its content area with a CpuAdView
 * created from the app and placement ids held on AdDemoActivity. Besides construction, its one
 * public action is openNewsPage, which starts ResultPartnerDetailActivity on the view's own
 * context with a fixed title and address, so callers only need to hold the view.
 */
package com.evrovan.valdatra.app.search.new_main.service.baidu;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.baidu.mobads.CpuAdView;
import com.sg.valdatra.R;
import com.evrovan.valdatra.app.achievement.AdDemoActivity;
import com.evrovan.valdatra.app.ui.ResultPartnerDetailActivity;

public class BaiduAdView extends FrameLayout{
	private RelativeLayout contentLayout;
	private CpuAdView cpuAdView;
	
	public BaiduAdView(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);		
		inflater.inflate(R.layout.yp_baidu_adver_module_layout, this);
		
		contentLayout = (RelativeLayout) findViewById(R.id.yp_baidu_adver_content_layout);
		
		// Both ids are read from static fields on AdDemoActivity when this constructor runs, so
		// later changes to those fields do not reach an ad view already built.
		cpuAdView = new CpuAdView(context, AdDemoActivity.adAppId, AdDemoActivity.adPlaceId, null);
		
		// Fills the content layout in both directions and is centered, so the ad takes the whole
		// module area.
		RelativeLayout.LayoutParams bp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		bp.addRule(RelativeLayout.CENTER_IN_PARENT);
		contentLayout.addView(cpuAdView, bp);
		
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
	


	private void startNewsActivity(Context context) {
		Intent intent = new Intent(context, ResultPartnerDetailActivity.class);
		ResultPartnerDetailActivity.initIntent(intent, "新闻", "https://cpu.baidu.com/1022/APP_ID");
        context.startActivity(intent);
	}
    public void openNewsPage() {
        startNewsActivity(getContext());
    }
}
