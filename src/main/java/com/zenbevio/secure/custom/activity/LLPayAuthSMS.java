/*
 * Runs the screen where the user enters a six-digit SMS code to confirm a bank card payment, then
 * sends the payment request. onCreate reads the card and account details from the launching intent
 * and registers an SMS controller with this activity as its listener. It then binds the views,
 * which starts the resend countdown and shows the tips. The pay button checks the code and the
 * network before sendPayRequest builds the JSON request, and the resend area sends the same
 * request with an empty code. onResult and handleResponse route the server reply, and parseSmsCode
 * plus showSmsInterceptDialog turn an incoming SMS into a confirmation dialog.
 */
package com.zenbevio.secure.custom.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbevio.secure.custom.common.BaseActivity;
import com.zenbevio.secure.custom.constant.TransCode;
import com.zenbevio.secure.custom.sms.SmsController;
import com.zenbevio.secure.custom.sms.SmsCodeInfo;
import com.zenbevio.secure.custom.sms.SmsInterceptListener;
import com.zenbevio.secure.custom.domain.BankCard;
import com.zenbevio.secure.custom.domain.ErrorCode;
import com.zenbevio.secure.custom.domain.PayResult;
import com.zenbevio.secure.custom.util.ActivityStack;
import com.zenbevio.secure.custom.util.DensityUtils;
import com.zenbevio.secure.custom.util.JsonUtils;
import com.zenbevio.secure.custom.util.SmsCountdown;
import com.zenbevio.secure.custom.util.StringUtils;
import com.zenbevio.secure.custom.widget.LLInputEditText;
import com.zenbevio.secure.custom.widget.LLKeyboardView;
import com.zenbevio.secure.custom.widget.LLToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Acts as its own click handler and as the SMS listener, so parseSmsCode and
 * showSmsInterceptDialog are called back on this instance once the controller is registered in
 * onCreate.
 */
public class LLPayAuthSMS
  extends BaseActivity
  implements View.OnClickListener, SmsInterceptListener
{
  Button payButton;
  private Button cancelPayButton;
  LinearLayout resendLayout;
  TextView secondsText;
  LLInputEditText smsCodeEdit;
  private BankCard bankCard;
  private LayoutInflater layoutInflater;
  private LLKeyboardView keyboardView;
  private TextView returnButton;
  private TextView titleText;
  private CheckBox agreementCheckBox;
  private TextView agreementText;
  TextView smsTip01;
  TextView smsTip02;
  TextView smsTip03;
  /**
   * Sent as flag_firstcard only when not null. Otherwise the key is left out of the request.
   */
  private String payCardFirst;
  /**
   * Sent as acctname, with an empty string used when the intent carried no name.
   */
  private String accountName;
  private SmsCountdown smsCountdown;
  private float scaledDensity;
  private SmsController smsController = null;
  /**
   * Keeps one intercept dialog at a time. It is set while a dialog is built, and cleared on a
   * resend click or when the SMS text cannot be split into card tail and amount.
   */
  boolean dialogShown = false;
  private String smsTitle;
  private String boundPhone;
  TextView smsTip;
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(getLayoutId("ll_pay_auth_sms"));
    // Keeps the system keyboard hidden. The custom keyboard view is used for input instead.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    this.layoutInflater = getLayoutInflater();
    
    this.scaledDensity = getResources().getDisplayMetrics().scaledDensity;
    // Later methods read this card without a null check, so the launching intent must carry
    // PAY_CARD_REQ.
    this.bankCard = ((BankCard)getIntent().getSerializableExtra("PAY_CARD_REQ"));
    this.accountName = getIntent().getStringExtra("PAY_CARD_ACCTNAME");
    this.payCardFirst = getIntent().getStringExtra("PAY_CARD_FIRST");
    this.smsTitle = getIntent().getStringExtra("intent_sms_title");
    this.boundPhone = StringUtils.formatPhoneNumber(getIntent().getStringExtra("intent_bound_phonenumb"));
    
    // Created before initViews so it is ready before the first SMS can arrive. onDestroy
    // unregisters it.
    this.smsController = new SmsController(this);
    
    this.smsController.setListener(this);
    
    initViews();
    setListeners();
  }
  
  private void startCountdown()
  {
    this.smsCountdown = SmsCountdown.getInstance(1);
    
    this.smsCountdown.setListener(new CountdownListener(this));
    // The flag defaults to true. A restart is skipped only when the caller passes false and the
    // countdown has not finished.
    boolean recount = getIntent().getBooleanExtra("intent_recount_sms", true);
    if ((this.smsCountdown.isFinished()) || (recount)) {
      this.smsCountdown.start();
    }
  }
  
  protected void onDestroy()
  {
    super.onDestroy();
    this.smsController.unregister();
    // startCountdown runs only from initViews, so the field can still be null if creation stopped
    // earlier.
    if (this.smsCountdown != null) {
      this.smsCountdown.cancel();
    }
  }
  
  private void initViews()
  {
    this.keyboardView = ((LLKeyboardView)findViewById(getViewId("ll_keyboardview")));
    

    this.returnButton = ((TextView)findViewById(getViewId("ll_return_btn")));
    this.titleText = ((TextView)findViewById(getViewId("ll_title_text")));
    

    this.resendLayout = ((LinearLayout)findViewById(getViewId("ll_resend_sms_btn")));
    this.payButton = ((Button)findViewById(getViewId("ll_pay_btn")));
    this.cancelPayButton = ((Button)findViewById(getViewId("ll_cancelpay_btn")));
    
    this.secondsText = ((TextView)findViewById(getViewId("ll_seconds_tx")));
    
    this.smsCodeEdit = ((LLInputEditText)findViewById(getViewId("ll_sms_code_et")));
    this.agreementCheckBox = ((CheckBox)findViewById(getViewId("ll_agreement_cb")));
    this.agreementText = ((TextView)findViewById(getViewId("ll_agreement_tv")));
    this.smsTip01 = ((TextView)findViewById(getViewId("ll_sms_tip_01")));
    this.smsTip02 = ((TextView)findViewById(getViewId("ll_sms_tip_02")));
    this.smsTip03 = ((TextView)findViewById(getViewId("ll_sms_tip_03")));
    this.smsTip = ((TextView)findViewById(getViewId("ll_sms_tip")));
    
    this.agreementText.setText(Html.fromHtml("<u>同意用户协议</u>"));
    
    // Every text size goes through scaleTextSize with the scaledDensity read in onCreate.
    this.returnButton.setTextSize(DensityUtils.scaleTextSize(21.0F, this.scaledDensity));
    
    this.smsTip01.setTextSize(DensityUtils.scaleTextSize(22.0F, this.scaledDensity));
    this.smsTip02.setTextSize(DensityUtils.scaleTextSize(22.0F, this.scaledDensity));
    this.smsTip03.setTextSize(DensityUtils.scaleTextSize(22.0F, this.scaledDensity));
    this.smsCodeEdit.setTextSize(DensityUtils.scaleTextSize(22.0F, this.scaledDensity));
    this.agreementText.setTextSize(DensityUtils.scaleTextSize(22.0F, this.scaledDensity));
    this.payButton.setTextSize(DensityUtils.scaleTextSize(22.0F, this.scaledDensity));
    this.cancelPayButton.setTextSize(DensityUtils.scaleTextSize(22.0F, this.scaledDensity));
    
    this.smsCodeEdit.setFocusableInTouchMode(true);
    this.smsCodeEdit.requestFocus();
    
    this.returnButton.setOnClickListener(this);
    this.resendLayout.setBackgroundColor(Color.parseColor("#e1e3e7"));
    this.payButton.setOnClickListener(this);
    this.cancelPayButton.setOnClickListener(this);
    this.agreementText.setOnClickListener(this);
    
    // Started only after all views are bound, so countdown callbacks can reach secondsText and
    // resendLayout.
    startCountdown();
    
    showSmsTips();
  }
  
  public void onClick(View view)
  {
    // Views are told apart by id, so each branch below matches exactly one control.
    if (view.getId() == this.returnButton.getId())
    {
      hideKeyboard();
      Intent intent = new Intent(this, LLBindCardInit.class);
      intent.putExtra("pay_failure_btn", "return_btn");
      // -1 is RESULT_OK. The caller gets return_btn as the button that closed this screen.
      setResult(-1, intent);
      finish();
      overridePendingTransition(getResources().getIdentifier("ll_slide_close_enter", "anim", getPackageName()), getResources().getIdentifier("ll_slide_close_exit", "anim", getPackageName()));
    }
    else if (view.getId() == this.resendLayout.getId())
    {
      // Clears the code in both the field and the card, so the request carries an empty
      // verify_code and onResult treats the reply as a new SMS request.
      this.smsCodeEdit.setText("");
      this.bankCard.setSms_code("");
      sendPayRequest(this.bankCard);
      // Cleared so the SMS that the resend triggers can open a fresh intercept dialog.
      this.dialogShown = false;
    }
    else if (view.getId() == this.payButton.getId())
    {
      confirmPay();
    }
    else if (view.getId() == this.cancelPayButton.getId())
    {
      createExitDialog(this, this.layoutInflater).show();
    }
    else if (view.getId() == this.agreementText.getId())
    {
      Intent intent = new Intent(this, LLAgreement.class);
      // Request code 6 has no case in onActivityResult, so coming back only hides the keyboard.
      startActivityForResult(intent, 6);
    }
  }
  
  /**
   * Resets the tips and disables the greyed resend area. It runs at startup and after each reply
   * that restarts the countdown.
   */
  private void showSmsTips()
  {
    this.smsTip.setVisibility(View.VISIBLE);
    this.smsTip.setText("已向此卡绑定的手机" + this.boundPhone + "发送验证码！");
    this.smsTip01.setVisibility(View.VISIBLE);
    this.smsTip02.setVisibility(View.VISIBLE);
    
    this.secondsText.setVisibility(View.VISIBLE);
    
    this.smsTip03.setText(getResources().getString(getStringId("ll_resend_sms_code")));
    this.smsTip03.setTextColor(Color.parseColor("#3f4646"));
    
    this.resendLayout.setEnabled(false);
    this.resendLayout.setBackgroundColor(Color.parseColor("#e1e3e7"));
  }
  
  private void setListeners()
  {
    this.agreementCheckBox.setOnCheckedChangeListener(new AgreementCheckListener(this));
    this.smsCodeEdit.addTextChangedListener(new SmsCodeWatcher(this));
  }
  
  protected void confirmPay()
  {
    String smsCode = this.smsCodeEdit.getText().toString();
    // Codes shorter than six characters are rejected locally, e.g. "12345" gives a toast and
    // refocuses the field with no request sent. Longer input is not cut here.
    if ((StringUtils.isEmpty(smsCode)) || (smsCode.length() < 6))
    {
      LLToast.makeText(this, getResources().getString(getStringId("ll_valid_sms_code")), 1, 17).show();
      this.smsCodeEdit.setError(true);
      this.smsCodeEdit.setFocusable(true);
      this.smsCodeEdit.setFocusableInTouchMode(true);
      this.smsCodeEdit.requestFocus();
      return;
    }
    if (!StringUtils.isNetworkAvailable(this))
    {
      showNetErrorDialog(this);
      return;
    }
    // Stops repeat taps from sending a second request until handleResponse enables the button
    // again.
    this.payButton.setEnabled(false);
    this.bankCard.setSms_code(smsCode);
    
    // 2 is SOFT_INPUT_STATE_HIDDEN, the same mode onCreate sets.
    getWindow().setSoftInputMode(2);
    
    sendPayRequest(this.bankCard);
  }
  
  private void sendPayRequest(BankCard card)
  {
    JSONObject request = new JSONObject();
    // User identity comes from the stored user info, card fields come from the card, and
    // type_passwd comes from the trader info.
    JsonUtils.put(request, "oid_userno", JsonUtils.getString(getUserInfo(), "oid_userno"));
    JsonUtils.put(request, "user_login", JsonUtils.getString(getUserInfo(), "user_login"));
    
    JsonUtils.put(request, "pay_chnl", "10");
    
    // A card type of "0" maps to pay_type "2". Any other value, null included, maps to "3".
    String payType = "0".equals(card.getCard_type()) ? "2" : "3";
    JsonUtils.put(request, "pay_type", payType);
    JsonUtils.put(request, "cardno", card.getCard_no());
    JsonUtils.put(request, "bankcode", card.getBank_code());
    
    JsonUtils.put(request, "cust_name", "");
    if (this.accountName != null) {
      JsonUtils.put(request, "acctname", this.accountName);
    } else {
      JsonUtils.put(request, "acctname", "");
    }
    JsonUtils.put(request, "bind_mob", card.getBind_phone());
    
    JsonUtils.put(request, "validate", card.getCredit_valid());
    JsonUtils.put(request, "cvv2", card.getCredit_cv2_code());
    
    JsonUtils.put(request, "idtype", "0");
    JsonUtils.put(request, "idno", card.getId_card());
    
    JsonUtils.put(request, "agreementno", card.getAgreementno());
    // The boolean backup flag becomes the string "1" or "0".
    JsonUtils.put(request, "flag_wcard", card.isIs_backup() ? "1" : "0");
    
    String typePasswd = JsonUtils.getString(getTraderInfo(), "mod_passwd");
    JsonUtils.put(request, "type_passwd", typePasswd);
    
    JsonUtils.put(request, "pay_passwd", card.getPay_passwd());
    
    // Empty after a resend click and filled by confirmPay, which is what onResult later checks to
    // tell the two apart.
    JsonUtils.put(request, "verify_code", card.getSms_code());
    if (this.payCardFirst != null) {
      JsonUtils.put(request, "flag_firstcard", this.payCardFirst);
    }
    JsonUtils.put(request, "transcode", TransCode.TRANS_BANKCARD_PAY_D.code);
    submitRequest(request, getResources().getString(getStringId("ll_load_txt")));
  }
  
  @Override
  public void onResult(JSONObject response)
  {
    // Replies with any other transcode are ignored here.
    if (TransCode.TRANS_BANKCARD_PAY_D.code.equals(JsonUtils.getString(response, "transcode")))
    {
      String retCode = response.optString("ret_code");
      // An SMS-sent answer, or a request without code, restarts the countdown instead of finishing the payment
      if ((ErrorCode.TRANS_CALL_SMS_REQSUCC.getRetCode().equals(retCode)) || (StringUtils.isEmpty(this.bankCard.getSms_code())))
      {
        this.smsCountdown.start();
        this.resendLayout.setEnabled(false);
        this.resendLayout.setBackgroundColor(Color.parseColor("#e1e3e7"));
        showSmsTips();
      }
      else
      {
        // Clears the stored send_sms_by_minitus value to 0 before the result is built.
        getLocalPreferences().edit().putLong("send_sms_by_minitus", 0L).commit();
        PayResult payResult = new PayResult();
        payResult.setDt_order(response.optString("dt_order"));
        payResult.setInfo_order(response.optString("info_order"));
        payResult.setMoney_order(response.optString("money_order"));
        payResult.setNo_order(response.optString("no_order"));
        payResult.setOid_partner(response.optString("oid_partner"));
        payResult.setResult_pay(response.optString("result_pay"));
        payResult.setSettle_date(response.optString("settle_date"));
        payResult.setSign(response.optString("partner_sign"));
        payResult.setSign_type(response.optString("partner_sign_type"));
        payResult.setOid_paybill(response.optString("oid_paybill"));
        // The result is marked with the success code and message whatever ret_code the response
        // held. The other fields are copied from the response.
        payResult.setRet_code(ErrorCode.TRANS_SUCC.getRetCode());
        payResult.setRet_msg(ErrorCode.TRANS_SUCC.getRetMsg());
        sendPayResult(payResult);
        // Closes every tracked activity once the result has been sent, which ends the payment
        // flow.
        ActivityStack.finishAll();
        this.smsController.unregister();
      }
    }
  }
  
  @Override
  public void handleResponse(JSONObject response)
  {
    // The pay button is enabled again after every handled response, so the user can retry after an
    // error.
    super.handleResponse(response);
    if (this.payButton != null) {
      this.payButton.setEnabled(true);
    }
    String retCode = JsonUtils.getString(response, "ret_code");
    // Checked before the transcode, so this code closes the flow with a PAY_TIMEOUT result for any
    // transaction.
    if ("999998".equals(retCode))
    {
      sendPayResult(new PayResult(ErrorCode.PAY_TIMEOUT));
      ActivityStack.finishAll();
    }
    else if (TransCode.TRANS_BANKCARD_PAY_D.code.equals(JsonUtils.getString(response, "transcode")))
    {
      getLocalPreferences().edit().putLong("send_sms_by_minitus", 0L).commit();
      // 700103 ends the flow with RISK_PREVENT. 700305 keeps this screen open for another code,
      // and any other code opens the failure screen.
      if ("700103".equals(JsonUtils.getString(response, "ret_code")))
      {
        sendPayResult(new PayResult(ErrorCode.RISK_PREVENT));
        ActivityStack.finishAll();
      }
      else if ("700305".equals(JsonUtils.getString(response, "ret_code")))
      {
        LLToast.makeText(this, getResources().getString(getStringId("ll_sms_code_error")), 1, 17).show();
        this.smsCodeEdit.setFocusable(true);
        this.smsCodeEdit.setFocusableInTouchMode(true);
        this.smsCodeEdit.requestFocus();
      }
      else
      {
        Intent intent = new Intent(this, LLPayFailure.class);
        // The failure screen gets the whole response as JSON text plus the bank code.
        intent.putExtra("ret_msg", response.toString());
        intent.putExtra("bankcode", this.bankCard.getBank_code());
        // Request code 4 is the case onActivityResult handles.
        startActivityForResult(intent, 4);
        finish();
      }
    }
  }
  
  @Override
  public JSONObject parseJson(String json)
  {
    // The base class result is dropped. Empty or null input gives null, and anything else is
    // parsed through JsonUtils.
    super.parseJson(json);
    if (StringUtils.isEmpty(json)) {
      return null;
    }
    return JsonUtils.parse(json);
  }
  
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // The back key takes the same path as the return button, and the method returns false
    // after finishing.
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      Intent intent = new Intent(this, LLBindCardInit.class);
      intent.putExtra("pay_failure_btn", "return_btn");
      setResult(-1, intent);
      finish();
      overridePendingTransition(getResources().getIdentifier("ll_slide_close_enter", "anim", getPackageName()), getResources().getIdentifier("ll_slide_close_exit", "anim", getPackageName()));
      return false;
    }
    // Keys other than back keep their default handling.
    return super.onKeyDown(keyCode, event);
  }
  
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Runs for every request code, so the soft keyboard stays hidden after any child screen
    // returns.
    getWindow().setSoftInputMode(2);
    
    hideKeyboard();
    switch (requestCode)
    {
    case 4: 
      if (resultCode == -1)
      {
        // Only these two button values are passed up to the caller. Any other value still finishes
        // this screen but sets no result.
        if (("othercard_pay_btn".equals(data.getStringExtra("pay_failure_btn"))) || ("return_btn".equals(data.getStringExtra("pay_failure_btn"))))
        {
          Intent intent = new Intent(this, LLBindCardInit.class);
          intent.putExtra("pay_failure_btn", data.getStringExtra("pay_failure_btn"));
          setResult(-1, intent);
        }
        finish();
        overridePendingTransition(getResources().getIdentifier("ll_slide_close_enter", "anim", getPackageName()), getResources().getIdentifier("ll_slide_close_exit", "anim", getPackageName()));
      }
      break;
    }
  }
  
  /**
   * Guarded by dialogShown, so SMS arriving while a dialog is open are skipped.
   */
  @Override
  public void showSmsInterceptDialog(SmsCodeInfo codeInfo)
  {
    if (this.dialogShown) {
      return;
    }
    this.dialogShown = true;
    
    View dialogView = this.layoutInflater.inflate(getLayoutId("ll_sms_intercept_dialog"), null);
    TextView dialogTitle = (TextView)dialogView.findViewById(getViewId("ll_exit_dialog_title"));
    Button confirmButton = (Button)dialogView.findViewById(getViewId("ll_button1"));
    TextView messageText = (TextView)dialogView.findViewById(getViewId("ll_message"));
    messageText.setGravity(Gravity.CENTER);
    
    // message is the Spanned built by highlightText, so toString drops the font tags and the
    // indexes below count plain text only.
    String message = codeInfo.message.toString();
    // Takes the four characters right after the first "号" as the card tail. If "号" is missing,
    // indexOf gives -1, so characters 0 to 4 are used. A message shorter than that shows no
    // dialog.
    // Takes the text between the first "款" and the first "元" as the amount. If "元" comes before
    // "款", or either one is missing in a way that puts the end before the start, no dialog is shown.
    if ((message.indexOf("号") + 5 > message.length()) || (message.indexOf("元") < message.indexOf("款") + 1))
    {
      this.dialogShown = false;
      return;
    }
    // Example: with 号 at 10 in a 30-character text, 10+5=15 passes the length check and the tail
    // is substring(11,15). With 款 at 16 and 元 at 22, the amount is substring(17,22), five
    // characters.
    String cardTail = message.substring(message.indexOf("号") + 1, message.indexOf("号") + 5);
    String amount = message.substring(message.indexOf("款") + 1, message.indexOf("元"));
    // The code is shown in green and the amount in red inside the fixed prompt text.
    Spanned dialogMessage = Html.fromHtml("支付验证码<font color='#2DBE00'>" + codeInfo.code + "</font>,您正使用[尾号" + cardTail + "]银行卡付款" + "<font color='#FF0000'>" + amount + "</font>元,进行话费支付,任何人向您索取验证码均为诈骗[连连支付]");
    messageText.setText(dialogMessage);
    
    confirmButton.setText(getStringId("ll_btn_sure"));
    dialogTitle.setTextSize(DensityUtils.scaleTextSize(30.0F, this.scaledDensity));
    messageText.setTextSize(DensityUtils.scaleTextSize(27.0F, this.scaledDensity));
    confirmButton.setTextSize(DensityUtils.scaleTextSize(27.0F, this.scaledDensity));
    
    Dialog dialog = new Dialog(this, getStyleId("ll_accredit_popupwindow_Dialog"));
    dialog.setContentView(dialogView);
    
    // The dialog can be cancelled, and the cancel listener gets the same codeInfo as the confirm
    // button.
    dialog.setCancelable(true);
    
    dialog.setOnCancelListener(new InterceptCancelListener(this, codeInfo));
    
    confirmButton.setOnClickListener(new InterceptConfirmListener(this, dialog, codeInfo));
    
    dialog.show();
  }
  
  @Override
  public SmsCodeInfo parseSmsCode(String sms)
  {
    // The expected amount and card tail come from the order data and the card. The SMS must
    // contain both for a valid code.
    String amount = JsonUtils.getString(BaseActivity.getTraderInfo(), "money_order");
    String cardSuffix = StringUtils.getCardSuffix(this.bankCard.getCard_no());
    
    SmsCodeInfo codeInfo = new SmsCodeInfo();
    
    Pattern pattern = Pattern.compile("[0-9]{6}");
    
    // The last six-digit number in the message is taken as the code
    Matcher matcher = pattern.matcher(sms);
    String code = "";
    // Matches do not overlap, so in a seven-digit run such as 1234567 the match is 123456 and the
    // trailing 7 is left over.
    while (matcher.find()) {
      code = matcher.group();
    }
    // The checks run in order: no code, then missing card suffix, then missing amount. Any one of
    // them gives an invalid result with code and message unset.
    if (TextUtils.isEmpty(code))
    {
      codeInfo.valid = false;
    }
    else if (sms.indexOf(cardSuffix) == -1)
    {
      codeInfo.valid = false;
    }
    else if (sms.indexOf(amount) == -1)
    {
      codeInfo.valid = false;
    }
    else
    {
      codeInfo.code = code;
      codeInfo.message = highlightText(sms, code, amount);
      codeInfo.valid = true;
    }
    return codeInfo;
  }
  
  /**
   * Wraps the code first and the amount second in colour tags, then parses the text with
   * Html.fromHtml. showSmsInterceptDialog reads the plain text back through toString.
   */
  private Spanned highlightText(String text, String code, String amount)
  {
    String codeTagged = StringUtils.replace(text, code, "<font color='#64c900'>" + code + "</font>");
    String tagged = StringUtils.replace(codeTagged, amount, "<font color='#f03535'>" + amount + "</font>");
    return Html.fromHtml(tagged);
  }
}
