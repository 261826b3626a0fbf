/*
 * Binds a large partner row that shows only a logo. The default background is set first, and it is
 * replaced when the current TaskDispatcher task returns a bitmap for the item's icon.
 */
package com.evrovan.valdatra.app.search.main.result;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.search.BitmapCache;
import com.evrovan.valdatra.framework.search.SearchItem;
import com.evrovan.valdatra.framework.search.TaskDispatcher;

public class PartnerBigResultView extends SearchResultView{

	public PartnerBigResultView(Context context, BitmapCache.OnCompleteListener imageLoader) {
		super(context, R.layout.search_result_partner_big, null);
		this.imageLoader = imageLoader;
	}

	@Override
	public View bindView(SearchItem data, View convertView) {
		ImageView logoView = (ImageView)convertView.findViewById(R.id.partner_logo_big);
		// The bitmap is cleared because this view places the loaded logo in the background, so an
		// old image bitmap would otherwise stay drawn on top.
		logoView.setImageBitmap(null);
		logoView.setBackgroundResource(R.drawable.search_express_default_big);
		
		TaskDispatcher taskDispatcher = ServiceLocator.getInstance().get(TaskDispatcher.class);
		Bitmap img = taskDispatcher.getCurrent().getBitmap(data.getIcon(), true, imageLoader);
		if(img != null){
			// Unlike the smaller partner row, the loaded bitmap replaces the background instead of
			// being set as the image. A null result leaves the default in place.
			logoView.setBackgroundDrawable(new BitmapDrawable(img));
		}
		return convertView;
	}

}
