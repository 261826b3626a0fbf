/*
 * Builds a list row whose left and right slots, supplied by the parent layout, each get a
 * horizontal LinearLayout before any attribute is applied, so the title, tag image and right image
 * always have a container to go into. XML attributes set the title, an optional tag image with its
 * visibility and an optional right image. Each image view is created on its first setter call and
 * then reused, so later calls only change its drawable. The title view is likewise created on
 * first access inside the left container.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;

public class SimpleListItem extends CommonLRItemLayout {
	
	private ImageView newTagView = null;
	private LinearLayout leftContainer = null;
	private ImageView rightImageView = null;
	private LinearLayout rightContainer = null;

	public SimpleListItem(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

		// Must run before the attributes are read, because the setters below add views into these
		// containers.
		this.initContainers(context);
		
		TypedArray arrTa = context.obtainStyledAttributes(attrs,
				R.styleable.SimpleListItem);

		String title = arrTa.getString(3);
		Drawable rightImage = arrTa
				.getDrawable(0);
		Drawable newTag = arrTa.getDrawable(1);

		if (!TextUtils.isEmpty(title)) {
			this.setTitle(title);
		}

		if (newTag != null) {
			this.setNewTag(newTag);
			// Overrides the VISIBLE that setNewTag just set; the attribute at index 2 defaults to
			// VISIBLE and is read only when a tag drawable exists.
			this.setNewTagVisible(arrTa.getInt(
					2, View.VISIBLE));
		}

		if (rightImage != null) {
			this.setRightImg(rightImage);
		}

		arrTa.recycle();
	}

	public SimpleListItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SimpleListItem(Context context) {
		this(context, null);
	}

	private void initContainers(Context context) {
		this.leftContainer = new LinearLayout(context);
		this.setLeftContent(this.leftContainer);
		
		this.rightContainer = new LinearLayout(context);
		this.setRightContent(this.rightContainer);
	}

	public void setRightImg(int resource, int width, int height)
	{
		Drawable d = this.getResources().getDrawable(resource);
		this.setRightImg(d,width,height);
	}
	
	public void setRightImg(int resource)
	{
		// Passing -1 for both sizes makes the image MATCH_PARENT in each direction, since negative
		// sizes skip the dp conversion.
		this.setRightImg(resource, -1, -1);
	}
	
	public void setRightImg(Drawable drawable ,int width, int height)
	{		
		if(this.rightImageView == null)
		{
			this.rightImageView = new ImageView(this.getContext());
			// Negative sizes are layout constants and pass through unchanged, while others go
			// through DensityUtil.dpToPx; sizes apply only when the view is first created, so
			// later calls with other sizes only swap the drawable.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((width < 0) ? width : DensityUtil.dpToPx(this.getContext(), width), 
					(height < 0) ? height : DensityUtil.dpToPx(this.getContext(), height));
			lp.gravity = Gravity.CENTER_VERTICAL;
			this.rightContainer.addView(this.rightImageView,lp);
		}

		this.rightImageView.setBackgroundDrawable(drawable);
	}
	
	public void setRightImg(Drawable drawable)
	{
		this.setRightImg(drawable, 24, 24);
	}
	
	public void setNewTagVisible(int visible) {

		if (this.newTagView != null) {
			this.newTagView.setVisibility(visible);
		}
	}
	
	public void setNewTag(Drawable drawable)
	{		
		if(this.newTagView == null) {
			this.newTagView = new ImageView(this.getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dpToPx(this.getContext(), 40.0F), 
					DensityUtil.dpToPx(this.getContext(), 24.0F));
			lp.gravity = Gravity.CENTER_VERTICAL;
			this.leftContainer.addView(this.newTagView,lp);
			// Padding is applied once, when the tag view is first created.
			PaddingUtil.setPaddingDp(this.leftContainer, 0.0F, 0.0F, 12.0F, 0.0F);
		}
		this.newTagView.setBackgroundDrawable(drawable);
		// A null drawable hides the tag with GONE so it takes no room; any other drawable makes it
		// visible.
		this.setNewTagVisible((drawable != null) ? View.VISIBLE : View.GONE);
	}
	
	public CharSequence getTitleText() {
		return this.getTitleCtrl().getText();
	}
	@Override
	protected TextView getTitleCtrl() {
		TextView view = super.getTitleCtrl();
		// When the parent has no title view yet, one is built by createTitleCtrl from the left
		// container and a weight-1, vertically centered layout, so it fills the space the tag
		// image leaves.
		if(view == null) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
			lp.gravity = Gravity.CENTER_VERTICAL;
			view = createTitleCtrl(this.getContext(),this.leftContainer,lp);
		}
		return view;
	}

	

}
