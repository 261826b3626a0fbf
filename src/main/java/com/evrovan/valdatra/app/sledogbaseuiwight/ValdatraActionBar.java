/*
 * Provides a custom action bar with an icon or title, an action image, a "more" image that opens a
 * drop-down menu, and a text button that can toggle between two labels. The menu is a separately
 * inflated view that toggleMenu and hideMenu add to and remove from the FrameLayout given to
 * attach, so attach must run first; menuShowing records whether the menu is currently added. Menu
 * rows are appended by addMenuItem, and the text button's two labels, two callbacks and
 * showingDefault flag live in fields set by setFunToggle.
 */
package com.evrovan.valdatra.app.sledogbaseuiwight;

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

public class ValdatraActionBar extends LinearLayout{

	RelativeLayout menuView;
	LinearLayout menuContainer;
	FrameLayout container;

	private ImageView iconView;
	private LinearLayout titleContainer;
	private TextView titleView;
	private ImageView moreView;
	private LayoutInflater inflater;
	private ImageView actionView;
	private String defaultText;
	private ActionCallback defaultCallback;
	private TextView funButton;
	private boolean showingDefault = true;
	private ActionCallback altCallback;
	private String altText;
	private boolean dismissed = false;

	boolean menuShowing = false;

	public ValdatraActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.valdatra_action_bar, this);

		iconView = (ImageView) findViewById(R.id.valdatra_icon);
		titleContainer = (LinearLayout) findViewById(R.id.valdatra_title_container);
		actionView = (ImageView) findViewById(R.id.action_bar_action);
		moreView = (ImageView) findViewById(R.id.action_bar_more);
		funButton = (TextView) findViewById(R.id.action_bar_tx_fun_btn);
		titleView = (TextView) findViewById(R.id.action_title);
		// The menu is inflated without a parent, so it stays detached until toggleMenu adds it to
		// the attached container.
		menuView = (RelativeLayout) inflater.inflate(R.layout.action_bar_menu, null);
		menuView.setOnClickListener(new MenuClickListener(this));
		menuContainer = (LinearLayout) menuView.findViewById(R.id.action_bar_menu_container);
		
		// Attributes are read by index within the ValdatraActionBar styleable: 0 is the title
		// type, 1 the title text, and 2 and 3 the action-icon and menu-icon flags.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ValdatraActionBar);
		int titleType = ta.getInt(0, 1);
		// Title type 1, the default, shows the icon and makes the title INVISIBLE, so the title
		// still takes up its space. Any other value hides the icon and shows the text title.
		if(titleType == 1) {
			iconView.setVisibility(VISIBLE);
			titleContainer.setVisibility(INVISIBLE);
		} else {
			iconView.setVisibility(GONE);
			titleContainer.setVisibility(VISIBLE);
			String btnTitle = ta.getString(1);
			titleView.setText(btnTitle);
		}
		boolean showActionIcon = ta.getBoolean(2, true);
		if(showActionIcon) {
			actionView.setVisibility(VISIBLE);
		} else {
			actionView.setVisibility(GONE);
		}
		boolean showMenuIcon = ta.getBoolean(3, 
				true);
		if(showMenuIcon) {
			moreView.setVisibility(VISIBLE);
			moreView.setOnClickListener(new MoreClickListener(this));
		} else {
			moreView.setVisibility(GONE);
		}
		ta.getBoolean(4, false);
		ta.recycle();
	}

	public final void attach(FrameLayout parent, final Activity activity)
	{
		container = parent;
		if(activity != null)
			titleContainer.setOnClickListener(new TitleClickListener(this, activity));
	}

	public final void setMoreEnabled(boolean enable)
	{
		moreView.setEnabled(!enable);
		moreView.setClickable(!enable);
	}

	public final void toggleMenu(){

		// Until attach supplies a container, the call does nothing and the menu cannot open.
		if(container == null)
			return;

		if(container!= null && menuContainer != null && menuView != null) {

			menuView.postInvalidateDelayed(10);
			menuContainer.postInvalidateDelayed(10);
			container.postInvalidateDelayed(10);
		}

		if(menuShowing){
			if(container != null){

				menuShowing = false;
				container.removeView(menuView);
			}
		}
		else
		{
			// Removing first keeps addView from throwing when menuView already has this container
			// as its parent; when it has no parent, the removal does nothing.
			container.removeView(menuView);
			container.addView(menuView);
			menuShowing = true;

			menuContainer.setVisibility(View.INVISIBLE);
			menuContainer.clearAnimation();

			menuContainer.postDelayed(new MenuHideRunnable(this), 10);
		}
	}

	/**
	 * Returns true when the menu flag was set, telling the caller that a shown menu was closed;
	 * false means nothing changed.
	 */
	public final boolean hideMenu()
	{
		if(menuShowing){
			if(container != null){
				menuShowing = false;
				container.removeView(menuView);
			}
			return true;
		}
		return false;
	}

	/**
	 * Appends one row to the menu list, and the row's clicks go through MenuItemClickListener with
	 * the given listener. isLastOne hides the row's divider, so it should be true only for the
	 * final row added.
	 */
	public final View addMenuItem(String text, int iconResId, OnClickListener listener, boolean isLastOne)
	{
		LinearLayout menuItem = (LinearLayout) inflater.inflate(R.layout.action_bar_menu_item, null);
		
		menuItem.setOnTouchListener(new MenuItemTouchListener(this, menuItem));

		TextView menuTextView = (TextView) menuItem.findViewById(R.id.action_bar_menu_title);
		ImageView menuImageView = (ImageView) menuItem.findViewById(R.id.action_bar_menu_icon);

		menuImageView.setBackgroundResource(iconResId);

		menuTextView.setText(text);

		menuItem.setOnClickListener(new MenuItemClickListener(this, listener));

		if(isLastOne)
		{
			menuItem.findViewById(R.id.action_bar_spliterline).setVisibility(View.GONE);
		}

		menuContainer.addView(menuItem);

		return menuItem;
	}

	public final void setActionTitle(String title) {
		titleView.setText(title);
	}

	public final void showActionIcon() {
		actionView.setVisibility(View.VISIBLE);
	}

	public final void hideMoreIcon() {
		moreView.setVisibility(View.GONE);
	}

	public final void hideActionIcon() {
		actionView.setVisibility(View.GONE);
	}

	public final void clearMenu() {
		menuContainer.removeAllViews();
	}

	public final void setActionListener(OnClickListener listener) {
		actionView.setOnClickListener(listener);
	}

	/**
	 * An action of 0 keeps the current image; the icon is still made visible and gets the new
	 * listener.
	 */
	public final void setActionButton(int action, OnClickListener listener) {
		actionView.setVisibility(View.VISIBLE);
		if(action != 0) {
			actionView.setBackgroundResource(action);
		}
		actionView.setOnClickListener(listener);
	}

	public final void setTitleClickListener(OnClickListener listener) {
		titleContainer.setOnClickListener(listener);
	}

	public final void showFunButton() {
		funButton.setVisibility(VISIBLE);
	}

	public final void setFunButtonListener(OnClickListener listener) {
		funButton.setVisibility(VISIBLE);
		funButton.setOnClickListener(listener);
	}

	public final void setFunButtonText(String title) {
		funButton.setVisibility(VISIBLE);
		funButton.setText(title);
	}

	/**
	 * The first callback is stored as altCallback, so it runs when the button switches to altImg;
	 * the second is stored as defaultCallback and runs when the button switches back to
	 * defaultTxt.
	 */
	public final void setFunToggle(String defaultTxt, ActionCallback defaultCallback, String altImg, ActionCallback altCallback) {
		funButton.setVisibility(VISIBLE);
		this.defaultText = defaultTxt;
		this.altText = altImg;
		this.altCallback = defaultCallback;
		this.defaultCallback = altCallback;
		funButton.setText(defaultTxt);
		FunClickListener listener = new FunClickListener(this);
		funButton.setOnClickListener(listener);
	}

	private void toggleFunText(boolean fromClick) {
		// Without both labels there is nothing to toggle, so the text and callbacks stay as they
		// are.
		if(TextUtils.isEmpty(defaultText) || TextUtils.isEmpty(altText))
			return;

		// Each call flips showingDefault and shows the other label. The callback for the newly
		// shown label runs only when fromClick is true and that callback is set.
		if(showingDefault) {
			showingDefault = false;
			funButton.setText(altText);
			if (fromClick && altCallback != null) {
				altCallback.onAction();
			}
		} else {
			showingDefault = true;
			funButton.setText(defaultText);
			if (fromClick && defaultCallback != null) {
				defaultCallback.onAction();
			}
		}
	}
	
	/**
	 * Flips the label without running any callback.
	 */
	public final void switchFunText() {
		toggleFunText(false);
	}
}
