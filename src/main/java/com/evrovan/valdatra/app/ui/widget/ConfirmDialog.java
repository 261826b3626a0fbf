/*
 * Shows a full-screen popup with a message and two buttons, sliding a panel up from below while
 * fading in a backdrop, and reports the button choice through ConfirmListener. show() builds and
 * wires the views, starts the entry animation and opens the PopupWindow. Every close that goes
 * through dismiss() or animateDismiss() slides the panel back down, and the window closes only
 * when the backdrop fade ends. The static isShowing flag is set at the end of show() and cleared
 * by the window's dismiss override.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.core.locator.ServiceLocator;

public final class ConfirmDialog {

	private PopupWindow popupWindow;

	private Context context;

	/**
	 * Static, so one value is shared by every ConfirmDialog; it stays true until the window itself
	 * closes, not merely until the exit animation starts.
	 */
	private static boolean isShowing = false;

	/**
	 * Assigned on each show(): animLayer is the panel that slides and animBg is the backdrop that
	 * fades, and both animation helpers read them.
	 */
	private View animLayer;
	private View animBg;

	private View anchor;

	public static interface ConfirmListener {
		void onConfirm(View v);

		void onCancel(View v);
	}

	/**
	 * With a null anchor, only the context is filled, from ServiceLocator's application context;
	 * the anchor field stays unset.
	 */
	public ConfirmDialog(View anchor) {
		if (anchor != null) {
			context = anchor.getContext();
			this.anchor = anchor;
		} else {
			context = ServiceLocator.getInstance().getAppContext();
		}
	}

	public void show(String title, String okBtntext, String leftBtnText,
			final ConfirmListener listener) {
		// Zeros for icons and colors keep the layout's own defaults.
		show(title, okBtntext, leftBtnText, 0, 0, 0, 0, listener);
	}

	public void show(String title, String okBtntext, String leftBtnText,
			int okIconId, int leftIconId, int okTextColor, int leftTextColor,
			final ConfirmListener listener) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View dialog = inflater.inflate(R.layout.valdatra_confirm_dialog,
				null);
		TextView tv = (TextView) dialog.findViewById(R.id.confirm_dilog_msg);
		tv.setText(title);
		TextView okbtn = (TextView) dialog
				.findViewById(R.id.confirm_dilog_ok_tv);
		if (!TextUtils.isEmpty(okBtntext)) {
			okbtn.setText(okBtntext);
		}
		if (okIconId > 0) {
			okbtn.setCompoundDrawablesWithIntrinsicBounds(okIconId, 0, 0, 0);
		}
		// A color of 0 counts as "not given", so a fully transparent color cannot be set this way.
		if (okTextColor != 0) {
			okbtn.setTextColor(okTextColor);
		}

		dialog.findViewById(R.id.confirm_dilog_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener runs before the exit starts; the window closes about 280 ms
						// later (30 ms post delay plus the 250 ms fade).
						if (listener != null) {
							listener.onConfirm(v);
						}
						dismiss();
					}
				});
		TextView leftbtn = (TextView) dialog
				.findViewById(R.id.confirm_dilog_cancel_tv);
		if (!TextUtils.isEmpty(leftBtnText)) {
			leftbtn.setText(leftBtnText);
		}
		if (leftIconId != 0) {
			leftbtn.setCompoundDrawablesWithIntrinsicBounds(leftIconId, 0, 0, 0);
		}
		if (leftTextColor != 0) {
			leftbtn.setTextColor(leftTextColor);
		}
		dialog.findViewById(R.id.confirm_dilog_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onCancel(v);
						}
						dismiss();
					}
				});
		animLayer = dialog.findViewById(R.id.confirm_dialog_anim_layer);
		animBg = dialog.findViewById(R.id.confirm_dialog_anim_bg);

		// A tap on the backdrop closes the dialog without calling onConfirm or onCancel.
		animBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Called before the window exists, but its work is posted 30 ms ahead, so it runs after
		// showAtLocation below has attached the view.
		animateShow();

		popupWindow = new PopupWindow(dialog, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true) {

			// A direct call here closes the window at once, without the exit animation; the
			// animated path reaches it from the fade's onAnimationEnd.
			@Override
			public void dismiss() {
				isShowing = false;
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
			public void onClick(View v) {
				animateDismiss();
			}
		});

		isShowing = true;
	}

	public void dismiss() {
		animateDismiss();
	}

	private void animateShow() {
		animLayer.setVisibility(View.INVISIBLE);
		animBg.setVisibility(View.INVISIBLE);
		animLayer.postDelayed(new Runnable() {

			@Override
			public void run() {
				animLayer.clearAnimation();
				animBg.clearAnimation();
				// The panel starts its own height below its resting place. For a 400 px panel it
				// slides from +400 to 0 over 250 ms while the backdrop fades from 0 to 0.65 alpha,
				// and setFillAfter keeps that end state.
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

	// Slides the panel out and fades the background; the popup closes when the fade ends.
	private void animateDismiss() {
		animLayer.postDelayed(new Runnable() {

			@Override
			public void run() {
				animLayer.clearAnimation();
				animBg.clearAnimation();
				// Both animations run 250 ms, but only the fade carries the listener that closes
				// the window.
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
						popupWindow.dismiss();
					}
				});
				animBg.setVisibility(View.VISIBLE);
				animBg.startAnimation(aa);
			}
		}, 30);
	}

}
