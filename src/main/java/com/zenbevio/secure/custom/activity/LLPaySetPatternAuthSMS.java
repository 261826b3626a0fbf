package com.zenbevio.secure.custom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenbevio.secure.custom.common.BaseActivity;
import com.zenbevio.secure.custom.domain.BankCard;
import com.zenbevio.secure.custom.util.StringUtils;
import com.zenbevio.secure.custom.widget.LLInputEditText;

/**
 * Before a gesture password is set again: the code sent by SMS to the card's bound phone (after the
 * id check) is typed, and goes with the card to the screen that sets the gesture.
 */
public class LLPaySetPatternAuthSMS extends BaseActivity implements View.OnClickListener {
	private BankCard bankCard;
	private LLInputEditText smsCodeEdit;
	private Button nextButton;
	private TextView returnButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId("ll_setpattern_auth_sms"));
		bankCard = (BankCard) getIntent().getSerializableExtra("PAY_CARD_REQ");
		TextView tip = (TextView) findViewById(getViewId("ll_sms_tip"));
		tip.setText(getString(getStringId("ll_sms_sent_to"), StringUtils.formatPhoneNumber(bankCard.getBind_phone())));
		smsCodeEdit = (LLInputEditText) findViewById(getViewId("ll_sms_code_et"));
		nextButton = (Button) findViewById(getViewId("ll_next_btn"));
		returnButton = (TextView) findViewById(getViewId("ll_return_btn"));
		nextButton.setOnClickListener(this);
		returnButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == returnButton.getId()) {
			finish();
		} else if (view.getId() == nextButton.getId()) {
			String code = smsCodeEdit.getText().toString().trim();
			if (code.length() < 6 || !StringUtils.isDigits(code)) {
				smsCodeEdit.setError(true);
				return;
			}
			bankCard.setSms_code(code);
			Intent intent = new Intent(this, LLPayPatternLock.class);
			intent.putExtra("PAY_CARD_REQ", bankCard);
			intent.putExtra("turn_prepage", "SET_PATTERN");
			startActivity(intent);
			finish();
		}
	}
}
