/*
 * Base for navigation item views built from a YPClickableItem. initItem inflates the subclass
 * layout, installs a click handler and calls setData, which stores the item's icon and click
 * action and runs bindIcon. The base bindIcon loads the mask overlay and the corner badge when a
 * subclass supplies their view ids. The badge counts down a per-key click budget kept in the
 * MainUpdater store. initExpire reads or seeds that budget, recordClick lowers it on a click, and
 * updateCornerVisibility hides the badge once it reaches zero. Clicks end in onItemClicked, which
 * releases the item's click action.
 */
package com.evrovan.valdatra.app.search.new_navigation.itemviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrovan.valdatra.app.act_basic.ActClick;
import com.evrovan.valdatra.app.act_basic.ActExpired;
import com.evrovan.valdatra.app.act_basic.ActIcon;
import com.evrovan.valdatra.app.search.new_navigation.act_entity.YPClickableItem;
import com.evrovan.valdatra.app.search.new_navigation.itemviews.AutoImageView.ImageLoadListener;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.search.MainUpdater;

public abstract class BaseNavigationItemView extends FrameLayout{

	protected static final int DEFAULT_MASK_COLOR = Color.parseColor("#f5f5f5");
	
	protected Context context;
	protected ActClick click;
	protected ActIcon icon;
	protected YPClickableItem item;
	
	protected AutoMaskImageView maskView;
	protected AutoImageView cornerView;
	/**
	 * Remaining clicks before the corner badge hides; set by bindCorner and lowered by
	 * recordClick.
	 */
	private int clickCount;
	/**
	 * Fetched lazily from the ServiceLocator on first read or write.
	 */
	private MainUpdater counterStore;
	protected boolean clickEnabled = true;

	protected volatile long updateTime;
	
	public BaseNavigationItemView(Context context) {
		super(context);
		this.context = context;
	}
	
	public BaseNavigationItemView(Context context, YPClickableItem item) {
		super(context);
		this.context = context;
		// initItem runs subclass overrides such as getLayout and bindIcon before the subclass's
		// field initializers and constructor body run, so those overrides must not rely on
		// subclass fields set later.
		initItem(item);
	}
	
	protected void initItem(YPClickableItem item){
		this.item = item;
		// The layout is inflated into this FrameLayout itself, so later findViewById calls find
		// its children.
		LayoutInflater.from(context).inflate(getLayout(), this);
		this.setClickable(true);
		this.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				// A click counts against the corner budget only when an icon is bound.
				if (icon != null) {
					recordClick(icon.corner);
					updateCornerVisibility();
				}
				onItemClicked();
			}
		});
		setData(item);
	}
	
	protected abstract int getLayout();
	
	protected void updateCornerVisibility(){
		// The badge hides once the budget is zero or less; for example, a budget of 1 drops to 0
		// on a click and the badge goes invisible.
		if(icon.corner != null && cornerView != null){
			cornerView.setVisibility(clickCount <= 0 ? View.INVISIBLE : View.VISIBLE);
		}
	}
	
	protected void onIconReady(AutoImageView imageView, Drawable drawable){
		
	}
	
	protected void bindClick(int resId, OnClickListener onClickListener){
		try {
			findViewById(resId).setOnClickListener(onClickListener);			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void bindMask(final ActIcon icon){
		try {
			int resId = getMaskResID();
			if (resId > 0) {
				maskView = (AutoMaskImageView) findViewById(resId);
				// With no mask image the overlay is removed from layout; otherwise its click
				// handler is attached only after its image is ready.
				if(icon.mask == null) {
					maskView.setVisibility(View.GONE);
				} else {
					maskView.setOnImageRadyListener(new ImageLoadListener(){

						@Override
						public void onImageReady(AutoImageView imageView, Drawable drawable) {
							onIconReady(imageView, drawable);
							maskView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The overlay click follows the item's own click path: count
									// the click against the corner budget, refresh the badge, then
									// run the click action.
									recordClick(BaseNavigationItemView.this.icon.corner);
									updateCornerVisibility();
									onItemClicked();
								}
							});
						}
					});
					maskView.load(2, icon.mask.id, "YP_PICs", icon.mask.url);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private int getClickCount(String key){
		if(counterStore==null){
			counterStore = ServiceLocator.getInstance().get(MainUpdater.class);
		}
		return counterStore.getValue(key);
	}
	
	private void setClickCount(String key, int count){
		if(counterStore==null){
			counterStore = ServiceLocator.getInstance().get(MainUpdater.class);
		}
		counterStore.putValue(key, count);
	}
	
	// Returns -1 without expire info, 0 when it is unusable, else the remaining click count.
	private int initExpire(ActIcon icon){
		if (icon == null || icon.expire == null){
			return -1;
		}
		ActExpired expire = icon.expire;
		if (expire.click_count<=0 || TextUtils.isEmpty(expire.setting_key)){
			return 0;
		}
		// Example: with click_count 3 and nothing stored, 3 is saved and returned; if 1 is already
		// stored, 1 is returned.
		int currentCount = getClickCount(expire.setting_key);
		// Integer.MIN_VALUE means no count has been stored yet.
		if(Integer.MIN_VALUE == currentCount){
			currentCount = expire.click_count;
			setClickCount(expire.setting_key, expire.click_count);
		}
		clickCount = currentCount;
		return clickCount;
	}
	
	protected int recordClick(ActIcon icon) {
		ActExpired expire;
		// Uses the same checks as initExpire, so items with no usable expire info do not count
		// clicks.
		if (icon == null || (expire = icon.expire) == null || expire.click_count<=0 || TextUtils.isEmpty(expire.setting_key)){
			return 0;
		}
		// Example: a budget of 1 becomes 0 and is saved, so the next bindCorner hides the badge;
		// further clicks keep lowering it below zero, which still counts as used up.
		--clickCount;
		setClickCount(expire.setting_key, clickCount);
		return clickCount;
	}
	
	protected void bindCorner(ActIcon icon){
		try {
			int resId = getCornerResID();
			if (resId > 0) {
				cornerView = (AutoImageView) findViewById(resId);
				// initExpire gives -1 or 0 when no budget applies, so a corner with no expire info
				// is hidden just like a used-up one.
				clickCount = initExpire(icon.corner);
				if (clickCount <= 0) {
					cornerView.setVisibility(View.GONE);
				} else {
					cornerView.load(2, icon.corner.id, "YP_PICs", icon.corner.url);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setData(YPClickableItem item) {
		updateTime = System.currentTimeMillis();
		// A null item keeps the previous icon and click, so the old icon is bound again.
		if (item != null) {
			icon = item.icon;
			click = item.click;
		}
		if(icon!=null){
			bindIcon(icon);
		}
	}

	protected TextView bindTextView(int resId, String text, String color) {
		TextView txtView = null;
		try {
			txtView = (TextView) findViewById(resId);
			txtView.setText(text);
			if (!TextUtils.isEmpty(color)) {
				// The color text is trimmed first; a bad color or a missing view lands in the
				// catch and yields null, with the text already set in the bad-color case.
				txtView.setTextColor(Color.parseColor(color.trim()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			txtView = null;
		}
		return txtView;
	}
	
	protected AutoImageView bindImage(int resId, ActIcon icon, ImageLoadListener loadListener){
		AutoImageView iconView = null;
		try {
			iconView = (AutoImageView) findViewById(resId);
			if (loadListener != null) {
				iconView.setOnImageRadyListener(loadListener);
			}
			// Any failure, such as a missing view or a null icon, is logged and yields null.
			iconView.load(2, icon.id, "YP_PICs", icon.url);
		} catch (Exception e) {
			e.printStackTrace();
			iconView = null;
		}
		return iconView;
	}

	/**
	 * Zero means the layout has no corner badge, so bindCorner does nothing.
	 */
	protected int getCornerResID(){
		return 0;
	}
	
	/**
	 * Zero means the layout has no mask overlay, so bindMask does nothing.
	 */
	protected int getMaskResID(){
		return 0;
	}
	
	protected void bindIcon(ActIcon icon){
		if(icon ==null){
			return;
		}
		bindMask(icon);
		bindCorner(icon);
	}
	
	protected void onItemClicked(){
		if(click!=null){
			click.release();
		}
	}
}
