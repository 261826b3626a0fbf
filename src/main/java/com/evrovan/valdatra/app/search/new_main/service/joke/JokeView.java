/*
 * Displays one joke at a time from a JokeList, with one button that cycles to the next joke and
 * another that opens a page of more jokes in ResultPartnerDetailActivity. setJokes stores the list
 * and shows the first entry. index tracks the joke on screen so the change button can advance from
 * it. Both buttons also bump pingback counters, and the more button logs an analytics event.
 */
package com.evrovan.valdatra.app.search.new_main.service.joke;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.flurry.FlurryReporter2;
import com.evrovan.valdatra.app.search.new_main.service.joke.entity.JokeList;
import com.evrovan.valdatra.app.ui.ResultPartnerDetailActivity;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import java.util.HashMap;

public class JokeView extends FrameLayout {
	private JokeList jokes;
	private TextView contentView;
	/**
	 * Position of the shown joke, reset to 0 by setJokes and otherwise set only by showJoke, which
	 * keeps it below the list length.
	 */
	private int index = 0;
	private final String moreUrl = "http://m.jokes.example/?fr=0005-003k";

	protected FlurryReporter2 getFlurry() {
		return ServiceLocator.getInstance().getService(FlurryReporter2.class);
	}

	public JokeView(final Context context) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.yp_module_joke_layout,
				this);

		contentView = (TextView) findViewById(R.id.joke_content);

		findViewById(R.id.joke_btn_more).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						openMore(context);
						PingbackService.getInst()
								.increamentPingBackCount("joke_more");
						getFlurry().logEvent("轻松一刻", new HashMap<String, String>());
					}
				});
		findViewById(R.id.joke_btn_change).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						showJoke(index + 1);
						PingbackService.getInst().increamentPingBackCount(
								"joke_change");
					}
				});
	}

	private void showJoke(int index) {
		if (jokes == null || jokes.list == null || jokes.list.length == 0) {
			return;
		}

		// Wraps around: with 3 jokes, pressing change at index 2 asks for 3, which becomes 0. An
		// empty or missing list returns early, leaving the old text and index untouched.
		this.index = index % jokes.list.length;
		contentView.setText(jokes.list[this.index].content);
	}

	private void openMore(Context context) {
		Intent intent = new Intent(context, ResultPartnerDetailActivity.class);
		ResultPartnerDetailActivity.initIntent(intent, "轻松一刻", moreUrl);
		context.startActivity(intent);		
	}
	
	public void setJokes(JokeList jokes) {
		this.jokes = jokes;
		index = 0;
		showJoke(index);
	}
}
