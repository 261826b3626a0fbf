/*
 * Binds a partner row: a logo loaded through the current TaskDispatcher task over a default
 * background, plus the item's address in the partner_solagon text view. Each bind resets the logo
 * first, so a reused view never shows an earlier partner's image.
 */
package com.evrovan.valdatra.app.search.main.result;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.search.BitmapCache;
import com.evrovan.valdatra.framework.search.SearchItem;
import com.evrovan.valdatra.framework.search.TaskDispatcher;

public class PartnerResultView extends SearchResultView{

	public PartnerResultView(Context context,BitmapCache.OnCompleteListener imageLoader) {
		super(context,R.layout.search_result_partner, null);
		this.imageLoader = imageLoader;
	}

	@Override
	public View bindView(SearchItem data, View convertView) {
		ImageView logoView = (ImageView)convertView.findViewById(R.id.partner_logo);
		// Clearing the bitmap and restoring the default background prevents the previous row's
		// logo from showing while the new one is looked up.
		logoView.setImageBitmap(null);
		logoView.setBackgroundResource(R.drawable.search_express_default);
		
		TaskDispatcher taskDispatcher = ServiceLocator.getInstance().get(TaskDispatcher.class);
		Bitmap img = taskDispatcher.getCurrent().getBitmap(data.getIcon(), true, imageLoader);
		if(img != null){
			logoView.setImageBitmap(img);
		}
		((TextView)convertView.findViewById(R.id.partner_solagon)).setText(data.getAddress());
		return convertView;
	}

}
