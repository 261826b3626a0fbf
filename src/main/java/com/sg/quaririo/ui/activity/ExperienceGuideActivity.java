/*
 * Final guide screen: opening it already stores ASSISTANT_SHOW_GUID as true, so the guide counts
 * as seen even if the user leaves without tapping. The close icon and the next button both finish
 * the screen and post an AssistantRefreshEvent; they differ only in the pingback tag sent.
 */
package com.sg.quaririo.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sg.quaririo.R;
import com.sg.quaririo.event.AssistantRefreshEvent;
import com.sg.quaririo.util.CommonUtils;
import com.sg.quaririo.util.PreferenceUtil2;

import org.greenrobot.eventbus.EventBus;

public class ExperienceGuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_experience);

		findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonUtils.sendPingbackFlagged("intro_6_q_ch", 1, ExperienceGuideActivity.this);
				finish();
				EventBus.getDefault().post(new AssistantRefreshEvent());
			}

		});
		findViewById(R.id.experience_next_step).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonUtils.sendPingbackFlagged("intro_6_ch", 1, ExperienceGuideActivity.this);
				finish();
				EventBus.getDefault().post(new AssistantRefreshEvent());
			}
		});
		// Written in onCreate rather than in a click handler, so every exit path counts the guide
		// as seen.
		PreferenceUtil2.putValue(this, "ASSISTANT_SHOW_GUID", true);
		CommonUtils.sendPingbackFlagged("intro_6_pv",2,this);
		TextView textView =(TextView)findViewById(R.id.Binding);
		textView.getPaint().setFakeBoldText(true);
	}

}
