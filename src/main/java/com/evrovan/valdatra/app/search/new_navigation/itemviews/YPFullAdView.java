/*
 * Full-screen ad overlay with a background image and a close button. setData takes the image url,
 * click action and pingback key from the ad's background, removes the cached file of the
 * previously shown url, and loads the image. Once the image is ready, shouldShow spends one
 * display count stored under the ad's setting key, and the view is shown or hidden to match.
 * Closing hides the view and records a dismiss pingback; tapping the image runs the click action
 * and hides the view.
 */
package com.evrovan.valdatra.app.search.new_navigation.itemviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.act_basic.ActClick;
import com.evrovan.valdatra.app.act_basic.ActIcon;
import com.evrovan.valdatra.app.search.new_navigation.act_entity.YPFullAdItem;
import com.evrovan.valdatra.app.search.new_navigation.itemviews.AutoImageView.ImageLoadListener;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.codec.HashUtil;
import com.evrovan.valdatra.core.util.io.FileUtils;
import com.evrovan.valdatra.core.util.io.FilePaths;

public class YPFullAdView extends FrameLayout implements View.OnClickListener {

	private Context context;
	private View layoutView;
	private AutoImageView bgImage;
	/**
	 * Empty means no show or dismiss pingback is recorded.
	 */
	private String pingbackKey = "";
	private YPFullAdItem adItem;
	private ActClick clickAction;

	public YPFullAdView(Context context) {
		super(context);
		initView(context);
	}

	public YPFullAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public YPFullAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		layoutView = LayoutInflater.from(this.context).inflate(R.layout.yp_full_ad_layout, this);
		findViewById(R.id.yp_full_ad_close).setOnClickListener(this);
		bgImage = (AutoImageView)findViewById(R.id.yp_full_ad_bg);
		bgImage.setOnClickListener(this);
	}
	
	private static String buildPicPath(String url){
		// Uses the same folder name and MD5 naming as AutoImageView's cache, with the subfolder
		// joined into the name.
		return FilePaths.joinPath(ServiceLocator.getInstance().getStoragePath(), "YP_PICs/" + HashUtil.md5(url.getBytes()));
	}
	
	public void setData(YPFullAdItem adItem) {
		if (adItem == null) {
			return;
		}
		// Reset so an ad without a pingback does not reuse the previous ad's key.
		pingbackKey = "";
		this.adItem = adItem;
		String url = "";
		if(this.adItem.backgroud!=null){
			ActIcon icon = this.adItem.backgroud.icon;
			if(icon!=null){
				url = icon.url;
			}
			clickAction = this.adItem.backgroud.click;
			if(clickAction!=null && this.adItem.backgroud.click.pb!=null){
				pingbackKey = adItem.backgroud.click.pb.k;
			}
		}
		// Runs before the load, so the new url is recorded and the old file removed before any
		// download starts.
		cacheImage(url);
		// The listener is set before load because a cached or color image is applied inside load
		// itself.
		bgImage.setOnImageRadyListener(new ImageLoadListener(){

			@Override
			public void onImageReady(AutoImageView imageView, Drawable drawable) {
				boolean shouldDiaplay = shouldShow();
				YPFullAdView.this.setVisibility(shouldDiaplay ? View.VISIBLE : View.GONE);
				if(shouldDiaplay){
					if(!TextUtils.isEmpty(pingbackKey)){
						PingbackService.getInst().increamentPingBackCount(pingbackKey + "_show");
					}
				}
			}
			
		});
		if(!TextUtils.isEmpty(url)){
			// With an empty url nothing loads, the listener never fires, and the visibility stays
			// as it was.
			bgImage.load(2, -1, "YP_PICs", url);
		}
	}
	
	// Remembers the current image url and deletes the cached file of the previous one.
	private void cacheImage(String url){
		if(TextUtils.isEmpty(url)){
			return;
		}
		String oldUrl = SharedPrefs.getInstance().getString("fullad_last_img_url", "");
		// When the url changes, the new one is stored first and then the old file is deleted; a
		// failed delete is only logged.
		if(!oldUrl.equals(url)){
			SharedPrefs.getInstance().putString("fullad_last_img_url", url);
			try{
				FileUtils.deleteFile(buildPicPath(oldUrl));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	// Consumes one of the remaining display counts stored under the ad's setting key.
	private boolean shouldShow(){
		boolean shouldDiaplay = false;
		// No expire info or no setting key means the ad is never shown.
		if(adItem!=null && adItem.expired!=null){
			String key = adItem.expired.setting_key;
			if(!TextUtils.isEmpty(key)){
				// The stored count defaults to click_count. With click_count 2 the ad shows twice,
				// saving 2-1=1 and then 1-1=0; the third time -1 fails the check and nothing is
				// saved.
				int currentCount = SharedPrefs.getInstance().getInt(key, adItem.expired.click_count) - 1;
				if(currentCount>=0){
					SharedPrefs.getInstance().putInt(key, currentCount);
					shouldDiaplay = true;
				}
			}
		}
		return shouldDiaplay;
	}
	
	private void performAdClick(){
		try{
			if(clickAction!=null){
				clickAction.release();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yp_full_ad_close:
			setVisibility(View.GONE);
			// Only closing records a dismiss pingback; a tap on the image records none here.
			if(!TextUtils.isEmpty(pingbackKey)){
				PingbackService.getInst().increamentPingBackCount(pingbackKey + "_dismiss");
			}
			break;
		case R.id.yp_full_ad_bg:
			// The click action runs before the view hides; errors from it are logged in
			// performAdClick and the view still hides.
			performAdClick();
			setVisibility(View.GONE);
			break;
		}
	}
}
