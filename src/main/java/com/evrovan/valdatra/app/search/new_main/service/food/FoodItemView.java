/*
 * Renders one restaurant row. It inflates the item layout and fills title, rating, price, cuisine,
 * district, distance, group-buy title and photo from a FoodItem. The score is parsed with
 * Float.parseFloat, so a null or non-numeric score throws out of the constructor. A null tuanInfo
 * leaves the group-buy text null. The owning list hides the last row's divider through
 * setUnderLineVisable.
 */
package com.evrovan.valdatra.app.search.new_main.service.food;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.search.new_main.service.food.entity.FoodItem;
import com.evrovan.valdatra.app.search.new_navigation.itemviews.AutoImageView;

public class FoodItemView extends LinearLayout {

	public FoodItemView(Context context, FoodItem item) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.yp_module_food_list_item,
				this);
		((TextView) findViewById(R.id.food_title)).setText(item.title);
		((RatingBar) findViewById(R.id.food_score)).setRating(Float
				.parseFloat(item.score));
		((TextView) findViewById(R.id.food_price)).setText(item.avgPrice);
		((TextView) findViewById(R.id.food_cuisine)).setText(item.cuisine);
		((TextView) findViewById(R.id.food_district)).setText(item.district);
		setDistanceText((TextView) findViewById(R.id.food_distance),
				item.distance);
		((TextView) findViewById(R.id.food_tuangou_info))
				.setText(item.tuanInfo == null ? null : item.tuanInfo.title);
		((AutoImageView) findViewById(R.id.food_photo)).load(2, R.drawable.yp_module_food_default_photo,
				"YP_PICs", item.photo);
	}

	/**
	 * Takes a View visibility constant such as VISIBLE or INVISIBLE and applies it to the divider.
	 */
	public void setUnderLineVisable(int visible) {
		findViewById(R.id.food_item_under_line).setVisibility(visible);
	}

	private void setDistanceText(TextView distanceView, String distance) {
		// An empty distance hides the view but keeps its space, because it uses INVISIBLE rather
		// than GONE.
		if (TextUtils.isEmpty(distance)) {
			distanceView.setVisibility(View.INVISIBLE);
		} else {
			String distText = null;
			try {
				double distNum = Double.parseDouble(distance);
				// Buckets the value, taken as metres: "80" and "100" give "<100m", "456.7" gives
				// "456m", "1000" gives ">1km". A non-numeric string is logged and leaves distText
				// null, which hides the view.
				if (distNum <= 100) {
					distText = "<100m";
				} else if (distNum >= 1000) {
					distText = ">1km";
				} else {
					distText = (int) distNum + "m";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (TextUtils.isEmpty(distText)) {
				distanceView.setVisibility(View.INVISIBLE);
			} else {
				distanceView.setVisibility(View.VISIBLE);
				distanceView.setText(distText);
			}
		}
	}
}
