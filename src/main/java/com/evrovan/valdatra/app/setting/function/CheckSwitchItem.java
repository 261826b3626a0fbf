/*
 * Shows a settings row that displays and flips a boolean stored in SharedPrefs under the item's
 * key, using defaultOn when nothing is stored. The outer item holds the row's setup (pingback
 * keys, layout id, click listener and click mode) and lazily builds one inner view. That view
 * reads and writes the preference and redraws its icon from the stored value after each change. A
 * click first passes shouldHandleClick, then either toggles directly or pairs the toggle with the
 * supplied listener in the order clickMode selects. Toggling also fires the optional enable
 * callback and counts a pingback.
 */
package com.evrovan.valdatra.app.setting.function;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.SharedPrefs;

public class CheckSwitchItem extends FunctionItem {
	/**
	 * Pingback counters bumped when a toggle leaves the row on or off; a null or empty key means
	 * nothing is counted.
	 */
	protected String onPingbackKey, offPingbackKey;
	/**
	 * Value reported while the preference under key has never been written.
	 */
	protected final boolean defaultOn;
	/**
	 * Handed to the view as styleId: 0 keeps the base layout and checkbox icons, and any other
	 * value is used as the layout id.
	 */
	protected int layoutId;

	/**
	 * Consulted only when a click listener is set; onClick describes the three modes.
	 */
	private int clickMode = 0;
	private boolean needsRefresh = false;

	protected class CheckSwitchItemView extends FunctionItemBaseView {
		// Reads the stored on/off state of the item
		protected boolean initViews() {
			CheckSwitchItem item = getSwitchItem();
			return SharedPrefs.getInstance().getBoolean(item.key,
					item.defaultOn);
		}

		/**
		 * Writes only the preference; callers redraw the icon themselves.
		 */
		protected void setIsOn(boolean toOn) {
			CheckSwitchItem item = getSwitchItem();
			SharedPrefs.getInstance().putBoolean(item.key, toOn);
		}

		@Override
		public int getLayoutID() {
			// A zero style falls back to the base row layout.
			return styleId == 0 ? super.getLayoutID() : styleId;
		}

		public CheckSwitchItemView(Context context, int styleId) {
			super(context);
			this.styleId = styleId;
			reset();
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Styled rows return false, so the touch stays unconsumed and skips the base class's
			// handling.
			if (styleId == 0)
				return super.onTouch(v, event);
			else
				return false;
		}

		private int styleId;

		private void updateIcon() {
			// The icon is drawn from the stored value, which is re-read here rather than cached.
			if (styleId == 0)
				rightImage
						.setBackgroundResource(initViews()==true ? R.drawable.checkbox_selected
								: R.drawable.checkbox);
			else
				rightImage
						.setBackgroundResource(initViews() ? R.drawable.setting_selected_icon
								: R.drawable.setting_unselected_icon);
		}

		protected CheckSwitchItem getSwitchItem() {
			return (CheckSwitchItem) item;
		}

		@Override
		public void setFunctionItem(FunctionItem item) {
			super.setFunctionItem(item);
			updateIcon();
		}

		@Override
		public void onClick(View v) {
			View.OnClickListener listener = CheckSwitchItem.this.clickListener;

			// Hook that returns true here; subclasses can override it to ignore clicks.
			if (!shouldHandleClick(this))
				return;
			if (listener == null)
				toggle();
			else {
				// 0: listener only, 1: toggle then listener, 2: listener then toggle
				switch (clickMode) {
				// Mode 0 leaves the stored state alone, so the listener must change it; a mode
				// outside 0 to 2 makes the click do nothing while a listener is set.
				case 0:
					listener.onClick(v);
					break;
				case 1:
					toggle();
					listener.onClick(v);
					break;
				case 2:
					listener.onClick(v);
					toggle();
					break;
				}
			}
		}

		/**
		 * The state was changed outside the row (the system's default-SMS dialog): the stored
		 * state and the icon follow it, with no listener or pingback.
		 */
		public void refreshCheckState() {
			setIsOn(!initViews());
			updateIcon();
		}

		public void toggle() {
			// Flips the stored value, then re-reads it to choose the branch, so the callbacks
			// match what was written.
			boolean toOn = !initViews();
			setIsOn(toOn);
			if (initViews()) {
				// switchListener starts null, in which case only the pingback step runs.
				if (switchListener != null) {
					switchListener.onEnabled();
				}
				if (!TextUtils.isEmpty(onPingbackKey)) {
					PingbackService.getInst()
							.increamentPingBackCount(onPingbackKey);
				}
			} else if (!initViews()) {
				if (!TextUtils.isEmpty(offPingbackKey)) {
					PingbackService.getInst().increamentPingBackCount(
							offPingbackKey);
				}
			}
			updateIcon();
		}
	}

	/**
	 * Built once by createView and returned again on every later call.
	 */
	protected CheckSwitchItemView itemView;

	public CheckSwitchItem(Context context, String key, String title,
			String desc, String onPingbackKey, String offPingbackKey,
			boolean defaultOn, int layoutId) {
		super(context, key, title, desc);
		this.onPingbackKey = onPingbackKey;
		this.offPingbackKey = offPingbackKey;
		this.defaultOn = defaultOn;
		this.layoutId = layoutId;
	}

	public CheckSwitchItem(Context context, String key, String title,
			String desc, boolean defaultOn, int layoutId) {
		// Keeps no pingback keys, so toggles on such a row count nothing.
		this(context, key, title, desc, null, null, defaultOn, layoutId);
	}

	protected View.OnClickListener clickListener;

	public CheckSwitchItem(Context context, String key, String title,
			String desc, boolean defaultOn, int layoutId,
			View.OnClickListener listener, int clickMode) {
		this(context, key, title, desc, null, null, defaultOn, layoutId);
		clickListener = listener;
		this.clickMode = clickMode;
	}

	protected boolean shouldHandleClick(CheckSwitchItemView view) {
		return true;
	}

	private SwitchStateListener switchListener = null;

	@Override
	public View createView() {
		if (itemView == null) {
			// layoutId becomes the view's styleId, which selects layout, icons and touch handling.
			itemView = new CheckSwitchItemView(context, layoutId);
			itemView.setFunctionItem(this);

			if (needsRefresh == true)
				itemView.ellipsizeDescription();
		}
		return itemView;
	}
}
