/*
 * Binds a search result for a merchant to a recycled row: it hides the row when the name is empty,
 * and otherwise fills in the image, the name, the tag icons, the number and the distance. Tag
 * icons are rebuilt from scratch on each bind. The image comes from the current task of the
 * TaskDispatcher that ServiceLocator provides, and a placeholder background is used until a bitmap
 * is available. The result-type badge takes whatever visibility the owner last set through
 * setResultTypeVisibility.
 */
package com.evrovan.valdatra.app.search.main.result;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.search.BitmapCache;
import com.evrovan.valdatra.framework.search.SearchItem;
import com.evrovan.valdatra.framework.search.TaskDispatcher;

public class DianpingResultView extends SearchResultView{

	public DianpingResultView(Context context,Activity activity, BitmapCache.OnCompleteListener imageLoader) {
		super(context,R.layout.search_result_dianping, activity);
		this.imageLoader = imageLoader;
	}
	
	/**
	 * Holds the visibility for the result-type view. One value applies to every row this instance
	 * binds.
	 */
	private int visibility;
	
	@Override
	public void setResultTypeVisibility(int visibility){
		this.visibility = visibility;
	}

	@Override
	public View bindView(SearchItem data, View convertView) {
		if(TextUtils.isEmpty(data.getName())){
			convertView.setVisibility(View.GONE);
		} else {
			convertView.setVisibility(View.VISIBLE);
			ImageView merchantImage = (ImageView)convertView.findViewById(R.id.dp_merchant_img);
			// Rows are reused, so the previous row's bitmap is cleared and the placeholder is
			// restored before the new image is looked up.
			merchantImage.setImageBitmap(null);
			merchantImage.setBackgroundResource(R.drawable.search_list_picture);
			
			TaskDispatcher taskDispatcher = ServiceLocator.getInstance().get(TaskDispatcher.class);
			// The icon key and the listener from the constructor are passed on. A null return
			// leaves the placeholder showing.
			Bitmap img = taskDispatcher.getCurrent().getBitmap(data.getIcon(), false, imageLoader);
			if(img != null) merchantImage.setImageBitmap(img);
			
			TextView merchantName = (TextView)convertView.findViewById(R.id.dp_merchant_name);
			merchantName.setText(data.getName());
			int additionalInfo = data.getCouponFlag();
			LinearLayout nameLayout = (LinearLayout) convertView.findViewById(R.id.dp_merchant_container);
			// Removing all children discards tag icons added by an earlier bind of this reused
			// view. Adding the name view back first keeps the icons after it.
			nameLayout.removeAllViews();
			nameLayout.addView(merchantName);
			// Each bit of the coupon flag turns on one icon. For example, 5 (1 | 4) adds the tuan
			// icon and then the order icon, in the order of these calls.
			if (additionalInfo != 0) {
				addTagIcon(nameLayout, R.drawable.result_additional_info_tuan, additionalInfo, 1);
				addTagIcon(nameLayout, R.drawable.result_additional_info_favorable, additionalInfo, 2);
				addTagIcon(nameLayout, R.drawable.result_additional_info_order, additionalInfo, 4);
				addTagIcon(nameLayout, R.drawable.result_additional_info_take_out, additionalInfo, 8);
				addTagIcon(nameLayout, R.drawable.result_additional_info_ticket, additionalInfo, 16);
				addTagIcon(nameLayout, R.drawable.result_additional_info_certificate, additionalInfo, 32);
			}
			
			TextView merchantNumber = (TextView)convertView.findViewById(R.id.dp_mercant_number);
			String number = data.getNumber();
			if(TextUtils.isEmpty(number)){
				merchantNumber.setVisibility(View.GONE);
			} else {
				merchantNumber.setVisibility(View.VISIBLE);
				merchantNumber.setText(number);
			}
			
			TextView distanceView = (TextView) convertView.findViewById(R.id.dp_distance);
			// A negative distance means there is none to show, so the view is hidden rather than
			// left with stale text.
			if(data.getDistance() < 0) {
				distanceView.setVisibility(View.GONE);
			} else {
				distanceView.setVisibility(View.VISIBLE);
				distanceView.setText(DistanceFormatter.formatDistance(data.getDistance()));
			}
			
			// The value comes from setResultTypeVisibility. Until that is called the field is 0, which
			// equals View.VISIBLE.
			convertView.findViewById(R.id.result_type).setVisibility(visibility);
			
		}
		return convertView;
	}

	// Appends an 18dp tag icon when the given flag bit is set
	private void addTagIcon(ViewGroup parent, int iconRes,int additionalInfo,int i) {
		// The bit mask i selects a single flag. Icons are sized in dp and converted to pixels for
		// the context's density.
		if ((additionalInfo & i) != 0) {
			ImageView imageView = new ImageView(context);
			imageView.setBackgroundResource(iconRes);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dpToPx(context, 18.0f),DensityUtil.dpToPx(context, 18.0f));
			// The 3dp left margin separates each icon from the name or from the icon before it.
			params.leftMargin = DensityUtil.dpToPx(context, 3.0f);
			parent.addView(imageView, params);
		}
	}
}
