/*
 * Card that inflates the film module layout, wires a "more" link and places up to three
 * MovieItemView tiles side by side. Each tile gets zero width and weight 1, so all share the row
 * equally. The first tile is pulled left and the last pulled right, each with zero outer margin.
 * Clicking "more" counts a pingback, opens the partner detail activity for a fixed page and
 * records the open through the Flurry reporter.
 */
package com.evrovan.valdatra.app.search.new_main.service.film;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.flurry.FlurryReporter2;
import com.evrovan.valdatra.app.search.new_main.service.film.entity.Movie;
import com.evrovan.valdatra.app.search.new_main.service.film.entity.MovieList;
import com.evrovan.valdatra.app.ui.ResultPartnerDetailActivity;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.core.locator.ServiceLocator;

public class MovieModuleView extends FrameLayout {
	
	private Context context;

	/**
	 * The reporter is looked up through the ServiceLocator on every call rather than stored.
	 */
	protected FlurryReporter2 getFlurry() {
		return ServiceLocator.getInstance().getService(FlurryReporter2.class);
	}
	
	public MovieModuleView(Context context, MovieList moduleData) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.yp_film_module_layout,
				this);
		LinearLayout content = (LinearLayout) findViewById(R.id.yp_film_content_layout);
		findViewById(R.id.more_film).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PingbackService.getInst().increamentPingBackCount("Movbuy_more");
				// The activity is started from the context captured in the constructor, not from
				// the clicked view.
				Intent intent = new Intent(MovieModuleView.this.context, ResultPartnerDetailActivity.class);
				ResultPartnerDetailActivity.initIntent(intent, "看电影", "http://fuwu.wap.example/f/kandianying");
				MovieModuleView.this.context.startActivity(intent);
				getFlurry().recordYellowPageOpen("看电影");
			}
		});
		// Caps the tiles at three: 5 movies give 3 tiles, and 2 movies give 2.
		int len = Math.min(moduleData.movieList.length, 3);

		for (int i = 0; i < len; i++) {
			Movie movie = moduleData.movieList[i];
			MovieItemView movieItemView = new MovieItemView(context, movie);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
			// With one movie only the first branch runs, so it is left-aligned. With two, the
			// movies go left and right. With three, the middle tile keeps the default gravity and
			// margins.
			if (i == 0) {
				layoutParams.gravity = Gravity.LEFT;
				layoutParams.leftMargin = 0;
			} else if (i == (len - 1)) {
				layoutParams.gravity = Gravity.RIGHT;
				layoutParams.rightMargin = 0;
			}

			content.addView(movieItemView, layoutParams);
		}
	}
}
