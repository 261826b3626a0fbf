/*
 * Asks the user for the last four digits of the ID card tied to a bank card, verifies them with
 * the server, then moves on in the payment-pattern flow. Digits enter through callVerifyIdCard,
 * and server replies come back to onResult, told apart by transcode. A verified ID leads to the
 * pattern-lock screen when the caller came from pattern setup. Otherwise it leads to the SMS
 * screen, and a new SMS code is sent first unless one went out within the last minute.
 * handleResponse shows server messages and, on a timeout code, ends the payment.
 */
package com.zenbevio.secure.custom.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenbevio.secure.custom.constant.TransCode;
import com.zenbevio.secure.custom.common.BaseActivity;
import com.zenbevio.secure.custom.domain.BankCard;
import com.zenbevio.secure.custom.domain.ErrorCode;
import com.zenbevio.secure.custom.domain.PayResult;
import com.zenbevio.secure.custom.util.ActivityStack;
import com.zenbevio.secure.custom.util.DensityUtils;
import com.zenbevio.secure.custom.util.JsonUtils;
import com.zenbevio.secure.custom.util.StringUtils;
import com.zenbevio.secure.custom.widget.LLKeyboardInputEditText;
import com.zenbevio.secure.custom.widget.LLKeyboardView;
import com.zenbevio.secure.custom.widget.LLToast;

import org.json.JSONObject;

public class LLAuthCardID extends BaseActivity {
	private TextView returnButton;
	private TextView titleView;
	private TextView tipView;
	LLKeyboardInputEditText cardIdInput;
	private Button dontSetupButton;
	Button nextButton;
	private float scaledDensity;
	/**
	 * Read from the PAY_CARD_REQ extra; when absent, the bank name, type and number stay empty in
	 * the tip. The same object, with the ID digits added, is passed on to the next screen.
	 */
	private BankCard bankCard;
	private String bankName = "";
	private String cardType = "";
	private String cardNo = "";
	/**
	 * Only the value SET_PATTERN changes the route after verification.
	 */
	private String prePage = "";
	private LLKeyboardView keyboardView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId("ll_pay_auth_card_id"));
		scaledDensity = this.getResources().getDisplayMetrics().scaledDensity;
		bankCard = (BankCard)getIntent().getSerializableExtra("PAY_CARD_REQ");
		prePage = getIntent().getStringExtra("turn_prepage");
		if (bankCard != null) {
			bankName = bankCard.getBank_name();
			cardType = bankCard.getCard_type();
			// Card type codes become display labels: 1 for credit card, 0 for debit card; any
			// other value is shown as received.
			if ("1".equals(cardType)) {
				cardType = "信用卡";
			} else if ("0".equals(cardType)) {
				cardType = "借记卡";
			}
			cardNo = bankCard.getCard_no();
		}
		this.initViews();
		this.initListeners();
	}
	
	private void initViews() {
		this.returnButton = (TextView) findViewById(getViewId("ll_return_btn"));
		this.titleView = (TextView) findViewById(getViewId("ll_title_text"));
		this.tipView = (TextView) findViewById(getViewId("ll_authcardid_tip"));
		this.cardIdInput = (LLKeyboardInputEditText) findViewById(getViewId("ll_et_id_card"));
		this.dontSetupButton = (Button) findViewById(getViewId("ll_dont_setting_btn"));
		this.nextButton = (Button) findViewById(getViewId("ll_next_btn"));
		keyboardView = (LLKeyboardView) findViewById(getViewId("ll_keyboardview"));
		this.titleView.setText(getStringId("ll_settting_gesture_title"));
		int cardNoColor = getResources().getColor(getColorId("ll_color_1"));
		int digitCountColor = getResources().getColor(getColorId("ll_color_3"));
		// The tip is HTML so the card number and the digit count can each carry their own colour,
		// taken as the int that getColor returns.
		tipView.setText(Html.fromHtml("请输入"+bankName+cardType+"尾号为<font color="+cardNoColor+">"+cardNo+"</font>所绑定的身份证号后<font color="+digitCountColor+">4</font>位"));
		this.returnButton.setTextSize(DensityUtils.scaleTextSize(21F, scaledDensity));
		this.tipView.setTextSize(DensityUtils.scaleTextSize(21F, scaledDensity));
	}

	private void initListeners() {
		this.returnButton.setOnClickListener(new AuthCardReturnClickListener(this));
		this.dontSetupButton.setOnClickListener(new DontSetupClickListener(this));
		this.nextButton.setOnClickListener(new NextClickListener(this));
		cardIdInput.addTextChangedListener(new CardIdTextWatcher(this));
	}
	
	// 供同包的监听类提交身份证号后四位
	static void callVerifyIdCard(LLAuthCardID activity, String cardId) {
		activity.verifyIdCard(cardId);
	}
	
	/**
	 * Submits the digits with the user number and the verify transcode, passing an empty loading
	 * message where sendSmsCode passes the loading text.
	 */
	private void verifyIdCard(String cardId) {
		JSONObject jsonReq = new JSONObject();
		JsonUtils.put(jsonReq, "oid_userno", JsonUtils.getString(getUserInfo(), "oid_userno"));
		JsonUtils.put(jsonReq, "short_idcard", cardId);
		JsonUtils.put(jsonReq, "transcode", TransCode.TRANS_VERIFY_IDCARD.code);
		submitRequest(jsonReq, "");
	}
	
	/**
	 * Requests an SMS code for the bound phone, sending the masked card number and a fixed message
	 * id.
	 */
	private void sendSmsCode(String bindPhone, String mNoJoin) {
		JSONObject jsonReq = new JSONObject();
		JsonUtils.put(jsonReq, "oid_userno", JsonUtils.getString(getUserInfo(), "oid_userno"));
		JsonUtils.put(jsonReq, "tno_smscd", bindPhone);
		JsonUtils.put(jsonReq, "short_bankcard", mNoJoin);
		JsonUtils.put(jsonReq, "id_msg","find_signs");
		JsonUtils.put(jsonReq, "transcode", TransCode.TRANS_VERIFYCODE_SEND.code);
		submitRequest(jsonReq, getResources().getString(getStringId("ll_load_txt")));
	}
	
	/**
	 * 网络请求完成
	 */
	@Override
	public void onResult(JSONObject data) {
		// A sent SMS opens the SMS screen; a verified ID picks the next step.
		if (TransCode.TRANS_VERIFYCODE_SEND.code.equals(JsonUtils.getString(data, "transcode"))) {
			Intent intent = new Intent(this, LLPaySetPatternAuthSMS.class);
			// The typed digits are stored on the card before it travels to the next screen.
			bankCard.setId_card(cardIdInput.getText().toString());
			intent.putExtra("PAY_CARD_REQ", bankCard);
			startActivity(intent);
			finish();
		} else if (TransCode.TRANS_VERIFY_IDCARD.code.equals(JsonUtils.getString(data, "transcode"))) {
			nextButton.setEnabled(true);
			if ("SET_PATTERN".equals(prePage)) {// 从设置手势页面过来
				Intent intent = new Intent(this, LLPayPatternLock.class);
				bankCard.setId_card(cardIdInput.getText().toString());
				intent.putExtra("PAY_CARD_REQ", bankCard);
				intent.putExtra("turn_prepage", "SET_PATTERN");
				startActivity(intent);
				finish();
			} else {
				// The stored value is an elapsedRealtime stamp. For example, a stamp of 100000
				// with now at 150000 gives 50000 ms, which is within 60000, so no new SMS is sent.
				// A stored 0 means none was recorded.
				SharedPreferences preferences = getLocalPreferences();
				//获取最近一次发送验证码的毫秒数
				long sendSmsCodeTime = preferences.getLong("send_sms_by_minitus", 0);
				//如果最近发送验证码的时间在一分钟内，直接转入填写验证码的页面
				if (sendSmsCodeTime != 0 && SystemClock.elapsedRealtime() - sendSmsCodeTime <= 60000) {
					Intent intent = new Intent(this, LLPaySetPatternAuthSMS.class);
					bankCard.setId_card(cardIdInput.getText().toString());
					intent.putExtra("PAY_CARD_REQ", bankCard);
					startActivity(intent);
					finish();
				} else {
					// Spaces are removed from the card number before masking; the SMS reply later
					// arrives in onResult under the send transcode.
					sendSmsCode(bankCard.getBind_phone(), StringUtils.maskCardNo(bankCard.getCard_no().replaceAll(" ", "")));
				}
			}
		}
	}

	/**
	 * Runs the base handling first, then re-enables Next whatever the reply.
	 */
	@Override
	public void handleResponse(JSONObject data) {
		super.handleResponse(data);
		if(nextButton != null)
			nextButton.setEnabled(true);
		// Code 999998 reports a payment timeout, calls ActivityStack.finishAll and skips the
		// toasts below.
		if ("999998".equals(JsonUtils.getString(data, "ret_code"))) {
			sendPayResult(new PayResult(ErrorCode.PAY_TIMEOUT));
			ActivityStack.finishAll();
			return;
		}
		//验证身份证号错误
		if (TransCode.TRANS_VERIFY_IDCARD.code.equals(JsonUtils.getString(data, "transcode"))) {
			LLToast.makeText(this, JsonUtils.getString( data, "ret_msg"), 1, 17).show();
		}
		//获取验证码失败
		if (TransCode.TRANS_VERIFYCODE_SEND.code.equals(JsonUtils.getString(data, "transcode"))) {
			LLToast.makeText(this, JsonUtils.getString( data, "ret_msg"), 1, 17).show();
		}
	}
	
	/**
	 * The base result is ignored: empty input gives null, and anything else is parsed by
	 * JsonUtils.
	 */
	@Override
	public JSONObject parseJson(String data) {
		super.parseJson(data);
		if (StringUtils.isEmpty(data)) return null;
		return JsonUtils.parse(data);
	}


	/**
	 * Back first hides the custom keyboard if it is showing and consumes the key; only when it is
	 * hidden does back reach the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if (keyboardView.getVisibility() == View.VISIBLE) {
				cardIdInput.hideCustomSoftInput();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
