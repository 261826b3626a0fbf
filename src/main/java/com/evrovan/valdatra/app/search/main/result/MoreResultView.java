/*
 * Binds a "more" row by putting the item's text into a single text view. It needs no activity or
 * image loader.
 */
package com.evrovan.valdatra.app.search.main.result;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.framework.search.SearchItem;

public class MoreResultView extends SearchResultView {

	public MoreResultView(Context context) {
		super(context,R.layout.search_result_new_more, null);
	}

	@Override
	public View bindView(SearchItem data, View convertView) {
		TextView moreTextView = (TextView)convertView.findViewById(R.id.more);
		String text = data.getText();
		// When the text is empty, the view keeps what it already shows: the layout's default text,
		// or the text from an earlier bind of a reused view.
		if(!TextUtils.isEmpty(text)){
			moreTextView.setText(text);
		}
		return convertView;
	}
}
