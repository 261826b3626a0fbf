/*
 * Collects the cardholder details needed to bind a bank card chosen on an earlier screen, sends
 * the bind request and hands off to SMS verification. onCreate reads the selected card item and
 * card number from the intent. initViews fills the labels and pre-fills a masked name or a stored
 * ID number, and readBankParams shows only the fields the bank needs. On the next button, input is
 * validated, then checkSmsInterval either sends a new TRANS_BANKCARD_PAY_D request or, within 60
 * seconds for the same phone, card and ID, goes straight to LLPayAuthSMS. The next button is
 * disabled while a request is out and re-enabled on response or on return from the SMS screen.
 */
package com.zenbevio.secure.custom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbevio.secure.custom.common.BaseActivity;
import com.zenbevio.secure.custom.constant.TransCode;
import com.zenbevio.secure.custom.domain.BankCard;
import com.zenbevio.secure.custom.domain.BankCardItem;
import com.zenbevio.secure.custom.domain.ErrorCode;
import com.zenbevio.secure.custom.domain.PayResult;
import com.zenbevio.secure.custom.util.ActivityStack;
import com.zenbevio.secure.custom.util.HashUtil;
import com.zenbevio.secure.custom.util.JsonUtils;
import com.zenbevio.secure.custom.util.StringUtils;
import com.zenbevio.secure.custom.util.Validator;
import com.zenbevio.secure.custom.widget.LLCustomerDatePickerDialog;
import com.zenbevio.secure.custom.widget.LLDatePickerDialog;
import com.zenbevio.secure.custom.widget.LLInputEditText;
import com.zenbevio.secure.custom.widget.LLToast;

import java.util.Calendar;

import org.json.JSONObject;

public class LLBindCardDetail extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

	private LinearLayout moneyTitleLayout;

	private View moneyTitleLine;

	private TextView mobileTitle;

	private TextView goodsText;

	private TextView chargeTitle;

	private TextView chargeMoneyText;

	private TextView idCardNoText;

	private TextView supportText;

	private LinearLayout userNameLayout;

	private LinearLayout idCardLayout;

	private LinearLayout validDateLayout;

	private LinearLayout cvv2Layout;

	LLInputEditText userNameInput;

	LLInputEditText idCardNoInput;

	LLInputEditText phoneNoInput;

	LLInputEditText validDateInput;

	LLInputEditText cvv2Input;

	private TextView returnButton;

	private Button nextButton;

	private LayoutInflater inflater;

	LLCustomerDatePickerDialog datePickerDialog;

	/**
	 * Card chosen before this screen; initViews and readBankParams dereference it, so it must be
	 * non-null by then.
	 */
	private BankCardItem selectedBankCard;

	private CheckBox backupCheckBox;

	/**
	 * Hash of phone + card number + ID of the last request sent, compared by checkSmsInterval to
	 * tell whether the inputs changed.
	 */
	private String lastRequestSign = "";

	private String bankCardNo;

	/**
	 * Shared "today" used as the fallback and comparison date when parsing and validating the
	 * expiry input.
	 */
	private final Calendar calendar = Calendar.getInstance();

	/**
	 * These need flags hold defaults only until readBankParams overwrites them; needIdCard is
	 * instead cleared by initViews when an ID number is already on file.
	 */
	private boolean needUserName = false;

	boolean needCvv2 = true;

	boolean needValidDate = true;

	private boolean needIdCard = true;

	@SuppressWarnings("unused")
	private boolean needBackupCard = false;

	/**
	 * Masked form of the account name shown in the name field; an input still equal to it is
	 * swapped for the real name when sending.
	 */
	private String maskedAcctName = "";

	/**
	 * True when trader info has both flag_numcode and flag_signcode equal to "0"; it suppresses
	 * pre-filling the name and ID number.
	 */
	private boolean codesAllZero = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(getLayoutId("ll_bindcard_detail"));
		// The selected card comes from the launching intent first; saved state is used only when
		// the intent carries none.
		selectedBankCard = (BankCardItem) getIntent().getSerializableExtra("intent_pay_select_bankcard");
		if (savedInstanceState != null && selectedBankCard == null) {
			selectedBankCard = (BankCardItem) savedInstanceState.getSerializable("save_bankItem");
		}
		this.bankCardNo = getIntent().getStringExtra("intent_pay_bankcard_no");
		// 在变量初始化之后取值
		codesAllZero = getTraderInfo().optString("flag_numcode").equals("0") && getTraderInfo().optString("flag_signcode").equals("0");
		// initViews must run before readBankParams, which sets visibility on the layouts that
		// initViews looks up.
		initViews();
		readBankParams();
		bindTextWatchers();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate, so views already built from the earlier value are not refreshed;
		// only later reads see this item.
		selectedBankCard = (BankCardItem) savedInstanceState.getSerializable("save_bankItem");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("save_bankItem", selectedBankCard);
	}

	private void initViews() {

		moneyTitleLayout = (LinearLayout) findViewById(getViewId("ll_lay_money_title"));
		moneyTitleLayout.setVisibility(View.GONE);

		moneyTitleLine = findViewById(getViewId("ll_line_money_title"));
		moneyTitleLine.setVisibility(View.GONE);

		userNameLayout = (LinearLayout) findViewById(getViewId("ll_layout_user_name"));
		idCardLayout = (LinearLayout) findViewById(getViewId("ll_layout_idcard_no"));
		validDateLayout = (LinearLayout) findViewById(getViewId("ll_layout_valid_date"));
		cvv2Layout = (LinearLayout) findViewById(getViewId("ll_layout_cvv2"));

		this.inflater = getLayoutInflater();

		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		mobileTitle = (TextView) findViewById(getViewId("ll_mobile_title"));
		mobileTitle.setText("话费充值：");

		goodsText = (TextView) findViewById(getViewId("ll_mobile_tx"));
		goodsText.setText(Html.fromHtml(StringUtils.formatGoodsName(getTraderInfo().optString("name_goods")) + "<font color='#A1A9AE'>"
				+ " (" + getTraderInfo().optString("money_order") + "元)</font>"));

		chargeTitle = (TextView) findViewById(getViewId("ll_charge_title"));
		chargeTitle.setText("卡类型：");
		chargeMoneyText = (TextView) findViewById(getViewId("ll_charge_money_tx"));
		// card_type "0" is labelled as a savings card, and any other value as a credit card.
		if (selectedBankCard.card_type.equals("0")) {
			chargeMoneyText.setText(selectedBankCard.bankname + " 储蓄卡");
		} else {
			chargeMoneyText.setText(selectedBankCard.bankname + " 信用卡");
		}
		SpannableString msp = new SpannableString(chargeMoneyText.getText());
		msp.setSpan(new AbsoluteSizeSpan((int)(14 * dm.density)), chargeMoneyText.getText().length() - 4, chargeMoneyText.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		userNameInput = (LLInputEditText) findViewById(getViewId("ll_user_name"));
		// Masks the first character only, e.g. account name "ABC" becomes "*BC"; names of one
		// character or fewer are left unfilled.
		if (getUserInfo().optString("acctname").length() > 1 && !codesAllZero) {
			StringBuilder builder = new StringBuilder();
			builder.append("*");
			builder.append(getUserInfo().optString("acctname").substring(1));
			maskedAcctName = builder.toString();
			userNameInput.setText(maskedAcctName);
		}
		userNameInput.setOnFocusChangeListener(this);

		idCardNoInput = (LLInputEditText) findViewById(getViewId("ll_idcard_no"));
		idCardNoText = (TextView) findViewById(getViewId("ll_tv_idcard_no"));
		// With an ID number on file (and the flags not both "0"), the ID input row is hidden, the
		// stored number is shown as text and needIdCard becomes false, which later marks the
		// request as not a first binding.
		if(StringUtils.isEmpty(getUserInfo().optString("idno")) || codesAllZero) {
			idCardNoText.setVisibility(View.GONE);
		} else {
			idCardLayout.setVisibility(View.GONE);
			idCardNoText.setText("身份证：" + getUserInfo().optString("idno"));
			needIdCard = false;
		}

		phoneNoInput = (LLInputEditText) findViewById(getViewId("ll_phone_no"));

		validDateInput = (LLInputEditText) findViewById(getViewId("ll_valid_date"));
		validDateInput.setOnClickListener(this);
		validDateInput.setOnFocusChangeListener(this);

		cvv2Input = (LLInputEditText) findViewById(getViewId("ll_cvv2"));

		nextButton = (Button) findViewById(getViewId("ll_next_btn"));
		nextButton.setOnClickListener(this);
		returnButton = (TextView) findViewById(getViewId("ll_return_btn"));
		returnButton.setOnClickListener(this);

		backupCheckBox = (CheckBox) findViewById(getViewId("ll_creditcard_backup_cb"));

		supportText = (TextView) findViewById(getViewId("ll_support_tx"));
		supportText.setOnClickListener(this);

		int color = getResources().getColor(getColorId("ll_color_1"));
		supportText.setText(Html.fromHtml("支付服务由<font color=" + color + ">示例钱包</font>提供支持"));
	}

	private void readBankParams() {
		// Each flag is derived from the card's bank_para with false passed as the fallback; the
		// rows are then shown or hidden to match.
		needUserName = StringUtils.isUserNameRequired(selectedBankCard.bank_para, false);
		needCvv2 = StringUtils.isCvv2Required(selectedBankCard.bank_para, false);
		needValidDate = StringUtils.isValidDateRequired(selectedBankCard.bank_para, false);
		needBackupCard = StringUtils.isBackupCardSupported(selectedBankCard.bank_para, false);

		userNameLayout.setVisibility(needUserName ? View.VISIBLE : View.GONE);
		validDateLayout.setVisibility(needValidDate ? View.VISIBLE : View.GONE);
		cvv2Layout.setVisibility(needCvv2 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == returnButton.getId()) {
			finish();
		} else if (view.getId() == supportText.getId()) {
			Intent intent = new Intent(this, LLAboutLL.class);
			startActivityForResult(intent, 5);
		} else if (view.getId() == nextButton.getId()) {
			// Validation comes first; checkSmsInterval returning true means a request with the
			// same inputs went out less than a minute ago, so the SMS screen opens without a new
			// request and with "intent_recount_sms" false.
			sendPaymentLog();
			if (validateInput()) {
				if (!checkSmsInterval()) {
					sendBindRequest(buildBankCard());
				} else {
					goToSmsAuth(false);
				}
			}
		} else if (view.getId() == validDateInput.getId()) {
			final String datestr = validDateInput.getText().toString().trim();
			// A second tap while the picker is showing does nothing instead of stacking another
			// dialog.
			if (datePickerDialog == null || !datePickerDialog.isShowing()) {
				final int year = StringUtils.parseYear(datestr, calendar);
				final int month = StringUtils.parseMonth(datestr, calendar);
				datePickerDialog = new LLCustomerDatePickerDialog(this, dateSetListener, year, month, calendar.get(Calendar.DAY_OF_MONTH));
				datePickerDialog.show();
			}
		}
	}

	/**
	 * Checks run in a fixed order (phone, expiry, CVV2, name, ID card) and stop at the first
	 * failure, showing its message and usually focusing that field.
	 */
	private boolean validateInput() {
		if(!Validator.isPhoneNo(phoneNoInput.getText().toString().replace(" ", ""))) {
			LLToast.makeText(
					getApplicationContext(),
					getResources().getString(getStringId("ll_phoneno_error")),
					1).show();
			return false;
		} else {
			final String datestr = validDateInput.getText().toString();
			final int year = StringUtils.parseYear(datestr, calendar);
			final int month = StringUtils.parseMonth(datestr, calendar);
			// The expiry must be exactly six characters and not earlier than the current year and
			// month taken from calendar.
			if (needValidDate
					&& (StringUtils.isEmpty(datestr) || datestr.length() != 6
					|| year < calendar.get(Calendar.YEAR) || (year == calendar.get(Calendar.YEAR) && month < calendar.get(Calendar.MONTH)))) {
				createAlertDialog(inflater, this,
						getResources().getString(getStringId("ll_valid_credit_end_date")))
						.show();
				return false;
			} else {
				final String cvv2 = cvv2Input.getText().toString();
				// CVV2 must be at least three characters, all digits.
				if (needCvv2
						&& (StringUtils.isEmpty(cvv2) || cvv2.length() < 3 || !StringUtils
						.isDigits(cvv2))) {
					LLToast.makeText(
							this,
							getResources().getString(
									getStringId("ll_valid_credit_back_no")), 1, 17).show();
					cvv2Input.setFocusable(true);
					cvv2Input.setFocusableInTouchMode(true);
					cvv2Input.requestFocus();
					cvv2Input.setError(true);
					return false;
				} else if (needUserName
						&& !Validator.isName(userNameInput.getText().toString()
						.trim())) {
					// An unchanged masked name is accepted even though it fails the name check,
					// since the real name is substituted when the request or SMS intent is built.
					if (!TextUtils.isEmpty(userNameInput.getText().toString())
							&& userNameInput.getText().toString().trim()
							.equals(maskedAcctName)) {
						return true;
					} else {
						LLToast.makeText(this,
								getResources().getString(getStringId("ll_username_hint")),
								1, 17).show();
						userNameInput.requestFocus();
						return false;
					}
				} else if (needIdCard
						&& !Validator.isIdCardNo(idCardNoInput.getText().toString()
						.trim())) {
					LLToast.makeText(this,
							getResources().getString(getStringId("ll_valid_id_card")),
							1, 17).show();
					idCardNoInput.requestFocus();
					return false;
				} else {
					return true;
				}
			}
		}
	}

	/**
	 * Decides whether a fresh bind request is needed. For example, with the stored time at 100000
	 * ms and now 130000 ms, 30000 ms is within 60000 and the matching hash returns true; at 170000
	 * ms the 70000 ms gap returns false. When it returns false it disables the next button and
	 * records the new hash, so the caller must then send the request.
	 */
	private boolean checkSmsInterval() {
		final String idcard = idCardNoInput.getText().toString().trim();
		final String phoneNumber = phoneNoInput.getText().toString().replaceAll(" ", "");
		// The timestamp is written by onResult after a bind response and reset to 0 by
		// handleResponse.
		final long millis = getLocalPreferences().getLong("send_sms_by_minitus", 0);
		if (millis == 0 || SystemClock.elapsedRealtime() - millis > 60 * 1000) {
			nextButton.setEnabled(false);
			lastRequestSign = new HashUtil().encode(phoneNumber + bankCardNo + idcard);
			return false;
		} else {
			if (!lastRequestSign.equals(new HashUtil().encode(phoneNumber + bankCardNo + idcard))) {
				nextButton.setEnabled(false);
				lastRequestSign = new HashUtil().encode(phoneNumber + bankCardNo + idcard);
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * needInput is true when a new SMS was just requested by onResult and false when reusing the
	 * previous one within the minute.
	 */
	private void goToSmsAuth(boolean needInput) {
		Intent intent = new Intent(this, LLPayAuthSMS.class);
		intent.putExtra("intent_recount_sms", needInput);
		if (userNameInput.getText().toString().trim().equals(maskedAcctName)) {
			intent.putExtra("PAY_CARD_ACCTNAME", getUserInfo().optString("acctname"));
		} else {
			intent.putExtra("PAY_CARD_ACCTNAME", userNameInput.getText().toString().trim());
		}
		intent.putExtra("intent_bound_phonenumb", phoneNoInput.getText().toString().replace(" ", ""));
		intent.putExtra("intent_sms_title", getResources().getString(getStringId("ll_bindcard_sms_title")));
		intent.putExtra("pay_type", "bind_pay");
		intent.putExtra("intent_pay_phoneno", phoneNoInput.getText().toString().replaceAll(" ", ""));
		intent.putExtra("PAY_CARD_REQ", buildBankCard());
		// "0" marks a first binding, when the ID number had to be typed; "1" when it was already
		// on file.
		if (needIdCard) {// 第一次绑卡
			intent.putExtra("PAY_CARD_FIRST", "0");
		} else {
			intent.putExtra("PAY_CARD_FIRST", "1");
		}
		// Request code 3 is matched in onActivityResult to re-enable the next button on return.
		startActivityForResult(intent, 3);
	}

	/**
	 * Combines the selected card item with the current inputs; spaces are stripped from the phone
	 * number and the expiry passes through StringUtils.formatValidDate.
	 */
	private BankCard buildBankCard() {
		BankCard bankcard = new BankCard();
		bankcard.setBank_code(selectedBankCard.bankcode);
		bankcard.setBank_name(selectedBankCard.bankname);
		bankcard.setCard_no(bankCardNo);
		bankcard.setCard_type(selectedBankCard.card_type);

		bankcard.setBind_phone(phoneNoInput.getText().toString().replace(" ", ""));
		bankcard.setId_card(idCardNoInput.getText().toString().trim());
		final String datestr = validDateInput.getText().toString();
		bankcard.setCredit_valid(StringUtils.formatValidDate(datestr));
		bankcard.setCredit_cv2_code(cvv2Input.getText().toString());
		bankcard.setIs_backup(backupCheckBox.isChecked());
		return bankcard;
	}

	@Override
	public void onResult(final JSONObject json) {
		// Only a bind transcode records the send time that starts the 60-second reuse window, then
		// opens SMS verification as a new request.
		if (TransCode.TRANS_BANKCARD_PAY_D.code.equals(JsonUtils.getString(json, "transcode"))) {
			getLocalPreferences().edit().putLong("send_sms_by_minitus", SystemClock.elapsedRealtime()).commit();
			goToSmsAuth(true);
		}
	}

	@Override
	public void handleResponse(final JSONObject json) {
		super.handleResponse(json);
		// Every response handled here re-enables the next button that checkSmsInterval disabled.
		if (nextButton != null) {
			nextButton.setEnabled(true);
		}
		if (json != null) {
			// This ret_code is reported to the caller as ErrorCode.PAY_TIMEOUT and closes every
			// activity on the stack.
			if ("999998".equals(JsonUtils.getString(json, "ret_code"))) {
				sendPayResult(new PayResult(ErrorCode.PAY_TIMEOUT));
				ActivityStack.finishAll();
			} else {
				if (TransCode.TRANS_BANKCARD_PAY_D.code.equals(JsonUtils.getString(json, "transcode"))) {
					// Clearing the time to 0 makes the next click send a fresh request instead of
					// reusing this one.
					getLocalPreferences().edit().putLong("send_sms_by_minitus", 0).commit();
				}
				if (json.optString("ret_msg").length() > 0) {
					LLToast.makeText(this, json.optString("ret_msg"), 0, 17).show();
				}
			}
		}
	}

	@Override
	public JSONObject parseJson(String responseTxt) {
		super.parseJson(responseTxt);
		// An empty response body yields null without calling the parser.
		if (StringUtils.isEmpty(responseTxt)) {
			return null;
		}else{
			return JsonUtils.parse(responseTxt);
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
	}

	final void showDatePicker() {
		// TYPE_NULL keeps the soft keyboard from opening for the date field, so it is filled
		// through the picker.
		validDateInput.setInputType(InputType.TYPE_NULL);
		final String datestr = validDateInput.getText().toString().trim();
		// Any open picker is dismissed first, so only one is ever shown and it starts from the
		// current input.
		if (datePickerDialog != null && datePickerDialog.isShowing()) {
			datePickerDialog.dismiss();
		}
		final int year = StringUtils.parseYear(datestr, calendar);
		final int month = StringUtils.parseMonth(datestr, calendar);
		datePickerDialog = new LLCustomerDatePickerDialog(this, dateSetListener, year, month, calendar.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show();
	}

	private final LLDatePickerDialog.OnDateSetListener dateSetListener = new DateSetHandler(this);

	private String formatTwoDigits(int value) {
		return value < 10 ? "0" + value : new StringBuilder(String.valueOf(value)).toString();
	}

	/**
	 * Moves input from the expiry field to the CVV2 field.
	 */
	final void moveFocusToCvv2() {
		validDateInput.clearFocus();
		cvv2Input.setFocusableInTouchMode(true);
		cvv2Input.requestFocus();
	}

	private void sendBindRequest(BankCard bankCard) {
		JSONObject json = new JSONObject();
		JsonUtils.put(json, "oid_userno", JsonUtils.getString(getUserInfo(), "oid_userno"));
		JsonUtils.put(json, "user_login", JsonUtils.getString(getUserInfo(), "user_login"));
		JsonUtils.put(json, "pay_chnl", "10");
		// card_type "0" is sent as pay_type "2" and any other type as "3".
		JsonUtils.put(json, "pay_type", "0".equals(bankCard.getCard_type()) ? "2" : "3");
		JsonUtils.put(json, "cardno", bankCard.getCard_no());
		JsonUtils.put(json, "bankcode", bankCard.getBank_code());
		JsonUtils.put(json, "cust_name", "");

		if (needUserName) {
			// The masked name is swapped for the real acctname from user info; when the bank needs
			// no name, an empty acctname is sent.
			if (userNameInput.getText().toString().trim().equals(maskedAcctName)) {
				JsonUtils.put(json, "acctname", getUserInfo().optString("acctname"));
			} else {
				JsonUtils.put(json, "acctname", userNameInput.getText().toString().trim());
			}
		} else {
			JsonUtils.put(json, "acctname", "");
		}
		JsonUtils.put(json, "bind_mob", bankCard.getBind_phone());
		JsonUtils.put(json, "validate", bankCard.getCredit_valid());
		JsonUtils.put(json, "cvv2", bankCard.getCredit_cv2_code());
		JsonUtils.put(json, "idtype", "0");
		JsonUtils.put(json, "idno", bankCard.getId_card());
		JsonUtils.put(json, "agreementno", bankCard.getAgreementno());
		JsonUtils.put(json, "flag_wcard", bankCard.isIs_backup() ? "1" : "0");

		JsonUtils.put(json, "type_passwd", JsonUtils.getString(getTraderInfo(), "mod_passwd"));
		JsonUtils.put(json, "pay_passwd", bankCard.getPay_passwd());
		JsonUtils.put(json, "verify_code", bankCard.getSms_code());

		if(needIdCard) {// 第一次绑卡
			JsonUtils.put(json, "flag_firstcard", "0");
		} else {
			JsonUtils.put(json, "flag_firstcard", "1");
		}

		JsonUtils.put(json, "transcode", TransCode.TRANS_BANKCARD_PAY_D.code);
		// If submission does not start, the button disabled by checkSmsInterval is re-enabled
		// here, since no response will arrive to do it.
		if (!submitRequest(json, getResources().getString(getStringId("ll_load_txt")))) {
			nextButton.setEnabled(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 3:
				// Returning from the SMS screen started with code 3 re-enables the next button
				// whatever the result.
				nextButton.setEnabled(true);
				break;
			default:
				break;
		}
	}

	private void bindTextWatchers() {
		phoneNoInput.addTextChangedListener(new PhoneTextWatcher(this));

		userNameInput.addTextChangedListener(new UserNameTextWatcher(this));

		validDateInput.addTextChangedListener(new ValidDateTextWatcher(this));

		cvv2Input.addTextChangedListener(new CvvTextWatcher(this));

		idCardNoInput.addTextChangedListener(new IdCardTextWatcher(this));
	}

	/**
	 * Enables the next button only when each required field looks complete: an 18-character ID
	 * number, a non-empty expiry, exactly 3 CVV2 characters, a name longer than one character, and
	 * always a valid phone number. Enabling also hides the keyboard.
	 */
	final void updateNextButton() {
		if ((idCardNoInput.getText().length() != 18 && needIdCard)
				|| (validDateInput.getText().length() <= 0 && needValidDate)
				|| (!Validator.isPhoneNo(phoneNoInput
				.getText().toString().replace(" ", "")))
				|| (cvv2Input.getText().length() != 3 && needCvv2)
				|| (userNameInput.getText().length() <= 1 && needUserName)) {
			nextButton.setEnabled(false);
		} else {
			nextButton.setEnabled(true);
			hideKeyboard();
		}
	}
	
	private void sendPaymentLog() {
		if("201407041000001400".equals("201310241000001004") || "201407041000001400".equals("201310152000003529")) {
			Intent intentBroadcast = new Intent();
			intentBroadcast.setAction("com.wuba.intent.plugins.LOG_ACTION");
			intentBroadcast.putExtra("page", "recharge");
			intentBroadcast.putExtra("action", "payment");
			getApplicationContext().sendBroadcast(intentBroadcast);
		}
	}
}
