/*
 * Shows a panel of recommended entries described by intent extras, sliding it up over a dimming
 * background. The extras carry four parallel lists (icon ids, icon URLs, descriptions, action
 * keys), and each index becomes one tappable row. A row's icon comes from a bundled resource, or
 * else a cached file, or else a placeholder while a download runs. Tapping a row launches the
 * intent built from its action key, records pingback data and closes the page. If nothing is
 * tapped, a runnable closes the page after 20 seconds, and onNewIntent rebuilds the rows from new
 * extras.
 */
package com.evrovan.valdatra.app.callshow.recommend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.recommendation.RecommendCacheFile;
import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;
import com.evrovan.util.ViewUtil;
import com.evrovan.valdatra.app.util.ImageDownloader;
import com.evrovan.valdatra.app.util.NumberParser;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.TaskExecutor;
import com.evrovan.valdatra.core.util.codec.ByteTextCodec;
import com.evrovan.valdatra.core.util.io.FileUtils;
import com.evrovan.valdatra.framework.acts.schemes.SchemeIntents;

import java.util.List;

public class CallShowRecommendActivity extends Activity {

	/**
	 * Rows are added here; its message queue also holds the pending autoDismissTask.
	 */
	private LinearLayout itemContainer;
	private String phoneNumber;
	private View contentView;
	private View backgroundView;

	/**
	 * Parallel to descriptions, actions and iconUrls: index i in each list describes row i.
	 */
	private List<Integer> iconIds;
	private List<String> descriptions;
	private List<String> actions;
	private List<String> iconUrls;
	
	/**
	 * Optional and indexed like the rows; may be null or shorter than them.
	 */
	private List<String> pingbackPairs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.call_show_recommend_layout);
		this.itemContainer = (LinearLayout) this.findViewById(R.id.call_show_recommend_item_frame);
		this.contentView = this.findViewById(R.id.call_show_recommond_content_area);
		this.backgroundView = this.findViewById(R.id.call_show_recommond_bg_layyer);
		loadIntentData(this.getIntent());

		this.playEnterAnimation();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent() returning the newest intent rather than the one that created the
		// activity.
		this.setIntent(intent);
		this.loadIntentData(intent);
	}

	private void playEnterAnimation() {
		// The 30 ms delay lets layout run first, so contentView.getHeight() gives a real height
		// for the slide offset.
		this.contentView.postDelayed(new Runnable() {

			@Override
			public void run() {
				contentView.clearAnimation();
				backgroundView.clearAnimation();

				// Starts one full height below its place, e.g. a 400 px panel moves from +400 to
				// 0.
				TranslateAnimation anim = new TranslateAnimation(0, 0, contentView.getHeight(), 0);
				anim.setDuration(250);
				anim.setFillAfter(true);
				contentView.setVisibility(View.VISIBLE);
				contentView.startAnimation(anim);

				// With fill-after set, the background stays at 0.65 alpha instead of jumping back
				// when the animation ends.
				AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 0.65f);
				alphaAnimation.setDuration(250);
				alphaAnimation.setFillAfter(true);
				backgroundView.setVisibility(View.VISIBLE);
				backgroundView.startAnimation(alphaAnimation);
			}
		}, 30);
	}

	private void loadIntentData(Intent intent) {

		this.phoneNumber = intent.getStringExtra("phone_number");
		this.iconIds = intent.getIntegerArrayListExtra("key_icon_array");
		this.iconUrls = intent.getStringArrayListExtra("key_icon_url_array");
		this.descriptions = intent.getStringArrayListExtra("key_desc_array");
		this.actions = intent.getStringArrayListExtra("key_act_array");
		
		this.pingbackPairs = intent.getStringArrayListExtra("pingback_pair");

		// On any missing list or size mismatch this returns early, leaving existing rows in place
		// and scheduling no dismissal.
		if (iconIds == null || descriptions == null || actions == null || iconUrls == null || (iconIds.size() < 0) || iconIds.size() != descriptions.size()
				|| iconIds.size() != actions.size() || iconIds.size() != iconUrls.size()) {
			return;
		}

		// Clears earlier rows so a new intent replaces the list instead of appending to it.
		this.itemContainer.removeAllViews();

		TaskExecutor executor = ServiceLocator.getInstance().getService(TaskExecutor.class);
		for (int i = 0; i < iconIds.size(); i++) {
			final View view = LayoutInflater.from(this).inflate(R.layout.call_show_recomment_item2, null);
			String iconUrl = this.iconUrls.get(i);
			String desc = descriptions.get(i);
			final int id = NumberParser.resolveIcon(iconIds.get(i));

			final String cacheFile = RecommendCacheFile.buildCacheFile(iconUrl);

			final View iconView = view.findViewById(R.id.call_show_item_icon);
			// A negative resolved id means there is no bundled icon, so the cached file or a
			// download is used instead.
			if (id < 0) {
				if (!FileUtils.isFile(cacheFile)) {
					// The placeholder stays if the URL is empty or the download reports an error.
					iconView.setBackgroundResource(R.drawable.recommend_item_icon_tuijian);
					if (!TextUtils.isEmpty(iconUrl)) {
						ImageDownloader.getInstance().downloadBitmap(executor, iconUrl, cacheFile, new ImageDownloader.ImageDownloadCallback() {

							@Override
							public void onSuccess(String imagePath) {
								try {
									Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
									BitmapDrawable d = new BitmapDrawable(bitmap);
									iconView.setBackgroundDrawable(d);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onError(int errorCode) {
								// do nothing
							}
						});
					}
				}else{
					try {
						Bitmap bitmap = BitmapFactory.decodeFile(cacheFile);
						BitmapDrawable d = new BitmapDrawable(bitmap);
						iconView.setBackgroundDrawable(d);
					} catch (Exception e) {
						// If decoding the cached file throws, the row falls back to the
						// placeholder.
						iconView.setBackgroundResource(R.drawable.recommend_item_icon_tuijian);
						e.printStackTrace();
					}
				}
			} else {
				View icon = view.findViewById(R.id.call_show_item_icon);
				icon.setBackgroundResource(id);
			}

			TextView textView = (TextView) view.findViewById(R.id.call_show_item_text);
			textView.setText(desc);

			final String act = this.actions.get(i);
			final int index = i;

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = SchemeIntents.buildIntentForKey(act);
					if (intent != null) {
						// The count key carries the row index, e.g. row 2 gives "YP_G_C2".
						PingbackService.getInst().increamentPingBackCount("YP_G_C" + index);
						if(pingbackPairs != null && index < pingbackPairs.size()){
							// each pair is "<key>-#-<value>"
							String pingbackPair = pingbackPairs.get(index);
							// Only entries that split into exactly two parts are recorded; the
							// value is prefixed with the phone number, e.g. number 123 with value
							// v gives "123_v" before encoding.
							String[] ss = pingbackPair.split("-#-");
							if(ss.length == 2){
								PingbackService.getInst().addPingBackContent(ss[0], new ByteTextCodec().encodeString(String.format("%s_%s", phoneNumber, ss[1])), false);
							}
						}
						intent.putExtra("key_is_from_tuijian", true);
						intent.putExtra("key_should_turn_to_main_page", true);
						startActivity(intent);
					}
					// The page closes whether or not an intent was built for the action.
					itemContainer.removeCallbacks(autoDismissTask);
					finishActivity();
				}
			});

			// Each row is a fixed 58 dp high.
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(this, 58.0F));
			this.itemContainer.addView(view, lp);

			// The last row hides its separator line.
			if (i == iconIds.size() - 1) {
				view.findViewById(R.id.call_show_item_sep_line).setVisibility(View.GONE);
			}
		}

		PingbackService.getInst().addPingBackContent("YP_G_N@64", new ByteTextCodec().encodeString(this.phoneNumber), false);
		
		// Removing the task before posting means each reload restarts the 20 s window instead of
		// queueing a second dismissal.
		this.itemContainer.removeCallbacks(this.autoDismissTask);
		ViewUtil.postDelayed(this.itemContainer, 20000L, this.autoDismissTask);
	}

	// closes the page when the user does not pick an item in time
	private Runnable autoDismissTask = new Runnable() {

		@Override
		public void run() {
			// Drops any other pending post of this runnable before finishing.
			itemContainer.removeCallbacks(autoDismissTask);
			finishActivity();
		}
	};
	
	/**
	 * Both the tap handler and the timer close the page through here; any exception from finish()
	 * is ignored.
	 */
	private void finishActivity(){
		try{
			this.finish();
		}catch(Exception e){
			
		}
	}
}
