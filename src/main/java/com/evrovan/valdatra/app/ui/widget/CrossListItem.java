/*
 * Builds a two-column list row on top of CommonLRItemLayout. The left column stacks a title row
 * (title plus tag) above a subtitle row (subtitle plus sub-tag). The right column holds an
 * optional image and an optional narrow tip bar. The tag, subtitle, sub-tag, image and tip views
 * are created only on the first call that sets them, and later calls just update them. The
 * constructor builds the containers, then reads the XML attributes and passes the non-empty ones
 * through those same setters.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;

public class CrossListItem extends CommonLRItemLayout {
	
	private LinearLayout leftContent = null;
	private LinearLayout rightContent = null;	
	private LinearLayout titleLayout = null;
	private LinearLayout tagLayout = null;	
	private LinearLayout subTitleLayout = null;
	private LinearLayout subTagLayout = null;	
	private ImageView rightImage = null;	
	private TextView tagText = null;
	private TextView subTagText = null;
	private TextView subTitleText = null;
	private Resources resources = null;	
	private View tipView = null;
	
	public CrossListItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CrossListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		resources = getResources();
		setPaddingValues(12, 12, 12, 12);
		leftContent = new LinearLayout(context);
		rightContent = new LinearLayout(context);
		// The right column starts hidden; setRightImg and getTipView make it visible when they add
		// its first child.
		rightContent.setVisibility(View.GONE);
		
		titleLayout = new LinearLayout(context);
		tagLayout = new LinearLayout(context);

		subTitleLayout = new LinearLayout(context);
		subTitleLayout.setPadding(0, 0, 0, 0);
		
		subTagLayout = new LinearLayout(context);
		subTagLayout.setPadding(0, 0, 0, 0);

		leftContent = new LinearLayout(context);
		leftContent.setOrientation(LinearLayout.VERTICAL);
		// Weight 1 lets titleLayout and subTitleLayout take whatever width is left, so the tag and
		// sub-tag keep their natural width at the end of each row.
		LinearLayout.LayoutParams weightLayoutParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
		        LayoutParams.WRAP_CONTENT,1);
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
		        LayoutParams.WRAP_CONTENT);
		
		LinearLayout titleRow = new LinearLayout(context);
		LinearLayout subTitleRow = new LinearLayout(context);
		
		titleRow.addView(titleLayout, weightLayoutParam);
		titleRow.addView(tagLayout, layoutParam);
		subTitleRow.addView(subTitleLayout, weightLayoutParam);
		subTitleRow.addView(subTagLayout, layoutParam);	
		leftContent.addView(titleRow);
		leftContent.addView(subTitleRow);		
		
		setLeftContent(leftContent);
		setRightContent(rightContent);
		
		// Values are read by position in the CrossListItem styleable: 4 is the title, 3 the tag, 2
		// the subtitle, 1 the detail shown as sub-tag, and 0 the right drawable. These indices
		// must match the styleable's order.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CrossListItem);
		String title = a.getString(4);
		String tag = a.getString(3);
		String subTitle = a.getString(2);				
		String detail = a.getString(1);
		Drawable drawable = a.getDrawable(0);

		// Missing or empty attributes are skipped, so no child view is created for them.
		if(!TextUtils.isEmpty(tag))
			setTagText(tag);
		if(!TextUtils.isEmpty(title))
			setTitle(title);
		if(!TextUtils.isEmpty(subTitle))
			setSubTitle(subTitle);
		if(!TextUtils.isEmpty(detail))
			setSubTagText(detail);
		if(drawable!=null)
			setRightImg(drawable);
		a.recycle();
	}
	
	@Override
	public void swapContents() {
		super.swapContents();
		setLeftContent(rightContent);
		setRightContent(leftContent);
	}
	
	@Override
	protected TextView getTitleCtrl() {
		
		TextView title = super.getTitleCtrl();		
		if(title==null) {
			LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT,1);
			tvParams.setMargins(0, 0, DensityUtil.dpToPx(getContext(), 4), 0);	
			title = createTitleCtrl(getContext(), titleLayout, tvParams);
		}
		return title;
	}
	
	/**
	 * The first call creates the ImageView, centres it vertically in the right column and reveals
	 * that column. Later calls only replace the drawable, which is applied as the view's
	 * background.
	 */
	public void setRightImg(Drawable drawable) {
		if(rightImage==null) {
			rightImage = new ImageView(getContext());
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParam.gravity = Gravity.CENTER_VERTICAL;
			rightContent.addView(rightImage, layoutParam);
			rightContent.setVisibility(View.VISIBLE);
		}
		rightImage.setBackgroundDrawable(drawable);
		invalidate();
	}
	
	public void setRightImg(int resdId) {
		setRightImg(resources.getDrawable(resdId));
	}
	
	/**
	 * The first call creates the 14sp grey tag label in tagLayout; later calls only change its
	 * text.
	 */
	public void setTagText(CharSequence text) {
		if(tagText==null) {
			tagText = new TextView(getContext());
			LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			tvParams.setMargins(DensityUtil.dpToPx(getContext(), 4), 0, 0, 0);
			tagLayout.addView(tagText);
			tagText.setTextSize(14);		
			tagText.setTextColor(Color.parseColor("#828282"));
		}
		tagText.setText(text);
		invalidate();
	}
	
	public void setTagText(int resId) {
		setTagText(resources.getText(resId));
	}
	
	/**
	 * Works like setTagText, but puts the label in subTagLayout on the subtitle row.
	 */
	public void setSubTagText(CharSequence text) {
		if(subTagText==null) {
			subTagText = new TextView(getContext());
			subTagLayout.addView(subTagText);
			subTagText.setTextSize(14);	
			subTagText.setTextColor(Color.parseColor("#828282"));
		}
		subTagText.setText(text);
		invalidate();
	}
	
	public void setSubTagText(int resId) {
		setSubTagText(resources.getText(resId));
	}
	
	/**
	 * The subtitle is kept to one line and truncated with an ending ellipsis instead of wrapping.
	 */
	public void setSubTitle(CharSequence text) {
		if(subTitleText==null) {
			subTitleText = new TextView(getContext());
			subTitleText.setSingleLine(true);
			subTitleText.setMaxLines(1);		
			subTitleText.setEllipsize(TruncateAt.END);			
			subTitleLayout.addView(subTitleText);
			subTitleText.setTextSize(16);		
			subTitleText.setTextColor(Color.parseColor("#828282"));
		}
		subTitleText.setText(text);
		invalidate();
	}
	
	public void setSubTitle(int resdId) {
		setSubTitle(resources.getText(resdId));
	}
	
	@Override
	public void setTitle(CharSequence text) {
		TextView title = getTitleCtrl();
		title.setText(text);
		invalidate();
	}
	
	public void setTitle(int resId) {
		setTitle(resources.getText(resId));
	}

	/**
	 * The first call builds a 6dp by 48dp coloured bar, centred vertically in the right column,
	 * and reveals that column. Because of this, even a first setTipVisibility(GONE) adds the bar
	 * and makes the right column visible.
	 */
	private View getTipView() {
		if(tipView==null) {
			tipView = new View(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dpToPx(getContext(), 6),
					DensityUtil.dpToPx(getContext(), 48));
			tipView.setBackgroundColor(getContext().getResources().getColor(R.color.slg_block_sms_unread_tip_color));
			params.gravity = Gravity.CENTER_VERTICAL;
			rightContent.addView(tipView, params);
			rightContent.setVisibility(View.VISIBLE);
		}
		return tipView;
	}

	public void setTipVisibility(int visibility) {
		getTipView().setVisibility(visibility);
		invalidate();
	}	
}
