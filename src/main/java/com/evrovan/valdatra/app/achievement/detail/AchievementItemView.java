/*
 * Row view for one achievement: it inflates achievement_detail_item_view into itself and exposes
 * setters for the icon, name and count.
 */
package com.evrovan.valdatra.app.achievement.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sg.valdatra.R;

public class AchievementItemView extends FrameLayout {

	private ImageView iconView;

	private TextView nameView;

	private TextView countView;

	public AchievementItemView(Context context) {
		this(context, null);
	}

	public AchievementItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as root attaches the inflated children directly to this FrameLayout, so the
		// findViewById calls below find them.
		inflater.inflate(R.layout.achievement_detail_item_view, this);

		nameView = (TextView) findViewById(R.id.detail_name);
		countView = (TextView) findViewById(R.id.detail_count);
		iconView = (ImageView) findViewById(R.id.detail_ico);
	}

	public final void setIconResource(int resId) {
		// Sets the drawable as the background, so it is stretched to the view's bounds.
		iconView.setBackgroundResource(resId);
	}

	public final void setName(String name) {
		nameView.setText(name);
	}

	public final void setCount(int count) {
		// Converted to text because setText(int) would treat the number as a string resource ID.
		countView.setText(String.valueOf(count));
	}

}
