/*
 * Binds a section title row by putting the item's keyword into its one text view. It needs no
 * activity or image loader.
 */
package com.evrovan.valdatra.app.search.main.result;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.framework.search.SearchItem;

public class TitleResultView extends SearchResultView {

	public TitleResultView(Context context) {
		super(context,R.layout.search_result_title, null);
	}

	@Override
	public View bindView(SearchItem data, View convertView) {
		((TextView)convertView.findViewById(R.id.result_title_tv)).setText(data.getKeyword());
		return convertView;
	}

}
