/*
 * Runs a full-screen guide in which two drawable images are each placed in their own inflated page
 * view. The pages go to a ViewPager through GuideAdapter, and page-change and touch events go to
 * GuidePageListener and GuideTouchListener, each constructed with this activity. Tapping the guide
 * button finishes the activity.
 */
package com.evrovan.valdatra.app.guid;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.BaseActivity;

import java.util.ArrayList;

public class GuidFirstActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager pager;
	ArrayList pageViews;
	int[] dotImageIds = {R.drawable.hmt_dot_1};
	float pageOffset = 0;
	ImageView dotIndicator;
	ImageButton guideButton;
	boolean pageScrolled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Hides the status bar so the guide images can fill the whole display.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.guid_first_layout);
		guideButton = (ImageButton) findViewById(R.id.guide_btn);
		guideButton.setOnClickListener(this);
		dotIndicator = (ImageView) findViewById(R.id.guid_dot);

		pageViews = new ArrayList();
		int guideImageIds[] = {R.drawable.hmt_guid_01, R.drawable.hmt_guid_02};
		for (int guideImageId : guideImageIds)
		{
			// A fresh page is inflated for each image, so the two pages share no views; with a
			// null parent the item layout's root layout attributes are not applied.
			View pageView = LayoutInflater.from(this.getApplicationContext()).
					inflate(R.layout.guid_huangye_image_item, null);

			ImageView imageView = (ImageView) pageView.findViewById(R.id.iguide_img);
			int screenWidth = getWindowManager().getDefaultDisplay().getWidth();                     
			getWindowManager().getDefaultDisplay().getHeight();  

			Bitmap bmp = BitmapFactory.decodeResource(getResources(), guideImageId);
			// Only on the GT-N7000 device is the bitmap rescaled, by screen width over 600. For an
			// 800-pixel-wide screen the factor is 800 / 600 ≈ 1.33 in both axes, and createBitmap
			// returns a new scaled bitmap.
			if ("GT-N7000".equals(Build.DEVICE)) {  
				Matrix matrix = new Matrix(); 
				float scaleWidht = (screenWidth / 600.0f); 
				float mFactor = Math.min(scaleWidht, scaleWidht);
				matrix.postScale(mFactor, mFactor); 
				bmp = Bitmap.createBitmap(bmp, 0, 0, 
						bmp.getWidth(), bmp.getHeight(), matrix, true);
			}   

			imageView.setImageBitmap(bmp);     
			// FIT_XY stretches the bitmap to the view's bounds without keeping its aspect ratio.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);

			pageViews.add(pageView);

		}
		pager = (ViewPager) findViewById(R.id.guid_pager);
		pager.setAdapter(new GuideAdapter(this, pageViews));
		pager.setOnPageChangeListener(new GuidePageListener(this));
		pager.setOnTouchListener(new GuideTouchListener(this));

	}

	@Override
	public void onClick(View v) {

		finish();
	}
}
