/*
 * First-run guide shown full screen. The scroll layout reports each page through onPageSelected,
 * which moves the dot indicator. On the last page it also fades in the start button, shows the
 * masked phone notice and, for channel 10102, the privacy row. Start with the privacy box ticked,
 * or back on other channels, stores a true guide flag in SharedPrefs and closes the screen.
 * onStart opens PermissionStateActivity until that screen has stored its own flag.
 */
package com.evrovan.valdatra.app.ui.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.ResultPartnerDetailActivity;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.auth.MobileAuth;

public class GuideAcivity extends Activity implements PageChangeListener{
	
	private GuideScrollLayout scrollLayout;
	private GuidItemView guide1View;
	private GuidItemView guide2View;
	private Button startButton;
	private LinearLayout dotGroup;
	private LinearLayout privacyTip;
	private CheckBox privacyCheck;
	private TextView privacyText;
	private TextView mobileTip;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.guide_scroll_layout);
		initViews();
	}
	
	private View.OnClickListener startClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// An unticked privacy box makes start do nothing; the flag is written only after
			// consent.
			if(privacyCheck.isChecked()) {
				SharedPrefs.getInstance().putBoolean("main_tab_host_show_guid_420", true);
				finish();
			}
		}
	};
	
	private void initViews() {
		scrollLayout = (GuideScrollLayout)findViewById(R.id.ScrollLayout);
		scrollLayout.setPageChangeListener(this);
		
		guide1View = (GuidItemView) findViewById(R.id.guide_1);
		guide2View = (GuidItemView) findViewById(R.id.guide_2);
		
		guide1View.setGuideImg(R.drawable.chat_guid_1);
		guide2View.setGuideImg(R.drawable.chat_guid_2);
		
		startButton = (Button)findViewById(R.id.guide_btn);
		startButton.setOnClickListener(startClickListener);
		dotGroup = (LinearLayout)findViewById(R.id.guide_dot_group);
		updateDots(0);
		// The privacy box is ticked further down, so the button starts in its enabled look to
		// match.
		enableStartButton();
		privacyTip = (LinearLayout)findViewById(R.id.privacy_tip);
		privacyCheck = (CheckBox)findViewById(R.id.privacy_check);
		privacyText = (TextView)findViewById(R.id.privacy_tv);
		privacyCheck.setChecked(true);
		privacyCheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isChecked already holds the toggled state here. Only the button's look follows
				// it, while startClickListener checks the box again on press.
				if(privacyCheck.isChecked()) {
					enableStartButton();
				}else {
					disableStartButton();
				}
				
			}
		});
		
		privacyText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openAgreement("来电卫士用户服务协议及隐私政策", "http://agreement.example/mob/agreement.html");
			}
		});
		
		mobileTip = (TextView)findViewById(R.id.tv_mobile_tip);
		
		
		startButton.setVisibility(View.INVISIBLE);
		privacyTip.setVisibility(View.GONE);
	}


	@Override
	protected void onStart() {
		super.onStart();
		if (!SharedPrefs.getInstance().getBoolean("main_tab_host_permission_211", false)) {
			startActivity(new Intent(this, PermissionStateActivity.class));
		}
	}

	private void showMobileTip() {
		MobileAuth mobileAuth = ServiceLocator.getInstance().getService(MobileAuth.class);
		String mobliePhone = mobileAuth.getSavedPhoneNumber();
		// More than seven characters keeps the first three and the last four from overlapping. For
		// example, an 11-digit number shows digits 1 to 3, four stars, then digits 8 to 11.
		// Shorter or empty numbers leave the tip untouched.
		if (!TextUtils.isEmpty(mobliePhone) && mobliePhone.length() > 7) {
			String prefix = mobliePhone.substring(0, 3);
			String subfix = mobliePhone.substring(mobliePhone.length() - 4, mobliePhone.length());
			String text = String.format("中国移动提醒您，您的手机号%s****%s正在使用来电卫士", prefix, subfix);
			mobileTip.setVisibility(View.VISIBLE);
			mobileTip.setText(text);
		}
	}
	
	private void hideMobileTip() {
		mobileTip.setVisibility(View.GONE);
	}
	
	/**
	 * Only the background and alpha differ from disableStartButton (1 versus 0.5). The button
	 * stays clickable either way, so the check in startClickListener does the gating.
	 */
	public void enableStartButton() {
		startButton.setText("开始体验");
		startButton.setBackgroundResource(R.drawable.guide_btn_bg);
		startButton.setPadding(0, 0, 0, 0);
		startButton.setAlpha(1f);
	}

	public void disableStartButton() {
		startButton.setText("开始体验");
		startButton.setBackgroundResource(R.drawable.guide_btn_normal);
		startButton.setPadding(0, 0, 0, 0);
		startButton.setAlpha(0.5f);
	}
	
	
	private void updateDots(int index) {
		// Every child is cast to ImageView, one per page. Only the child at index is highlighted,
		// and an index out of range leaves all dots plain.
		int len = dotGroup.getChildCount();
		for(int i=0; i<len; i++) {
			View dotView = dotGroup.getChildAt(i);
			if(index == i) {
				((ImageView)dotView).setBackgroundResource(R.drawable.guide_dot_hit);
			}else {
				((ImageView)dotView).setBackgroundResource(R.drawable.guide_dot_normal);
			}
		}
	}
	
	protected void openAgreement(String title, String link) {
        try {
            Intent intent = new Intent(this, ResultPartnerDetailActivity.class);
            // A null title becomes an empty string. Exceptions from building or starting the
            // intent are printed and swallowed, which leaves the guide open.
            ResultPartnerDetailActivity.initIntent(intent, title == null ? "" : title, link);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	
	private void showStartButton() {
		AlphaAnimation startAnimation = new AlphaAnimation(0, 1);
		startAnimation.setDuration(600);
		startButton.setAnimation(startAnimation);
		startButton.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onPageSelected(int index) {
		// The last page is derived from the dot count, so the layout needs one dot per page for
		// the start button ever to appear.
		int maxIndex = dotGroup.getChildCount() - 1;
		
		updateDots(index);
		
		if(index == maxIndex) {
			showStartButton();
			showMobileTip();
			if (TextUtils.equals(ServiceLocator.getInstance().getAppInfo().getChannel(), "10102")) {
				privacyTip.setVisibility(View.VISIBLE);
			}
		}else {
			startButton.setVisibility(View.INVISIBLE);
			privacyTip.setVisibility(View.INVISIBLE);
			hideMobileTip();
		}
		
	}

	
	@Override
	public void onBackPressed() {
		// On channel 10102, back is consumed without closing the screen or writing the flag, which
		// leaves the start button as the way out. On other channels the flag is stored and the
		// activity finishes.
		if (!TextUtils.equals(ServiceLocator.getInstance().getAppInfo().getChannel(), "10102")) {
			SharedPrefs.getInstance().putBoolean("main_tab_host_show_guid_420", true);
			super.onBackPressed();
		}
	}
	
	@Override
	public void onScrollFinished() {
		
	}
	
}
