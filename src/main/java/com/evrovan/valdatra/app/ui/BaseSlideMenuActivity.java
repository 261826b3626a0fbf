/*
 * Base for screens hosted in a SlideMenu that closes the activity once slid away. onCreate
 * installs activity_slidemenu, and the platform then calls onContentChanged. That method finds the
 * menu, sizes it to half the screen width, registers this class as its listener, inflates the
 * primary menu into it and finds the left shade view. Subclasses add their layout with
 * setSlideContentView after super.onCreate.
 */
package com.evrovan.valdatra.app.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.util.DebugLog;
import com.evrovan.valdatra.app.ui.widget.slidemenu.OnSlideListener;
import com.evrovan.valdatra.app.ui.widget.slidemenu.SlideMenu;

public class BaseSlideMenuActivity extends BaseActivity implements OnSlideListener {
	private SlideMenu slideMenu;
	private ImageView slideLeftView;

	@Override
	public void onSlideStateChanged(int state) {

	}

	protected void onMenuClosed() {

	}
	
	@Override
	public final void onSlide(float process) {
		if (slideLeftView != null && process < 1f) {
			ColorDrawable drawable = new ColorDrawable(getResources().getColor(android.R.color.black));
			// Alpha falls linearly from 51 at progress 0 (256 × 0.2) toward 0; at 0.5 it is 25, so
			// the shade is at most about 20% black.
			drawable.setAlpha((int) (256f * (1f - process) * 0.2));
			slideLeftView.setBackgroundDrawable(drawable);
		} else {
			// Once progress reaches 1, the shade is cleared, the onMenuClosed hook runs and the
			// activity finishes.
			slideLeftView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			onMenuClosed();
			finish();
		}
	}

	public final void setSlideContentView(int layoutRes) {
		// Does nothing if called before onContentChanged has set slideMenu.
		if (slideMenu != null)
			getLayoutInflater().inflate(layoutRes, slideMenu, true);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		DebugLog.log("BaseSlideMenuActivity.onAttachedToWindow()");
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		slideMenu = (SlideMenu) findViewById(R.id.slide_menu);
		slideMenu.setup();
		slideMenu.setMenuWidth(getResources().getDisplayMetrics().widthPixels / 2);
		slideMenu.setOnSlideListener(this);
		if (slideMenu != null)
			getLayoutInflater().inflate(R.layout.layout_primary_menu_hanqw, slideMenu, true);
		slideLeftView = (ImageView) findViewById(R.id.slidemenu_left);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_slidemenu);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		DebugLog.log("BaseSlideMenuActivity.onDetachedFromWindow()");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		slideLeftView.setBackgroundColor(getResources().getColor(R.color.black));
		DebugLog.log("BaseSlideMenuActivity.onWindowFocusChanged()" + hasFocus);
	}
}
