package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;

/**
 * List row with title and tag on one line above detail text on the left. The right column holds an
 * access image, logo and unread tip, each created on first use.
 */
public class ReverseTLListItem extends CommonLRItemLayout {
	
	private LinearLayout leftContent = null;
	private LinearLayout rightContent = null;	
	private LinearLayout titleLayout = null;
	
	private TextView extraText = null;	//附加信息
	private TextView tagText = null;
	private TextView detailText = null;	
	private ImageView accessImage = null;
	private ImageView logoImage = null;
	
	private View tipView = null;
	
	public ReverseTLListItem(Context context) {
		this(context, null);
	}

	public ReverseTLListItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ReverseTLListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Indices follow R.styleable.SimpleListItem: 0 image, 1 detail, 3 tag, 4 title. Index 2 is
		// not read here.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SimpleListItem);
		String title = a.getString(4);
		String tag = a.getString(3);
		String detail = a.getString(1);
		Drawable drawable = a.getDrawable(0);
		setPaddingValues(12, 12, 12, 12);
		// Layouts must exist before bindData writes into them.
		initLayouts();
		bindData(title, tag, detail, drawable);
		a.recycle();
	}
	
	@Override
	public void swapContents() {
		super.swapContents();
		setLeftContent(rightContent);
		setRightContent(leftContent);
	}
	
	private void initLayouts() {
		
		leftContent = new LinearLayout(getContext());
		rightContent = new LinearLayout(getContext());
		rightContent.setOrientation(LinearLayout.HORIZONTAL);
		
		titleLayout = new LinearLayout(getContext());
		initContentViews();
		setLeftContent(leftContent);
		setRightContent(rightContent);
	}
	
	/**
	 * detailText is created here, so setDetailTextColor, setDetailTextSize and
	 * setDetailContentMaxLines can use the field directly.
	 */
	private void initContentViews() {
		leftContent.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		detailText = new TextView(getContext());		
		detailText.setMaxLines(2);
		// Line spacing multiplier 1.2 with no extra pixels, over at most two lines.
		detailText.setLineSpacing(0, (float) 1.2);
		detailText.setGravity(Gravity.CENTER_VERTICAL);
		detailText.setTextSize(16);
		detailText.setTextColor(getContext().getResources().getColor(R.color.slg_block_sms_detail_color));
		detailText.setEllipsize(TruncateAt.END);
		leftContent.addView(titleLayout, layoutParam);
		leftContent.addView(detailText, layoutParam);
	}
	
	public void setTagTextColor(int color) {
		getTagCtrl().setTextColor(color);
	}
	
	public void setTagText(CharSequence text) {
		getTagCtrl().setText(text);
	}
	
	public void setTagTextSize(float size) {
		getTagCtrl().setTextSize(size);
	}

	public void setDetailTextColor(int color) {
		detailText.setTextColor(color);
	}
	
	public void setDetailText(CharSequence text) {
		getDetailCtrl().setText(text);
	}
	
	public void setDetailTextSize(float size) {
		detailText.setTextSize(size);
	}
	
	public void setAccessView(Drawable drawable) {
		getAccessCtrl().setBackgroundDrawable(drawable);
	}

	public void setImgResource(int resId) {
		getAccessCtrl().setBackgroundResource(resId);
	}
	
	public void setImgVisibility(int visibility) {
		getAccessCtrl().setVisibility(visibility);
	}
	
	@Override
	public void setTitle(CharSequence title) {
		getTitleCtrl().setText(title);
	}
	
	@Override
	public TextView getTitleCtrl() {
		
		TextView title = super.getTitleCtrl();
		if (title == null) {
			LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			title = createTitleCtrl(getContext(), titleLayout, tvParams);	
		}
		return title;
	}
	
	private TextView getTagCtrl() {
		if (tagText == null) {
			tagText = new TextView(getContext());
			tagText.setTextSize(14);
			tagText.setTextColor(getContext().getResources().getColor(R.color.slg_block_sms_detail_color));
			// Weight 1 plus right gravity push the tag text to the end of the title row.
			tagText.setGravity(Gravity.RIGHT);
			tagText.setSingleLine(true);
			LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT, 1);
			
			tvParams.setMargins(0, 0, 0, DensityUtil.dpToPx(4));
			
			titleLayout.addView(tagText, tvParams);	
		}
		return tagText;
	}
	
	private TextView getExtraCtrl() {
		if (extraText == null) {
			extraText = new TextView(getContext());
			extraText.setTextSize(12);
			extraText.setTextColor(getContext().getResources().getColor(R.color.slg_block_sms_extra_font_color));
			LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			tvParams.setMargins(0, 0, 0, DensityUtil.dpToPx(4));
			// Index 1 places the extra text right after the title, which the constructor always
			// creates, and before the tag if it exists.
			titleLayout.addView(extraText, 1, tvParams);
		}
		return extraText;
	}
	
	public void setDetailContentMaxLines(int maxlines) {
		detailText.setMaxLines(maxlines);
	}
	
	private TextView getDetailCtrl() {
		if (detailText == null) {
			detailText = new TextView(getContext());
			detailText.setMaxLines(2);
			detailText.setEllipsize(TruncateAt.END);
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			leftContent.addView(detailText, layoutParam);
		}
		return detailText;
	}
	
	private ImageView getAccessCtrl() {
		return getAccessImageWithGravity(Gravity.CENTER_VERTICAL);
	}
	
	/**
	 * Gravity applies only when the image is first created; later calls return the existing image
	 * unchanged.
	 */
	private ImageView getAccessImageWithGravity(int gravity) {
		if (accessImage == null) {
			accessImage = new ImageView(getContext());
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParam.gravity = gravity;
			
			rightContent.addView(accessImage, layoutParam);
		}
		
		return accessImage;
	}
	
	private View getTipView() {
		if (tipView == null) {
			tipView = new View(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dpToPx(6),
					DensityUtil.dpToPx(48));
			tipView.setBackgroundColor(getContext().getResources().getColor(R.color.slg_block_sms_unread_tip_color));
			params.gravity = Gravity.CENTER_VERTICAL;
			rightContent.addView(tipView, params);
		}
		return tipView;
	}
	
	public void setExtraInfoVisable(int visibility) {
		getExtraCtrl().setVisibility(visibility);
	}
	
	public void setExtraInfoText(String text) {
		getExtraCtrl().setText(text);
	}
	
	/**
	 * Takes effect only if no tip view exists yet; otherwise the given view is not added.
	 */
	public void setTipView(View tip, ViewGroup.LayoutParams params, int visibility) {
		if (tipView == null) {
			tipView = tip;
			tipView.setVisibility(visibility);
			rightContent.addView(tipView, params);
		}
	}
	
	public void setTipVisibility(int visibility) {
		getTipView().setVisibility(visibility);
	}
	
	public void setTitleColor(int color) {
		getTitleCtrl().setTextColor(color);
	}
	
	private void bindData(String title, String tag, String detail, Drawable drawable) {
		// Missing attributes become empty strings, so title and detail are still written.
		if (title == null)
			title = "";
		if (tag == null)
			tag = "";
		if (detail == null)
			detail = "";
		setTitle(title);
		setTag(tag);
		setDetailText(detail);
		if (drawable != null)
			setAccessView(drawable);
	}
	
	public void setStrangerAccessIcon() {
	    getAccessImageView().setImageResource(R.drawable.main_strangers_btn);
	}
	
	/**
	 * Shares accessImage with getAccessCtrl; whichever runs first fixes its size (40x40dp here,
	 * wrapped there).
	 */
	public ImageView getAccessImageView() {
	    if (accessImage == null) {
            accessImage = new ImageView(getContext());          
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                    DensityUtil.dpToPx(getContext(), 40), DensityUtil.dpToPx(getContext(), 40));
            layoutParam.gravity = Gravity.CENTER_VERTICAL;
            rightContent.addView(accessImage, layoutParam);
        }
        
        return accessImage;
	}
	
	/**
	 * The logo goes into the right column with a 16dp gap on its left, placed in order of first
	 * creation among the right-column views.
	 */
	public ImageView getLogoImageView() {
		if (logoImage == null) {
			logoImage = new ImageView(getContext());
	 
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
					 DensityUtil.dpToPx(getContext(), 40), DensityUtil.dpToPx(getContext(), 40));
			layoutParam.gravity = Gravity.CENTER_VERTICAL;
            layoutParam.leftMargin = DensityUtil.dpToPx(getContext(), 16);
			rightContent.addView(logoImage, layoutParam);
		}
		return logoImage;
	}
	
	public void setAccessMargins() {
		if (accessImage != null) {
			LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) accessImage.getLayoutParams();
			// Raw pixels, not dp; edits the image's existing params in place, and does nothing if
			// no access image has been created.
			layoutParams.leftMargin = 24;
			layoutParams.rightMargin = 36;
		}
	}
}
