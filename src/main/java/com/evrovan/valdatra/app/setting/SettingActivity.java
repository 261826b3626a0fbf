/*
 * Settings hub whose entries open the call-switch, SMS-switch, about, blacklist, recommendation
 * and compensation screens. onCreate makes this activity both click and touch listener of every
 * entry, so onTouch tints an entry while it is pressed and onClick then opens the matching screen.
 * onResume refreshes an update marker, and applyThemeColors recolors two section headers and their
 * underlines from the current theme.
 */
package com.evrovan.valdatra.app.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.appupdate.AppUpdateManager;
import com.evrovan.valdatra.app.blacklist.BlackListActivity;
import com.evrovan.valdatra.app.compenstate.CompenstateActivity;
import com.evrovan.valdatra.app.setting.function.FunctionCallSwitchActivity;
import com.evrovan.valdatra.app.setting.function.FunctionSmsSwitchActivity;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.ui.theme.ThemeColorKey;
import com.evrovan.valdatra.app.ui.theme.ThemeManager;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.o.ValueLookup;

public class SettingActivity extends BaseActivity implements
        View.OnClickListener, View.OnTouchListener {
    /**
     * Background an entry gets in onTouch while a finger is down; being public and static, a
     * change affects every instance.
     */
    public static int highlightColor = Color.rgb(220, 235, 203);

	private View aboutView;

	/**
	 * Under the default theme, both headers and both underlines take the resource color. Otherwise
	 * text and lines are resolved separately, and each falls back to that resource color when the
	 * theme returns NO_COLOR. For example, a theme that defines HIGHLIGHT_TEXT but not
	 * HIGHLIGHT_LINE gives themed header text over underlines in the default color.
	 */
	public final void applyThemeColors() {
		try {
			TextView tv_sub_title_1 = (TextView) findViewById(R.id.tv_sub_title_1);
			View v_sub_line_1 = findViewById(R.id.v_sub_line_1);
			TextView tv_sub_title_2 = (TextView) findViewById(R.id.tv_sub_title_2);
			View v_sub_line_2 = findViewById(R.id.v_sub_line_2);
			int defaultFontColor = getResources().getColor(
					R.color.slg_blackList_highlight_font_color);
			ThemeManager tm = ThemeManager.getInstance();
			if (ThemeManager.isDefaultTheme()) {
				tv_sub_title_1.setTextColor(defaultFontColor);
				v_sub_line_1.setBackgroundColor(defaultFontColor);
				tv_sub_title_2.setTextColor(defaultFontColor);
				v_sub_line_2.setBackgroundColor(defaultFontColor);
			} else {
				// fall back to the default color when the theme defines none
				int fontColor = tm.getColor(ThemeColorKey.HIGHLIGHT_TEXT);
				if (fontColor != ThemeManager.NO_COLOR) {
					tv_sub_title_1.setTextColor(fontColor);
					tv_sub_title_2.setTextColor(fontColor);
				} else {
					tv_sub_title_1.setTextColor(defaultFontColor);
					tv_sub_title_2.setTextColor(defaultFontColor);
				}

				int lineColor = tm.getColor(ThemeColorKey.HIGHLIGHT_LINE);
				if (lineColor != ThemeManager.NO_COLOR) {
					v_sub_line_1.setBackgroundColor(lineColor);
					v_sub_line_2.setBackgroundColor(lineColor);
				} else {
					v_sub_line_1.setBackgroundColor(defaultFontColor);
					v_sub_line_2.setBackgroundColor(defaultFontColor);
				}
			}
		} catch (Exception e) {
			// Any failure, such as a view id absent from the current layout, is only printed, and
			// the recoloring steps not yet reached are skipped.
			e.printStackTrace();
		}

	}

	private View blacklistView;
	private View callSwitchView;
	private View smsSwitchView;
	private View recommendView;
	private View compenstateView;

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Ids not listed here start nothing.
		switch (v.getId()) {
		case R.id.function_switch_call_view:
			intent = new Intent(this, FunctionCallSwitchActivity.class);
			startActivity(intent);
			break;
		case R.id.function_switch_sms_view:
			intent = new Intent(this, FunctionSmsSwitchActivity.class);
			startActivity(intent);
			break;
		case R.id.about_view:
			intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_blacklist_vg:
			intent = new Intent(this, BlackListActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_app_recommend:
			intent = new Intent(this, AppRecommendActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_compenstate:
			intent = new Intent(this, CompenstateActivity.class);
			startActivity(intent);
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		// The touch listener only changes the background, so the click still runs afterwards.
		callSwitchView = findViewById(R.id.function_switch_call_view);
		callSwitchView.setOnClickListener(this);
		callSwitchView.setOnTouchListener(this);

		smsSwitchView = findViewById(R.id.function_switch_sms_view);
		smsSwitchView.setOnClickListener(this);
		smsSwitchView.setOnTouchListener(this);

		aboutView = findViewById(R.id.about_view);
		aboutView.setOnClickListener(this);
		aboutView.setOnTouchListener(this);

		blacklistView = findViewById(R.id.setting_blacklist_vg);
		blacklistView.setOnClickListener(this);
		blacklistView.setOnTouchListener(this);

		// 推荐
		recommendView = findViewById(R.id.btn_app_recommend);
		recommendView.setOnClickListener(this);
		recommendView.setOnTouchListener(this);

		// 赔偿
		compenstateView = findViewById(R.id.btn_compenstate);
		compenstateView.setOnClickListener(this);
		compenstateView.setOnTouchListener(this);
		
		// 精品推荐
		boolean isVisible = ServiceLocator.getInstance().getService(ValueLookup.class).lookup("jingpin_show", "0").equals("1");
		// The recommendation entry and its separator show only when the looked-up value is exactly
		// "1"; with the key absent, the default "0" hides both.
		findViewById(R.id.btn_app_recommend).setVisibility(isVisible ? View.VISIBLE : View.GONE);
		findViewById(R.id.line_under_jingpin).setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so the marker follows the update state after returning from
		// another screen.
		View newSign = findViewById(R.id.setting_new_sign);

		boolean isNew = AppUpdateManager.getInst().shouldShowNewSign();
		if (isNew)
			newSign.setVisibility(View.VISIBLE);
		else
			newSign.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			v.setBackgroundColor(highlightColor);
		} else if ((event.getAction() == MotionEvent.ACTION_UP)
				|| (event.getAction() == MotionEvent.ACTION_CANCEL)) {

			v.setBackgroundColor(Color.TRANSPARENT);
		}
		// Returning false leaves the event unconsumed, so the view still produces its click.
		// Clearing on ACTION_CANCEL as well as ACTION_UP means a gesture taken over by a scrolling
		// parent does not leave the entry tinted.
		return false;
	}

}
