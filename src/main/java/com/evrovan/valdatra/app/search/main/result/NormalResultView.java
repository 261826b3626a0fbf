/*
 * Binds a plain result row showing the name with matching hit words coloured green, the number, an
 * optional distance, and the result-type badge. A row is hidden unless it has both a name and a
 * number.
 */
package com.evrovan.valdatra.app.search.main.result;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.framework.search.SearchItem;

public class NormalResultView extends SearchResultView {

	public NormalResultView(Context context, Activity activity) {
		super(context, R.layout.search_result_normal, activity);
	}
	
	/**
	 * Set by the owner and applied to the result-type view of every row this instance binds.
	 */
	private int visibility;
	
	@Override
	public void setResultTypeVisibility(int visibility){
		this.visibility = visibility;
	}

	@Override
	public View bindView(SearchItem data, View convertView) {
		// Both fields are required. The view is still returned, but it is collapsed to GONE.
		if(TextUtils.isEmpty(data.getName()) || TextUtils.isEmpty(data.getNumber())){
			convertView.setVisibility(View.GONE);
		} else {
			convertView.setVisibility(View.VISIBLE);
			TextView merchantName = (TextView)convertView.findViewById(R.id.nom_merchant_name);
			String name = data.getName();
			SpannableString ss = new SpannableString(name);
			
			String[] keywords = data.getHitWords();
			if(keywords != null) {
				for(String item : keywords) {
					String upItem = item.toUpperCase();
					// Matching ignores case, and only the first occurrence of each hit word is
					// coloured. For example, name "Pizza Hut" with hit word "hut" gives loc 6 and
					// a span over 6 to 9.
					int loc = name.toUpperCase().indexOf(upItem);
					if(loc == -1) continue;
					ss.setSpan(new ForegroundColorSpan(Color.parseColor("#2d7800")), loc, loc + item.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			merchantName.setText(ss);
			
			TextView merchantNumber = (TextView)convertView.findViewById(R.id.nom_merchant_number);
			merchantNumber.setText(data.getNumber());
		
			// A negative distance hides the view. Any other value is formatted as metres or
			// kilometres.
			TextView distanceView = (TextView) convertView.findViewById(R.id.normal_distance);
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

}
