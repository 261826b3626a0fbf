package com.dramelix.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramelix.os.SmsDatabaseHelper;

/**
 * The conversations' background: the one choice the conversation screen still draws is none.
 * Opened from the SMS settings ("source" SettingActivity) it applies to every conversation (the
 * background row of thread -1), which outranks older per-number choices.
 */
public class ChatListBackGroundSet extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		TextView title = new TextView(this);
		title.setText("聊天背景");
		title.setTextSize(18);
		Button none = new Button(this);
		none.setText("无背景");
		none.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SmsDatabaseHelper.getInstance(ChatListBackGroundSet.this).setNoBackgroundByThread(-1,
						System.currentTimeMillis());
				finish();
			}
		});
		root.addView(title);
		root.addView(none);
		setContentView(root);
	}
}
