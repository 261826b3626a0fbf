/*
 * Builds one movie tile. The constructor hands the movie's clickable item to the base view, then
 * fills a score text and a genre text, and lifts the mask view on top. The overrides give the base
 * its layout and mask ids, bind the icon image and caption, and set the mask's pressed state on
 * each touch before passing the event to the base.
 */
package com.evrovan.valdatra.app.search.new_main.service.film;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.act_basic.ActIcon;
import com.evrovan.valdatra.app.search.new_main.service.film.entity.Movie;
import com.evrovan.valdatra.app.search.new_navigation.itemviews.BaseNavigationItemView;

public class MovieItemView extends BaseNavigationItemView {

	public MovieItemView(Context context, Movie movie) {
		super(context);
		initItem(movie.toClickableItem());
		// A score at or below 1e-4, including an unset 0, shows an empty string rather than "0.0"
		// with the suffix; 8.5 shows "8.5" followed by the suffix character.
		double score = movie.score;
		((TextView) findViewById(R.id.film_score)).setText(score > 1e-4 ? score
				+ "分" : "");
		String type = movie.type;
		// A comma-separated type keeps only its first entry, trimmed, so "Comedy, Drama" shows
		// "Comedy". A single entry is shown exactly as received, without trimming.
		String[] split = type.split(",");
		if (split.length > 1) {
			type = split[0].trim();
		}
		((TextView) findViewById(R.id.film_type)).setText(type);
		// Keeps the mask view above the icon bound in super; without this it may be drawn
		// underneath them.
		if (maskView != null) {
			maskView.bringToFront();
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.yp_film_click_view;
	}

	@Override
	protected int getMaskResID() {
		return R.id.yp_film_click_view_icon_mask;
	}

	@Override
	protected void bindIcon(ActIcon icon) {
		// A null icon skips all binding, including the base class's own binding.
		if (icon != null) {
			super.bindIcon(icon);
			bindImage(R.id.yp_film_click_view_icon, icon, null);
			bindTextView(R.id.yp_film_click_view_txt, icon.desc, icon.desc_color);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Any event other than ACTION_UP marks the mask pressed; only ACTION_UP releases it.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			if (maskView != null) {
				maskView.setPressed(false);
			}
		} else {
			if (maskView != null) {
				maskView.setPressed(true);
			}
		}
		return super.onTouchEvent(ev);
	}
}
