package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;

/**
 * A list row: one horizontal content row with a left part that takes the free width and a right part
 * that keeps its own size. Subclasses put their views into the two parts and create the title on
 * first use; rows may add more views below the content row.
 */
public class CommonLRItemLayout extends LinearLayout {

	protected LinearLayout contentLayout;
	private View leftContent;
	private View rightContent;
	private TextView titleCtrl;

	public CommonLRItemLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		setOrientation(VERTICAL);
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(HORIZONTAL);
		contentLayout.setGravity(Gravity.CENTER_VERTICAL);
		addView(contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setPaddingValues(12, 12, 12, 12);
	}

	public CommonLRItemLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommonLRItemLayout(Context context) {
		this(context, null);
	}

	public void setLeftContent(View view) {
		if (leftContent != null) {
			contentLayout.removeView(leftContent);
		}
		leftContent = view;
		if (view != null) {
			LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
			lp.gravity = Gravity.CENTER_VERTICAL;
			detach(view);
			contentLayout.addView(view, 0, lp);
		}
	}

	public void setRightContent(View view) {
		if (rightContent != null) {
			contentLayout.removeView(rightContent);
		}
		rightContent = view;
		if (view != null) {
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_VERTICAL;
			detach(view);
			contentLayout.addView(view, lp);
		}
	}

	private static void detach(View view) {
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	/**
	 * Adds a view to the content row, after the parts already in it; the left part, taken out, goes
	 * back in its place at the height given.
	 */
	public void addContent(View view, ViewGroup.LayoutParams params) {
		if (view == leftContent) {
			LayoutParams lp = new LayoutParams(0, params.height, 1);
			lp.gravity = Gravity.CENTER_VERTICAL;
			contentLayout.addView(view, 0, lp);
		} else {
			contentLayout.addView(view, params);
		}
	}

	/** Puts the right part on the left and the left part on the right. */
	public void swapContents() {
		View left = leftContent;
		View right = rightContent;
		leftContent = null;
		rightContent = null;
		contentLayout.removeAllViews();
		setLeftContent(right);
		setRightContent(left);
	}

	/** Padding of the row, in dp. */
	public void setPaddingValues(int left, int top, int right, int bottom) {
		Context c = getContext();
		contentLayout.setPadding(DensityUtil.dpToPx(c, left), DensityUtil.dpToPx(c, top),
				DensityUtil.dpToPx(c, right), DensityUtil.dpToPx(c, bottom));
	}

	/** Space between the left and the right part, in dp. */
	public void setLRdistance(int dp) {
		if (rightContent != null) {
			((LayoutParams) rightContent.getLayoutParams()).leftMargin = DensityUtil.dpToPx(getContext(), dp);
			rightContent.requestLayout();
		}
	}

	public void setBackground(int resId) {
		setBackgroundResource(resId);
	}

	/** The title view, or null until a subclass has created it. */
	protected TextView getTitleCtrl() {
		return titleCtrl;
	}

	protected TextView createTitleCtrl(Context context, ViewGroup parent, ViewGroup.LayoutParams params) {
		titleCtrl = new TextView(context);
		titleCtrl.setTextSize(16);
		titleCtrl.setTextColor(context.getResources().getColor(R.color.slg_list_font_color_deep));
		titleCtrl.setSingleLine(true);
		parent.addView(titleCtrl, params);
		return titleCtrl;
	}

	public void setTitle(CharSequence text) {
		getTitleCtrl().setText(text);
	}
}
