/*
 * Binds a nearby-search row by showing the name from the item's extra data. That data is
 * dereferenced without a null check, so every item bound here needs it.
 */
package com.evrovan.valdatra.app.search.main.result;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.framework.search.SearchItem;

public class NearbyResultView extends SearchResultView{
	public NearbyResultView(Context context){
		super(context, R.layout.search_result_search_nearby, null);
	}

	@Override
	protected View bindView(SearchItem data, View convertView) {
		((TextView)convertView.findViewById(R.id.near_by_name)).setText(data.getExtra().getName());
		return convertView;
	}

}
