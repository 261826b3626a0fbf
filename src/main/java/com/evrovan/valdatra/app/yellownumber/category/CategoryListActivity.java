/*
 * Shows the entries of one category as a letter-indexed list, with a side letter bar that jumps
 * the list and briefly shows the touched letter in a floating overlay window. The category name is
 * read from the DrawableCache default key. onCreate builds the views, the adapter and the overlay,
 * and onStart regroups the category's items every time the activity becomes visible. The overlay
 * is added to the WindowManager in onCreate and removed in onDestroy. One shared ClearOverlayTask
 * hides it a second after the last letter touch.
 */
package com.evrovan.valdatra.app.yellownumber.category;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.bootstrap_ad.banner.AdType;
import com.evrovan.valdatra.app.bootstrap_ad.banner.BannerAdManager;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.ui.widget.indexlist.HeadListView;
import com.evrovan.valdatra.app.ui.widget.indexlist.LetterListView;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.telephony.DrawableCache;

public class CategoryListActivity extends Activity {
	
    private ValdatraActionBar actionBar;
    private HeadListView dataList;
    private LetterListView letterList;
    private TextView overlayView;
	private CategoryListAdapter adapter;
	private ClearOverlayTask hideOverlayTask;

	private DrawableCache yellowNumberService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so the slide-in animation is applied as the activity opens.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

		super.onCreate(savedInstanceState);
		
		if(getIntent() == null){
			finish();
		}
		
		// Kept for onStart's item lookup. getCategoryName fetches the service from the locator
		// again instead of using this field.
		yellowNumberService = ServiceLocator.getInstance().get(DrawableCache.class);

		// With an empty name the activity finishes without creating any views, so actionBar and
		// adapter stay null. onStart repeats the same check before it touches them.
		if (TextUtils.isEmpty(getCategoryName())) {
			Toast.makeText(this, "数据异常", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			setContentView(R.layout.common_number_seach_category_list_layout);

			actionBar = (ValdatraActionBar) findViewById(R.id.action_bar);

			actionBar.setBackAction(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			dataList = (HeadListView) findViewById(R.id.data_list);
			dataList.setDivider(null);
			adapter = new CategoryListAdapter(this);

			dataList.setAdapter(adapter);

			letterList = (LetterListView) findViewById(R.id.LetterListView);
			// Letter touches move the list to the first entry of that letter and show the overlay.
			letterList.setOnTouchingLetterChangedListener(new LetterSelectionHandler());
			letterList.setColor("#828282");

			hideOverlayTask = new ClearOverlayTask();
			
			// The overlay must exist before letters are touched; the touch handler skips the
			// overlay while it is null.
			addOverlayView();
			
			showBanner();
		}
	}
	
	private void showBanner() {
		BannerAdManager.showBanner(this, AdType.LIST);
	}

	private String getCategoryName(){
		return ServiceLocator.getInstance().get(DrawableCache.class).getDefaultKey();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Read again on every start, so the list is rebuilt each time the activity comes back into
		// view.
		String name = getCategoryName();

		if (TextUtils.isEmpty(name)) {
			finish();
		} else {
			actionBar.setTitle(name);
			adapter.groupByLetter(yellowNumberService.getItemsFor(name));
			// groupByLetter only replaces the adapter's sections, so the list must be told to
			// re-query the count and rows.
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// The overlay was added to the WindowManager directly and is not part of the activity's
		// view tree, so it has to be removed by hand. Clearing the field makes any pending
		// ClearOverlayTask do nothing.
		if(overlayView!=null){
			((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(overlayView);
			overlayView = null;
		}
		super.onDestroy();
	}
	
	private class LetterSelectionHandler implements LetterListView.OnTouchingLetterChangedListener{

		@Override
		public void onTouchingLetterChanged(String s) {
			// Null when the letter has no entries; the list then stays where it is, but the
			// overlay still shows the letter.
			Integer position=adapter.getPositionForLetter(s);
			if(position!=null){
				dataList.setSelection(position);
			}
			if(overlayView!=null){
				overlayView.setText(s);
				overlayView.setVisibility(View.VISIBLE);
				// restart the delay that hides the letter overlay
				TaskExecutor.getInstance().cancel(hideOverlayTask);
				// Cancelling before posting keeps one pending hide only: touching A and then B 500
				// ms later hides the overlay at 1500 ms, not at 1000 ms.
				TaskExecutor.getInstance().postDelayed(hideOverlayTask, 1000L);
			}
			
		}
	}
	
	private class ClearOverlayTask implements Runnable{
		@Override
		public void run() {
			try{
				if(overlayView!=null){
					overlayView.setVisibility(View.GONE);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
	}
	
	private void addOverlayView(){
		overlayView = (TextView)LayoutInflater.from(this).inflate(R.layout.message_contact_overlay, null);
		// Stays invisible until the first letter touch.
		overlayView.setVisibility(View.INVISIBLE);
		// The window wraps the letter text, and it neither takes touches nor takes focus, so input
		// still reaches the list and the letter bar beneath it.
		WindowManager.LayoutParams windowManagerParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlayView, windowManagerParams);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key here lets the reverse slide animation run. Every other key keeps
		// the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
