/*
 * Static view helpers for delayed posting, unbounded measuring, change-only visibility updates, a
 * self-relative slide animation, and clearing view references held by the input method manager.
 */
package com.evrovan.util;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

public class ViewUtil {

	/** Runs {@code task} on {@code view}'s thread after {@code delayMillis}. */
	public static void postDelayed(View view, long delayMillis, Runnable task) {
		view.postDelayed(task, delayMillis);
	}
	
	/** The view's measured width and height, measured unbounded first. */
	public static Pair<Integer, Integer> getViewSize(View view) {
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		return new Pair<Integer, Integer>(view.getMeasuredWidth(), view.getMeasuredHeight());
	}

	/**
	 * A null view is ignored, and setVisibility is only called when the value actually differs.
	 */
	public static void setVisibility(final View v, int visibitity){
		if(null != v){
			if(v.getVisibility() != visibitity){
				v.setVisibility(visibitity);
			}
		}
	}

	/**
	 * Values are fractions of the view's own size: fromX 0 and toX 1 slide the view right by its
	 * full width, over 300 ms with ease-in-out.
	 */
	public static TranslateAnimation createSlideAnimation(float fromX,
			float toX, float fromY, float toY) {
		TranslateAnimation slide = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, fromX,
				TranslateAnimation.RELATIVE_TO_SELF, toX,
				TranslateAnimation.RELATIVE_TO_SELF, fromY,
				TranslateAnimation.RELATIVE_TO_SELF, toY);
		slide.setDuration(300);
		slide.setInterpolator(new AccelerateDecelerateInterpolator());
		return slide;
	}
	
	/**
	 * Reads three InputMethodManager fields by reflection and sets to null each one that holds a
	 * View from the given context. The loop stops at the first field holding a View from another
	 * context, and null or non-View fields are skipped. A reflection error on one field is
	 * swallowed and the next field is tried.
	 */
	public static void releaseInputMethodViews(Context context) {
		if (context == null) {
			return;
		}
		InputMethodManager inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager == null) {
			return;
		}
		// Clear the input method manager's references to views of this context
		String[] fieldNames = { "mCurRootView", "mServedView",
				"mNextServedView" };
		for (String fieldName : fieldNames) {
			try {
				Field field = inputMethodManager.getClass()
						.getDeclaredField(fieldName);
				if (!field.isAccessible()) {
					field.setAccessible(true);
				}
				Object obj = field.get(inputMethodManager);
				if (obj != null && obj instanceof View) {
					Context viewContext = ((View) obj).getContext();
					if (viewContext == context) {
						field.set(inputMethodManager, null);
					} else {
						break;
					}
				}
			} catch (Throwable e) {

			}
		}
	}
}
