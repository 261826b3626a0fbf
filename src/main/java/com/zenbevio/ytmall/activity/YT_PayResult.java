/*
 * Shows the payment result from intent extras: amount, price, and the number with its carrier.
 * Both buttons open YT_Main with the inherited userId and finish this screen. Continue also passes
 * the same number as "intent_goonpay_phoneno", which YT_Main prefills, while back opens an empty
 * form.
 */
package com.zenbevio.ytmall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 支付成功的页面
 */
public class YT_PayResult extends YT_BaseActivity implements View.OnClickListener {
	private Button continueButton;
	private Button payBackButton;
	/**
	 * Kept so onClick can read the phone number extra again.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId("yt_pay_success"));
		payBackButton = (Button) findViewById(getViewId("yt_btn_back"));
		payBackButton.setOnClickListener(this);
		Button right = (Button) findViewById(getViewId("yt_btn_right"));
		// INVISIBLE hides the right button but keeps its space in the title bar.
		right.setVisibility(View.INVISIBLE);
		TextView title = (TextView) findViewById(getViewId("yt_txt_title"));
		title.setText("手机支付");
		continueButton = (Button) findViewById(getViewId("yt_btn_continue"));
		continueButton.setOnClickListener(this);
		intent = getIntent();
		TextView payMoney = (TextView) findViewById(getViewId("yt_money"));
		payMoney.setText(intent.getStringExtra("order_money") + "元");
		TextView money = (TextView) findViewById(getViewId("yt_price"));
		money.setText(intent.getStringExtra("order_privce") + "元");
		TextView phoneNumb = (TextView) findViewById(getViewId("yt_phonenumb"));
		phoneNumb.setText(intent.getStringExtra("Phone_numb") + "  ("
				+ intent.getStringExtra("Phone_belong") + ")");
	}

	@Override
	public void onClick(View v) {
		// 继续充值
		if (v.getId() == continueButton.getId()) {
			Intent intentGo = new Intent(this, YT_Main.class);
			// 仍旧为刚才充值的号码进行充值
			intentGo.putExtra("intent_goonpay_phoneno",
					intent.getStringExtra("Phone_numb"));
			intentGo.putExtra("intent_user_id", userId);
			startActivity(intentGo);
			finish();
		}
		// 跳转到充值首页
		else if (v.getId() == payBackButton.getId()) {
			Intent intentBack = new Intent(this, YT_Main.class);
			intentBack.putExtra("intent_user_id", userId);
			startActivity(intentBack);
			finish();
		}
	}
}
