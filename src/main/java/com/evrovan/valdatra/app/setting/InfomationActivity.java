package com.evrovan.valdatra.app.setting;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrovan.valdatra.framework.network.RequestBuilder;

/**
 * The hidden information page of the About screens (three taps on the logo): the parameters that
 * every request to the app's servers carries, one per line.
 */
public class InfomationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setTextIsSelectable(true);
		text.setText(RequestBuilder.getCommonParams().replace('&', '\n'));
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);
	}
}
