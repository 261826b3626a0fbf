/*
 * Inflates the bar layout, caches its child views and, from XML attributes, picks one of four
 * header modes and shows or hides the action image and the more button. Later calls change what is
 * visible and route clicks: backMode decides whether setTitle writes the left or the centered
 * title. The popup menu exists only after addMenuItem creates it, and opening it also needs the
 * anchor stored by bindActivity, which additionally wires the title area and close button to
 * finish the activity. Extra action buttons go in at the front of the action container and are
 * counted so they can be removed together.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;

/**
 * Action bar inflated from valdatra_action_bar. It shows the icon, a back/title area or weather
 * info, plus action buttons, fun and city buttons, and a popup menu opened from the more button.
 */
public class ValdatraActionBar extends LinearLayout {

	private LayoutInflater inflater;
	private RelativeLayout barBackground;
	private ImageView actionImage;
	private ImageView valdatraIcon;
	private LinearLayout actionContainer;
	private View actionSwitch;
	private ImageView moreButton;
	private TextView funButton;
	private TextView cityButton;
	private LinearLayout titleContainer;
	private TextView titleText;
	private TextView centerTitleText;
	
	private View closeButton;
	private View weatherInfo;
	
	private boolean switchChecked = false;
	
	private TitleBarPopup controller;

	private boolean backMode = false;
	
	/**
	 * Labels and callbacks of the fun button when it works as a two-state toggle; all four are set
	 * by setToggleButton.
	 */
	private String primaryText;
	private String secondaryText;
	/**
	 * Count of buttons put at the front of actionContainer by addActionButtonWithNotice;
	 * removeActionButtons removes exactly this many from index 0.
	 */
	private int supplementActionCount = 0;
	private boolean toggleState = true; // true = primary; false = secondary
	
	/**
	 * Run by the fun button toggle; each callback belongs to the label that was showing before the
	 * tap.
	 */
	public interface ToggleCallback {
		void onTriggered();
	}
	
	private ToggleCallback primaryCallback;
	private ToggleCallback secondaryCallback;
	
	private OnClickListener backCloseListener;
	
	public ValdatraActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.valdatra_action_bar, this);
		
		barBackground = (RelativeLayout) this.findViewById(R.id.bar_bg);
		valdatraIcon = (ImageView) this.findViewById(R.id.valdatra_icon);
		titleContainer = (LinearLayout) this.findViewById(R.id.valdatra_title_container);
		actionImage = (ImageView) this.findViewById(R.id.action_bar_action);
		actionContainer = (LinearLayout) this
				.findViewById(R.id.action_bar_action_container);
		actionSwitch = this.findViewById(R.id.action_bar_action_switch);
		moreButton = (ImageView) this.findViewById(R.id.action_bar_more);
		funButton = (TextView) this.findViewById(R.id.action_bar_tx_fun_btn);
		cityButton = (TextView) this.findViewById(R.id.action_bar_tx_city_btn);
		titleText = (TextView) this.findViewById(R.id.action_title);
		centerTitleText = (TextView) this.findViewById(R.id.action_title_center);
		closeButton = this.findViewById(R.id.valdatra_btn_close);
		weatherInfo = this.findViewById(R.id.weather_info);
		
		TypedArray arryTa = context.obtainStyledAttributes(attrs, R.styleable.ValdatraActionBar);
		
		// The attribute at index 4 selects the header mode, default 1: 3 shows the weather fields,
		// 2 switches to back mode, 1 shows the icon with the title area INVISIBLE so it keeps its
		// space, and any other value shows the title from index 2.
		if(arryTa.getInt(4, 1) == 3)
		{
			valdatraIcon.setVisibility(View.GONE);
			weatherInfo.setVisibility(View.VISIBLE);
			// Empty values hide all four weather text views until real data is set.
			this.setWeatherInfo("", "", "","");
		}
		else if(arryTa.getInt(4, 1) == 2)
		{
			this.setBackMode();
		}
		else if(arryTa.getInt(4, 1) == 1)
		{
			valdatraIcon.setVisibility(View.VISIBLE);
			titleContainer.setVisibility(View.INVISIBLE);
		}
		else
		{
			valdatraIcon.setVisibility(View.GONE);
			titleContainer.setVisibility(View.VISIBLE);
			this.setTitle(arryTa.getString(2));
		}

		// Index 0 controls the action image and index 1 the more button; both default to shown.
		if(arryTa.getBoolean(0, true))
		{
			this.showActionImage();
		}else{
			this.hideRightButton();
		}
		
		if(arryTa.getBoolean(1, true))
		{
			this.showMoreButton();
			// Tapping does nothing until bindActivity has stored an anchor and addMenuItem has created
			// the popup.
			moreButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ValdatraActionBar.this.toggleMenu();
				}
			});
		}else{
			this.hideMoreButton();
		}

		if(arryTa.getBoolean(3, false))
		{

		}

		arryTa.recycle();
	}
	
	public void showLocationIcon()
	{
		this.findViewById(R.id.location_icon).setVisibility(View.VISIBLE);
	}
	
	/**
	 * The anchor is stored even when activity is null, so the menu can still open without the
	 * finish handlers.
	 */
	public void bindActivity(View anchor, final Activity activity ) {
		anchorView = anchor;
		if(activity != null)
		{
			titleContainer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
			
			closeButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so setBackCloseBarListenr works whether
					// it is called before or after binding; without one the activity is finished.
					if(backCloseListener == null)
					{
						activity.finish();
					}
					else
					{
						backCloseListener.onClick(v);
					}
				}
			});
		}

	}
	
	public void invalidateAnchor() {
		if (anchorView != null) {
			// postInvalidateDelayed can be called from any thread and schedules the redraw instead
			// of running it now.
			anchorView.postInvalidateDelayed(10);
		}
	}
	
	public void setFrozenSwitch(boolean frozen) {
		moreButton.setEnabled(!frozen);
		moreButton.setClickable(!frozen);
	}
	
	public void toggleMenu() {
		// Without an anchor from bindActivity nothing happens, even if menu items exist.
		if (this.anchorView != null) {
			invalidateAnchor();
			if (this.isMenuShowing()) {
				dismissMenu();
			} else {
				openMenu();
			}
		}
	}
	
	public void setWeatherInfo(String temp,String weather,String airQuality,String airQualityNumber)
	{
		// The degree sign is added only to a real value: "23" becomes "23°", while an empty string
		// or the text null stays as is and is then hidden.
		if(!"null".equalsIgnoreCase(temp) && !TextUtils.isEmpty(temp))
		{
			temp += "°";
		}
		setTextOrHide(temp,R.id.weather_temp);
		setTextOrHide(airQuality,R.id.weather_aq);
		setTextOrHide(weather,R.id.weather_desc);
		setTextOrHide(airQualityNumber,R.id.weather_aq_number);
	}
	
	
	private void setTextOrHide(String value,int viewId)
	{
		// The literal text null, in any letter case, is treated as empty, so the view is hidden
		// instead of showing that word.
		if("null".equalsIgnoreCase(value))
		{
			value = "";
		}
		
		View v =this.findViewById(viewId); 
		// Ids that don't resolve to a TextView are skipped without error.
		if(v instanceof TextView)
		{
			TextView tv = (TextView)v;
			if(TextUtils.isEmpty(value))
			{
				tv.setVisibility(View.GONE);
			}else{
				tv.setText(value);
				tv.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public boolean isMenuShowing() {
		return controller != null && controller.isShowing();
	}

	private void openMenu() {
		if(controller != null)
			controller.showBelowAnchor();
	}

	public boolean closeMenuIfShowing() {
		if (isMenuShowing()) {
			dismissMenu();
			return true;
		}

		return false;
	}
	private void dismissMenu() {
		if (anchorView != null && controller != null) {
			controller.dismiss();
		}
	}
	
	private View anchorView;
	
	public View addMenuItem(String title, int iconRes, OnClickListener listener,
			boolean isNew) {
		// The popup is created with the first item, so until then isMenuShowing is false and
		// openMenu does nothing.
		if(controller == null)
		{
			controller = new TitleBarPopup(this);
		}
		View view = controller.createItem(title, iconRes, listener, isNew);
		controller.addView(view);
		return view;
	}
	
	public View addMenuItem(String title, int iconRes, OnClickListener listener) {
		return addMenuItem(title, iconRes, listener, false);
	}

	public void hideTitle() {
		titleContainer.setVisibility(View.GONE);
	}

	public void hideBackButton() {
		closeButton.setVisibility(View.GONE);
	}

	public void showBackButton() {
		closeButton.setVisibility(View.VISIBLE);
	}

	public void setBackMode()
	{
		valdatraIcon.setVisibility(View.GONE);
		titleContainer.setVisibility(View.VISIBLE);
		closeButton.setVisibility(View.VISIBLE);
		// Back mode replaces the left title with a fixed label and shows page titles in the
		// centered text view.
		titleText.setText("返回");
		centerTitleText.setVisibility(View.VISIBLE);
		
		// From here on setTitle writes to the centered title; no method in this class clears the
		// flag.
		backMode = true;
		
		this.adjustCenterTitleWidth();
	}
	
	public void showCloseOnly()
	{
		valdatraIcon.setVisibility(View.GONE);
		titleContainer.setVisibility(View.GONE);
		closeButton.setVisibility(View.VISIBLE);
		actionContainer.setVisibility(View.GONE);
	}
	
	public void setBackCloseBarListenr(OnClickListener backCloseListener)
	{
		this.backCloseListener = backCloseListener;
	}
	
	private void adjustCenterTitleWidth()
	{
		// Runs 200 ms later and reads widths from the laid-out views.
		barBackground.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// The title gets the same margin on both sides that the close button takes on the
				// left, plus 5 dp: with a 1080 px bar, a close button ending at 120 px and 5 dp
				// equal to 15 px, closeRight is 135 and the title is 810 px wide.
				int closeRight = closeButton.getLeft()+closeButton.getWidth()+DensityUtil.dpToPx(ValdatraActionBar.this.getContext(), 5.0F);
				int w = barBackground.getWidth() - 2 * closeRight;
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)centerTitleText.getLayoutParams();
				lp.width = w;
				centerTitleText.setLayoutParams(lp);
			}
		}, 200);
	}
	
	public void setTitle(String title) {
		if(backMode)
		{
			this.centerTitleText.setText(title);
		}
		else
		{
			this.titleText.setText(title);
		}
	}
	
	public void setTitle(int resId)
	{
		this.setTitle(this.getResources().getString(resId));
	}

	public void showMoreButton() {
		moreButton.setVisibility(View.VISIBLE);
	}
	
	public void showActionImage() {
		actionImage.setVisibility(View.VISIBLE);
	}
	
	public void hideMoreButton() {
		moreButton.setVisibility(View.GONE);
	}

	public void hideRightButton() {
		actionImage.setVisibility(View.GONE);
	}
	
	public void reset() {
		// Clears menu items but keeps the popup instance; refresh then hides the more button
		// because the item count is zero.
		if(controller != null)
		{
			controller.clearItems();
		}
	}

	public void setAction(OnClickListener l) {
		actionImage.setOnClickListener(l);
	}
	
	public void setRightButton(int imageRes,OnClickListener l){
		actionImage.setVisibility(View.VISIBLE);
		// A zero resource keeps the current background and only updates visibility and the
		// listener.
		if(imageRes != 0)
		{
			actionImage.setBackgroundResource(imageRes);
		}
		actionImage.setOnClickListener(l);
	}
	
	public void setBackAction(OnClickListener l) {
		titleContainer.setOnClickListener(l);
	}
	
	public void showFunButton() {
		funButton.setVisibility(View.VISIBLE);
	}
	
	public void showCityButton() {
		cityButton.setVisibility(View.VISIBLE);
		this.showLocationIcon();
	}

	public void hideFunButton() {
		funButton.setVisibility(View.GONE);
	}

	public void setTxFunctionCityBtnOnClickListener(OnClickListener l) {
		showCityButton();
		cityButton.setOnClickListener(l);
	}
	
	public void setTxFunctionBtnOnClickListener(OnClickListener l) {
		showFunButton();
		funButton.setOnClickListener(l);
	}

	public String getTxFunctionBtnName() {
		return funButton.getText().toString();
	}
	
	public String getTxFunctionCityBtnName() {
		return cityButton.getText().toString();
	}

	public void setTxFunctionBtnName(String name) {
		showFunButton();
		funButton.setText(name);
	}
	
	public void setTxFunctionCityBtnName(String name) {
		showCityButton();
		cityButton.setText(name);
	}
	
	public void setToggleButton(String primaryText,ToggleCallback primaryCallback,String secondaryText,ToggleCallback secondaryCallback)
	{
		showFunButton();
		this.primaryText = primaryText;
		this.secondaryText = secondaryText;
		this.primaryCallback = primaryCallback;
		this.secondaryCallback = secondaryCallback;
		
		this.funButton.setText(primaryText);
		
		OnClickListener btnClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switchFunText(true);
			}
		};
		this.funButton.setOnClickListener(btnClickListener);
	}
	
	private void switchFunText(boolean execCallback)
	{
		// Does nothing unless both labels are non-empty, so toggleState changes only for a
		// configured toggle.
		if(!TextUtils.isEmpty(primaryText) && !TextUtils.isEmpty(secondaryText))
		{
			// Each tap shows the other label and runs the callback of the label that was showing:
			// starting in primary, a tap shows secondaryText and calls primaryCallback.
			if(toggleState)
			{
				toggleState = false;
				this.funButton.setText(secondaryText);
				if(execCallback && this.primaryCallback != null)
				{
					this.primaryCallback.onTriggered();
				}
			}
			else
			{
				toggleState = true;
				this.funButton.setText(primaryText);
				if(execCallback && this.secondaryCallback != null)
				{
					this.secondaryCallback.onTriggered();
				}
			}
		}
	}
	
	public void resetFunText()
	{
		// Flips the label once without running callbacks; it moves to the opposite state instead
		// of forcing the primary one.
		switchFunText(false);
	}

	public void addRightButton(int iconRes,OnClickListener l) {
		addActionButtonWithNotice(iconRes,l,true);
	}
	
	public void addActionButtonWithNotice(int iconRes,OnClickListener l,boolean hasNotice) {
		// Inflated without a parent and added at index 0, so the newest button appears first.
		FrameLayout v = (FrameLayout) inflater.inflate(
				R.layout.valdatra_action_bar_action_btn, null);
		
		
		v.setOnClickListener(l);
		View ico = v.findViewById(R.id.action_bar_action_btn);
		ico.setBackgroundResource(iconRes);
		
		View notice = v.findViewById(R.id.action_bar_action_notice);
		notice.setVisibility(hasNotice ? View.GONE : View.VISIBLE);
		
		actionContainer.addView(v, 0);
		
		supplementActionCount++;
		
		
	}
	
	public void removeActionButtons()
	{
		// Relies on the added buttons holding the first supplementActionCount positions of the
		// container.
		for (int i = 0; i < supplementActionCount; i++) {
			actionContainer.removeViewAt(0);
		}
		
		supplementActionCount = 0;
	}
	
	public void setSupplementActionBtnHasNotice(View canter)
	{
		// Hides the notice badge inside the given view when it has one; views without it are left
		// unchanged.
		View notice = canter.findViewById(R.id.action_bar_action_notice);
		if(notice != null)
		{
			notice.setVisibility(View.GONE);
		}
	}
	
	public void setSwitchCheck(boolean check) {
		// The view found for the action switch id must be a SlgActionBarSwitchView or this cast
		// throws; switchChecked only records the requested value.
		switchChecked = check;
		((SlgActionBarSwitchView) actionSwitch).setChecked(check);
	}
	
	public void refresh() {
		// Shows the more button only when the popup holds at least one item, so it stays hidden
		// before any addMenuItem call.
		if(controller != null && controller.getItemCount() > 0)
		{
			this.showMoreButton();
		}else{
			this.hideMoreButton();
		}
	}
	
	public void setBackgroundDIYColor(int color)
	{
		if(this.barBackground != null)
		{
			barBackground.setBackgroundColor(color);
		}
	}
	
	public void setTxFunctionBtnColor(int color)
	{
		if(this.funButton != null)
		{
			funButton.setTextColor(color);
		}	
	}
}
