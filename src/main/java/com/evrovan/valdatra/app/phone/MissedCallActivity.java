/*
 * Shows a missed-call popup built from a MissedCallInfo passed as the "missed_call" Intent extra,
 * and turns taps into actions: call back, send an SMS, dismiss, or open the main tab screen. Both
 * onCreate and onNewIntent go through bindMissedCall, which fills the views from the current
 * Intent and finishes the activity when the extra is absent. Calling back, sending an SMS and
 * opening the main screen each bump a pingback counter through PingbackService.
 */
package com.evrovan.valdatra.app.phone;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.callrecord.CallRecordHelper;
import com.evrovan.valdatra.app.tabhost.MainTabHostActivity;
import com.evrovan.valdatra.app.ui.BaseActivity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.SharedPrefs;

public class MissedCallActivity extends BaseActivity implements View.OnClickListener {
	private TextView numberView;
	private TextView markView;
	private TextView durationView;
	private TextView timeView;
	private LinearLayout containerLayout;
	private MissedCallInfo missedCall = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.missed_call_layout);
		containerLayout = (LinearLayout)findViewById(R.id.missed_container);
		containerLayout.setOnClickListener(this);
		numberView = (TextView)findViewById(R.id.missed_number);
		timeView = (TextView)findViewById(R.id.missed_call_time);
		markView = (TextView)findViewById(R.id.missed_mark);
		durationView = (TextView)findViewById(R.id.miss_call_duration);
		View bgView = findViewById(R.id.missed_call_bg);
		bgView.setClickable(true);
		bgView.setOnClickListener(this);
		findViewById(R.id.missed_call_callout).setOnClickListener(this);
		findViewById(R.id.missed_call_sms).setOnClickListener(this);
		// When the extra is missing, bindMissedCall has already called finish, so nothing more is
		// done here.
		if(!bindMissedCall())
		{
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The stored Intent must be replaced because bindMissedCall reads getIntent(); without
		// this, a reused instance would keep showing the first call.
		setIntent(intent);
		bindMissedCall();
	}
	
	private boolean bindMissedCall()
	{
		Intent intent = getIntent();
		Serializable sermcs = intent.getSerializableExtra("missed_call");
		if (sermcs == null) {
			finish();
			return false;
		} else {
			missedCall = (MissedCallInfo) sermcs;
			// A repeated caller shows the count after the number: number 5551234 with count 3
			// becomes "5551234(3)". A count of 1 or less shows the bare number.
			numberView.setText(missedCall.count > 1
					? String.format("%s(%d)", missedCall.number, missedCall.count)
					: missedCall.number);
			CharSequence markText;
			if (TextUtils.isEmpty(missedCall.mark)) {
				markText = "";
			} else {
				CallRecordHelper.getInstance();
				markText = CallRecordHelper.highlight(missedCall.mark,
						getResources().getColor(R.color.slg_list_font_orange_highlight));
			}
			markView.setText(markText);
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",Locale.getDefault());
			timeView.setText(sdf.format(new Date(missedCall.time)));
			// The ring count is durationMs / 3000 + 1, never below 1. For example, 7000 ms gives 2
			// + 1 = 3, and 0 ms gives 1.
			long sec = Math.max(1, (missedCall.durationMs / 3000) + 1);
			durationView.setText(String.format("响铃%d声", sec));
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.missed_call_callout) {
			PhoneCallHelper2.dialNumber(missedCall.number, this);
			PingbackService.getInst().increamentPingBackCount("MC");
		} else if (v.getId() == R.id.missed_call_sms) {
			String number = missedCall.number;
			// Starting the SMS activity can throw, for example when no app handles smsto:, so the
			// failure is only logged and the pingback is still counted.
			try{
				Uri smsToUri = Uri.parse("smsto:" + number);
	            Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
	            startActivity(mIntent);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			PingbackService.getInst().increamentPingBackCount("MC");
		} else if (v.getId() == R.id.missed_call_bg) {
			finish();
		} else if (v.getId() == R.id.missed_container) {
			PingbackService.getInst().increamentPingBackCount("ms_clk");
			Intent intent = new Intent(this, MainTabHostActivity.class);
			// Tab index 1 is saved in preferences rather than passed in the Intent, and it is
			// written before the start call.
			SharedPrefs.getInstance().putInt("init_tab_index", 1);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Returns the stored "show_missed_call_dialog" flag, which reads as true until a value has
	 * been saved.
	 */
	public static boolean shouldShowDialog() {
		if (SharedPrefs.getInstance().getBoolean(
				"show_missed_call_dialog", true)) {
			return true;
		}
		return false;
	}
}
