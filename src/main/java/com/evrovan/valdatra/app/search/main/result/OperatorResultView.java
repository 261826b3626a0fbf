/*
 * Binds an operator result row. It hides rows without a name, and otherwise shows a logo loaded
 * through the current TaskDispatcher task over a default background, then the name and the number.
 * A divider is shown only for items that are not selected.
 */
package com.evrovan.valdatra.app.search.main.result;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.search.BitmapCache;
import com.evrovan.valdatra.framework.search.SearchItem;
import com.evrovan.valdatra.framework.search.TaskDispatcher;

public class OperatorResultView extends SearchResultView {

	public OperatorResultView(Context context,Activity activity, BitmapCache.OnCompleteListener imageLoader) {
		super(context,R.layout.search_result_operator, activity);
		this.imageLoader = imageLoader;
	}

	@Override
	public View bindView(SearchItem data, View convertView) {
		if(TextUtils.isEmpty(data.getName())){
			convertView.setVisibility(View.GONE);
		} else {
			convertView.setVisibility(View.VISIBLE);
			ImageView merchantImage = (ImageView)convertView.findViewById(R.id.op_merchant_img);
			// Clears the bitmap left by an earlier bind and restores the default background before
			// the lookup.
			merchantImage.setImageBitmap(null);
			merchantImage.setBackgroundResource(R.drawable.search_express_default);
			
			TaskDispatcher taskDispatcher = ServiceLocator.getInstance().get(TaskDispatcher.class);
			// A null result keeps the default background. A returned bitmap is set as the image,
			// on top of that background.
			Bitmap img = taskDispatcher.getCurrent().getBitmap(data.getIcon(),true, imageLoader);
			if(img != null) {
				merchantImage.setImageBitmap(img);
			}
			
			((TextView)convertView.findViewById(R.id.op_merchant_name)).setText(data.getName());
			((TextView)convertView.findViewById(R.id.op_merchant_number)).setText(data.getNumber());
			
			View view = convertView.findViewById(R.id.search_result_spliter);
			// A selected item hides the splitter view; every other item shows it.
			if(data.isSelected()){
				view.setVisibility(View.GONE);
			} else {
				view.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

}
