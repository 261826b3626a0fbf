/*
 * Shows a bottom sheet of text rows over a fading backdrop and reports the tapped row's text
 * through PopMenuItemListener. show() builds one row per string with createItem(), starts the
 * slide-up entry and opens a full-screen PopupWindow. That window's dismiss() is overridden to
 * play the slide-down exit first and close only when the fade ends. Row taps, backdrop taps and
 * root taps all call popupWindow.dismiss() and so go through that override.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sg.valdatra.R;

public final class PopMenu {

	public static interface PopMenuItemListener {
		void onMenuItemClick(View v, String text);
	}

	private PopupWindow popupWindow;

	private Context context;

	/**
	 * Static, so it is shared by every PopMenu; it turns false as soon as the exit is scheduled,
	 * before the window actually closes.
	 */
	private static boolean isShowing = false;

	private View animLayer;
	private View animBg;
	/**
	 * One timestamp for all rows of this menu, so a tap on any row within 300 ms of the last
	 * accepted tap is dropped.
	 */
	private long lastClickTime = 0;
	private View anchor;

	/**
	 * anchor must be non-null; it supplies the context and the view the popup is shown against.
	 */
	public PopMenu(View anchor) {
		this.context = anchor.getContext();
		this.anchor = anchor;
	}

	public void show(String title, String[] items, final PopMenuItemListener listener) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View dialog = inflater.inflate(R.layout.valdatra_popup_menu,
				null);
		TextView tv = (TextView) dialog.findViewById(R.id.confirm_dilog_title);
		// A null or empty title hides both the title view and its divider.
		if (!TextUtils.isEmpty(title)) {
			tv.setText(title);
		} else {
			tv.setVisibility(View.GONE);
			dialog.findViewById(R.id.title_message_spliter).setVisibility(View.GONE);
		}
		LinearLayout container = (LinearLayout) dialog
				.findViewById(R.id.confirm_dilog_oprator_panel);
		// items must be non-null; an empty array gives a sheet with no rows.
		for (String item : items) {
			container.addView(createItem(inflater, item, listener));
		}

		animLayer = dialog.findViewById(R.id.confirm_dialog_anim_layer);
		animBg = dialog.findViewById(R.id.confirm_dialog_anim_bg);

		animBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		animateShow();
		popupWindow = new PopupWindow(dialog, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true) {
			// Plays the exit animation first; the window is really dismissed when it ends.
			@Override
			public void dismiss() {
				isShowing = false;

				animLayer.postDelayed(new Runnable() {

					@Override
					public void run() {
						animLayer.clearAnimation();
						animBg.clearAnimation();
						final TranslateAnimation translateAnimation = new TranslateAnimation(
								0, 0, 0, animLayer.getHeight());
						translateAnimation.setDuration(250);
						translateAnimation.setFillAfter(true);
						animLayer.setVisibility(View.VISIBLE);
						animLayer.startAnimation(translateAnimation);

						AlphaAnimation aa = new AlphaAnimation(0.65f, 0.01f);
						aa.setInterpolator(new AccelerateDecelerateInterpolator());
						aa.setDuration(250);
						aa.setFillAfter(true);
						aa.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								dismissPopup();
							}
						});
						animBg.setVisibility(View.VISIBLE);
						animBg.startAnimation(aa);
					}
				}, 30);
			}

			// Inside the nested AnimationListener, super.dismiss() would refer to that listener's
			// superclass, so this method on the PopupWindow subclass is how the real
			// PopupWindow.dismiss() is reached.
			private void dismissPopup() {
				super.dismiss();
			}

		};
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0x33000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);

		dialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
			}
		});
		isShowing = true;
	}

	private View createItem(LayoutInflater inflater, final String text,
			final PopMenuItemListener listener) {
		View itemView = inflater.inflate(
				R.layout.confirm_dialog_operator_item, null);
		View iv = itemView.findViewById(R.id.confirm_dialog_operator_item);
		iv.setTag(text);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				long currentTime = System.currentTimeMillis();
				// Example: after an accepted tap at 1000 ms, a tap at 1200 ms gives ms = 200 and
				// is ignored. A tap at 1350 ms gives 350 and is accepted, because lastClickTime
				// moves only on accepted taps.
				long ms = currentTime - lastClickTime;
				// Ignore clicks within 300 ms of the previous one.
				if (ms < 300)
					return;
				lastClickTime = currentTime;
				if (listener != null) {
					listener.onMenuItemClick(view, text);
				}
				// The listener runs before the exit animation starts.
				dismiss();
			}

		});

		iv.setBackgroundResource(R.drawable.conversation_list_selector);
		TextView tv = (TextView) itemView
				.findViewById(R.id.confirm_dialog_operator_item_name);
		tv.setText(text);
		// With image null, this clears any compound drawables the row layout defines.
		Drawable image = null;
		tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, image);
		return itemView;
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	public static boolean isShowing() {
		return isShowing;
	}

	private void animateShow() {
		animLayer.setVisibility(View.INVISIBLE);
		animBg.setVisibility(View.INVISIBLE);
		animLayer.postDelayed(new Runnable() {

			@Override
			public void run() {
				animLayer.clearAnimation();
				animBg.clearAnimation();
				// Posted 30 ms so it runs after showAtLocation. The panel then slides up by its
				// own height while the backdrop fades from 0 to 0.65 over 250 ms.
				TranslateAnimation translateAnimation = new TranslateAnimation(
						0, 0, animLayer.getHeight(), 0);
				translateAnimation.setDuration(250);
				translateAnimation.setInterpolator(new LinearInterpolator());
				translateAnimation.setFillAfter(true);
				animLayer.setVisibility(View.VISIBLE);
				animLayer.startAnimation(translateAnimation);

				AlphaAnimation aa = new AlphaAnimation(0, 0.65f);
				aa.setDuration(250);
				aa.setInterpolator(new LinearInterpolator());
				aa.setFillAfter(true);
				animBg.setVisibility(View.VISIBLE);
				animBg.setAnimation(aa);
				animBg.startAnimation(aa);
			}
		}, 30);
	}

}
