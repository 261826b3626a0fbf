/*
 * Activity screen where a user types a bank card number to start binding it. On creation it shows
 * the goods name and amounts from the trader info, and loads the debit and credit bank lists from
 * BankCardCacheManager. The add button sends a card-number check request. A successful reply fills
 * selectedBankCard with the bank code, name, type and the matching bank_para from the cached
 * lists, then opens LLBindCardDetail. A card-bin-not-exist reply opens a dialog listing the
 * supported banks, and other replies show their message; when launched with turn_prepage "Plugin",
 * back and return show an exit dialog instead of closing.
 */
package com.zenbevio.secure.custom.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbevio.secure.custom.adapter.BankListAdapter;
import com.zenbevio.secure.custom.constant.TransCode;
import com.zenbevio.secure.custom.common.BaseActivity;
import com.zenbevio.secure.custom.domain.BankCardCacheManager;
import com.zenbevio.secure.custom.domain.BankCardItem;
import com.zenbevio.secure.custom.domain.ErrorCode;
import com.zenbevio.secure.custom.domain.PayResult;
import com.zenbevio.secure.custom.util.ActivityStack;
import com.zenbevio.secure.custom.util.JsonUtils;
import com.zenbevio.secure.custom.util.StringUtils;
import com.zenbevio.secure.custom.widget.LLInputEditText;
import com.zenbevio.secure.custom.widget.LLKeyboardView;
import com.zenbevio.secure.custom.widget.LLToast;
import com.zenbevio.secure.customize.qihoo.IRemoteServiceCallback;

import java.util.List;

import org.json.JSONObject;

/**
 * 绑定银行卡初始化页面<br>
 */
public class LLBindCardInit extends BaseActivity implements View.OnClickListener {

	LLInputEditText cardNoInput;

	Button addBankButton;

	private TextView mobileText;
	private TextView supportText;
	private TextView chargeMoneyText;
	private TextView payMoneyText;
	private TextView returnButton;

	/**
	 * Both lists are filled once in initViews; a card_type of "0" searches debitList and any other
	 * type searches creditList.
	 */
	List<BankCardItem> debitList;
	List<BankCardItem> creditList;

	BankListAdapter bankListAdapter;
	ListView bankListView;

	/**
	 * Built in onResult from a successful check reply and passed to LLBindCardDetail as an intent
	 * extra.
	 */
	BankCardItem selectedBankCard = null;

	Dialog bankListDialog;

	private LayoutInflater layoutInflater;

	private IRemoteServiceCallback remoteCallback;
	private LLKeyboardView keyboardView;
	/**
	 * Holds the "turn_prepage" intent extra; the value "Plugin" makes back and return show the
	 * exit dialog.
	 */
	private String turnPrePage;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId("ll_bindcard_init"));

		turnPrePage = getIntent().getStringExtra("turn_prepage");

		try {
			// On the plugin path, if the remote callback has not hidden its loading screen,
			// payEnd(false, ...) is sent with the loading-finish code; any exception from the
			// remote call is caught so the screen is still built.
			remoteCallback = getLoadingCallback(callingPid);
			if ("Plugin".equals(turnPrePage)) {
				if (remoteCallback != null
						&& remoteCallback.isHideLoadingScreen() == false) {
					remoteCallback
							.payEnd(false,
									ErrorCode.RESULT_PAY_LOADING_FINISH
											.getRetCode());
				}
			}
		} catch (Exception e) {
		}

		layoutInflater = getLayoutInflater();

		initViews();
		initListeners();

	}

	private void initViews() {
		keyboardView = (LLKeyboardView) findViewById(getViewId("ll_keyboardview"));
		mobileText = (TextView) findViewById(getViewId("ll_mobile_tx"));
		chargeMoneyText = (TextView) findViewById(getViewId("ll_charge_money_tx"));
		payMoneyText = (TextView) findViewById(getViewId("ll_pay_money_tx"));
		addBankButton = (Button) findViewById(getViewId("ll_addbank_btn"));
		returnButton = (TextView) findViewById(getViewId("ll_return_btn"));
		returnButton.setOnClickListener(this);

		cardNoInput = (LLInputEditText) findViewById(getViewId("ll_card_no"));

		// Read here once; showBankListPopup and findBankPara use these same list references later.
		debitList = BankCardCacheManager.get(getApplicationContext())
				.getDebitList();
		creditList = BankCardCacheManager.get(getApplicationContext())
				.getCreditList();
		
		supportText = (TextView)findViewById(getViewId("ll_support_tx"));
		supportText.setOnClickListener(this);
		int ll_color_1 = getResources().getColor(getColorId("ll_color_1"));
		supportText.setText(Html.fromHtml("支付服务由<font color="+ll_color_1+">示例支付</font>提供支持"));

		// Without trader info, a PAY_FAIL result is sent and finishAll is called, but onCreate
		// still goes on to initListeners afterward.
		if (getTraderInfo() != null) {
			int color = getResources().getColor(getColorId("ll_color_1"));
			mobileText.setText(Html.fromHtml("<font color=" + color + ">"
					+ StringUtils.formatText(getTraderInfo().optString("name_goods"))
					+ "</font>"));
			chargeMoneyText.setText(Html
					.fromHtml("<font color='#A1A9AE'>"
							+ getTraderInfo().optString(
									"info_order") + "元"
							+ "</font>"));
			payMoneyText.setText(Html
					.fromHtml("<font color='#A1A9AE'>"
							+ getTraderInfo().optString("money_order")
							+ "元" + "</font>"));

		} else {
			sendPayResult(new PayResult(
					ErrorCode.PAY_FAIL));
			ActivityStack.finishAll();
		}

	}

	private void initListeners() {
		cardNoInput.addTextChangedListener(new CardNoTextWatcher(this));

		addBankButton.setOnClickListener(this);

	}

	private void checkCardNo() {
		JSONObject dataJson = new JSONObject();
		// Spaces are stripped, so "6222 0212 3456" is sent as "622202123456"; goToBindCardDetail
		// strips the same way, so the checked and forwarded numbers match.
		String cardNo = cardNoInput.getText().toString().replaceAll(" ", "");
		try {
			dataJson.put("oid_userno", JsonUtils.getString(getUserInfo(), "oid_userno"));
			dataJson.put("user_login", JsonUtils.getString(getUserInfo(), "user_login"));
			dataJson.put("cardno", cardNo);
			dataJson.put("transcode", TransCode.TRANS_CARDNO_CHECK.code);

			submitRequest(dataJson, getResources().getString(getStringId("ll_load_txt")));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == addBankButton.getId()) {
			// 检查卡号
			checkCardNo();

		} else if (view.getId() == returnButton.getId()) {
			if ("Plugin".equals(turnPrePage)) {
				createExitDialog(LLBindCardInit.this,
						layoutInflater).show();
			} else {
				finish();
			}
		} else if (view.getId() == supportText.getId()) {
			// Opens the about screen with request code 5.
			startActivityForResult(new Intent(this, LLAboutLL.class), 5);
		}

	}

	@Override
	public void onResult(JSONObject json) {
		super.onResult(json);
		// Runs only on the success ret_code; other replies are left to handleResponse.
		if (json != null
				&& JsonUtils.getString(json, "ret_code").equals(
						ErrorCode.TRANS_CALL_SUCC_CODE.getRetCode())) {

			// 检测成功,属于已经支持的银行,
			selectedBankCard = new BankCardItem();
			selectedBankCard.bankcode = json.optString("bankcode", "");
			selectedBankCard.bankname = json.optString("bankname", "");
			selectedBankCard.card_type = json.optString("cardtype", "");

			// 查找绑卡参数
			if (selectedBankCard.card_type.equals("0")) {

				selectedBankCard.bank_para = findBankPara(debitList, selectedBankCard.bankcode);
			} else {
				selectedBankCard.bank_para = findBankPara(creditList, selectedBankCard.bankcode);
			}


			// 跳转:绑卡的具体操作
			goToBindCardDetail();
		}
	}

	/**
	 * Linear scan that returns the bank_para of the first item whose bankcode matches. It returns
	 * "" when the list is empty or nothing matches, and a null list would throw.
	 */
	private String findBankPara(List<BankCardItem> bankItemList, String bankCode) {
		String result = "";

		for (BankCardItem item: bankItemList) {
			if (item.bankcode.equals(bankCode)) {
				result = item.bank_para;
				break;
			}
		}

		return result;
	}

	@Override
	public void handleResponse(JSONObject json) {
		super.handleResponse(json);
		if (json != null) {
			if (TransCode.TRANS_CARDNO_CHECK.getCode().equals(
					JsonUtils.getString(json, "transcode"))) {
				// The card-bin-not-exist code opens the supported-bank dialog. Any other code, or
				// any other transcode, only toasts ret_msg.
				if (JsonUtils
						.getString(json, "ret_code")
						.equals(ErrorCode.RET_CODE_CARDBIN_NOTEXIST
								.getRetCode())) {// 此卡属于未支持的银行
					showBankListPopup();
				} else {
					LLToast.makeText(this,
							JsonUtils.getString(json, "ret_msg"), Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				LLToast.makeText(this,
						JsonUtils.getString(json, "ret_msg"), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * 跳转到绑卡
	 */
	final void goToBindCardDetail() {

		Intent intent = new Intent();
		intent.setClass(this, LLBindCardDetail.class);

		intent.putExtra("intent_pay_select_bankcard", selectedBankCard);
		intent.putExtra("intent_pay_bankcard_no", cardNoInput.getText().toString().replace(" ", ""));

		startActivity(intent);

		// Closes the bank list dialog when the detail screen is opened while it is showing.
		if (bankListDialog != null && bankListDialog.isShowing()) {
			bankListDialog.dismiss();
		}
	}

	/**
	 * 显示"支持银行" 弹出框
	 */
	protected void showBankListPopup() {

		// The dialog opens only when both lists have entries; otherwise a system-busy toast is
		// shown.
		if (debitList == null || debitList.size() == 0 || creditList.size() == 0) {
			Toast.makeText(LLBindCardInit.this,
					getStringId("ll_system_busyness"), Toast.LENGTH_SHORT).show();
		} else {
			LayoutInflater inflater  = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View layout = inflater .inflate(getLayoutId("ll_bank_list_popview_new"),
					(ViewGroup) findViewById(getViewId("ll_bank_list_view_container")));

			RadioGroup radioGroup = (RadioGroup) layout.findViewById(getViewId("ll_card_tab_rg"));

			bankListView = (ListView) layout.findViewById(getViewId("ll_bank_list_view"));
			// The adapter starts on the debit list; BankTypeCheckedListener handles the tab
			// switches through the radio group.
			bankListAdapter = new BankListAdapter(this,
					debitList, getResourceHelper());
			bankListView.setAdapter(bankListAdapter);
			bankListView.setDivider(null);
			bankListView.setSelection(0);

			radioGroup.setOnCheckedChangeListener(new BankTypeCheckedListener(this));

			bankListView.setOnItemClickListener(new BankItemClickListener(this));

			// Stored in a field so that goToBindCardDetail can dismiss it after a bank is chosen.
			bankListDialog = new Dialog(this,
					getStyleId("ll_accredit_popupwindow_Dialog"));
			bankListDialog.setContentView(layout);
			bankListDialog.show();

			Button cancelButton = (Button) layout
					.findViewById(getViewId("ll_button_cancel"));

			cancelButton.setOnClickListener(new CancelClickListener(this));

		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// In plugin mode the back key shows the exit dialog and returns true, which consumes the
		// event; every other key goes to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK && "Plugin".equals(turnPrePage)){
			createExitDialog(LLBindCardInit.this,
					layoutInflater).show();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
