package com.evrovan.valdatra.app.search.charge;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The top-up notice that ChargePhoneActivity's notice button opens.
 */
public class ChargeNoticeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView notice = new TextView(this);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		notice.setPadding(padding, padding, padding, padding);
		notice.setText("充值说明\n\n1. 支持中国移动、中国联通、中国电信手机号充值。\n"
				+ "2. 付款成功后话费一般几分钟内到账，高峰期可能延迟。\n"
				+ "3. 充值失败的订单，款项将原路退回。");
		setContentView(notice);
	}
}
