/*
 * Asks the user to draw their stored gesture password before a bound-card payment, then drives
 * that payment. A drawn pattern of at least four cells is sent as a TRANS_SIGNSPASSWD_VERIFY
 * request. The base class then calls onResult on success or handleResponse on failure. On success
 * the code either submits a TRANS_BANKCARD_PAY_D request with the pattern as pay_passwd, or,
 * inside a 60-second window, hands off to LLPayAuthSMS. Each failure updates remainingAttempts,
 * and at zero a reset dialog is offered. patternString carries the last submitted pattern from the
 * verify step to the payment and SMS steps.
 */
package com.zenbevio.secure.custom.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.zenbevio.secure.custom.common.BaseActivity;
import com.zenbevio.secure.custom.constant.TransCode;
import com.zenbevio.secure.custom.domain.BankCard;
import com.zenbevio.secure.custom.domain.ErrorCode;
import com.zenbevio.secure.custom.domain.PayResult;
import com.zenbevio.secure.custom.util.ActivityStack;
import com.zenbevio.secure.custom.util.DensityUtils;
import com.zenbevio.secure.custom.util.JsonUtils;
import com.zenbevio.secure.custom.util.StringUtils;
import com.zenbevio.secure.custom.widget.Cell;
import com.zenbevio.secure.custom.widget.LLLockPatternUtils;
import com.zenbevio.secure.custom.widget.LLLockPatternView;
import com.zenbevio.secure.custom.widget.LLLockPatternView.DisplayMode;
import com.zenbevio.secure.custom.widget.LLToast;

import java.util.List;

import org.json.JSONObject;

/**
 * The activity registers itself as the pattern listener in initAnimations, so onPatternDetected
 * runs once for each finished drawing.
 */
public class LLPayCheckPatternLock extends BaseActivity implements LLLockPatternView.OnPatternListener {

	private LayoutInflater layoutInflater;
	private TextView returnButton;
	private TextView titleText;
	LLLockPatternView patternView; // 手势密码
	TextView topMessage;
	View topBackground;
	View bottomBackground;
	/** 忘记手势按钮 **/
	TextView forgetPasswordButton;

	private Animation  shakeAnimation;
	private Animation  inAnimation;
	private Animation  outAnimation;
	/** 剩余尝试次数 **/
	private int 	   remainingAttempts = 1;
	private BankCard   payCard;
	/** 初绑卡信息 **/
	BankCard 		   firstBindCard;
	/** 手势密码 **/
	private String     patternString = "";
	/**
	 * Scaled density, read once in onCreate and used only to size the text of the retry dialog.
	 */
	private float		density;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId("ll_privacy_check_pattern"));
		layoutInflater = getLayoutInflater();
		density        = getResources().getDisplayMetrics().scaledDensity;
		// The caller must pass PAY_CARD_REQ, because payCard is dereferenced without a check when
		// paying, building the dialog's SMS hand-off, or setting pay_passwd.
		payCard        = (BankCard)getIntent().getSerializableExtra("PAY_CARD_REQ");
		firstBindCard  = (BankCard)getIntent().getSerializableExtra("BIND_FIRSTCARD");
		
		// initViews must run before initAnimations, which attaches listeners to the views that
		// initViews looks up.
		initViews();
		initAnimations();
	}

	/**
	 * 初始化ui组件view
	 */
	private void initViews() {
		returnButton 	= (TextView)  findViewById(getViewId("ll_return_btn"));
		titleText 		= (TextView)  findViewById(getViewId("ll_title_text"));
		patternView 	= (LLLockPatternView)findViewById(getViewId("ll_lockerAni"));
		topMessage 		= (TextView)findViewById(getViewId("ll_lock_top_msg"));
		topBackground 	= findViewById(getViewId("ll_unlock_bg_top"));
		bottomBackground= findViewById(getViewId("ll_unlock_bg_bottom"));
		forgetPasswordButton = (TextView) findViewById(getViewId("ll_forget_password"));
		titleText.setText(getStringId("ll_checkpattern_title"));
	}
	
	/**
	 * 初始化动画
	 */
	private void initAnimations() {
		inAnimation = AnimationUtils.loadAnimation(this, getAnimId("ll_pattern_in_up"));
		// Both transition animations run for one second. showPatternAnimation attaches these same
		// two instances to many views at once.
		inAnimation.setDuration(1000);
		
		outAnimation = AnimationUtils.loadAnimation(this, getAnimId("ll_pattern_out_down"));
		outAnimation.setDuration(1000);

		shakeAnimation = AnimationUtils.loadAnimation(this, getResources().getIdentifier("ll_shake", "anim", getPackageName()));
		
		patternView.setOnPatternListener(this);
		forgetPasswordButton.setOnClickListener(new ForgetPasswordClickListener(this));
		returnButton.setOnClickListener(new ReturnClickListener(this));
	}
	
	@Override
	public void onPatternStart() {
		
	}

	@Override
	public void onPatternCleared() {
		
	}

	@Override
	public void onPatternCellAdded(List<Cell> pattern) {
		
	}

	@Override
	public void onPatternDetected(List<Cell> pattern) {
		// A pattern that is too short is rejected locally and never reaches the server.
		if (validatePattern(pattern)) {
			verifyPattern(pattern);
		}
	}

	/**
	 * 验证手势密码
	 * @param pattern 待验证的手势密码
	 * @return true - 成功 false - 失败
	 */
	private boolean validatePattern(List<Cell> pattern) {
		boolean code = true;
		
		// Four cells is the minimum. For example, a three-cell stroke shows the short-pattern
		// text, marks the drawing wrong, vibrates and shakes the top message.
		if (pattern.size() < 4) {
			StringUtils.vibrate(this);
			topMessage.setText(getResources().getString(getStringId("ll_patternlock_short_desc")));
			patternView.setDisplayMode(DisplayMode.Wrong);
			topMessage.startAnimation(shakeAnimation);
			// One shake animation is shared by every error path, so each path installs its own
			// listener and replaces whichever listener was set before.
			shakeAnimation.setAnimationListener(new ShortPatternShakeListener(this));
			code = false;
		} 
		
		return code;
	}

	/**
	 * 验证手势密码
	 * @param pattern 待验证的手势密码
	 */
	private void verifyPattern(List<Cell> pattern) {
		// remainingAttempts starts at 1, so the first drawing is always submitted. After a failed
		// verify it becomes 3 minus the server's error_count: for example, error_count "2" leaves
		// 1 and "3" leaves 0. At 0, later drawings are no longer submitted.
		if (remainingAttempts > 0 ){
			submitPatternVerify(LLLockPatternUtils.patternToString(pattern));
		} else {  //准备超过3次则重置手势
			StringUtils.vibrate(this);
			// The incorrect-pattern text is formatted with 0 attempts left, and the reset dialog
			// follows.
			LLToast.makeText(this, String.format(getResources().getString(getStringId("ll_pattern_authPattern_incorrect")), 0), 1, Gravity.CENTER).show();
			patternView.setDisplayMode(DisplayMode.Wrong);
			topMessage.startAnimation(shakeAnimation);
			shakeAnimation.setAnimationListener(new RetryShakeListener(this));
			Dialog dialog = createRetryDialog(this, layoutInflater, payCard);
			dialog.show();
		}
	}
	
	/**
	 * 提交验证手势密码
	 * @param patternStr 待验证的手势密码
	 */
	private void submitPatternVerify(String patternStr){
		// The pattern is kept so that onResult and startSmsAuth can reuse the exact string once
		// the server accepts it.
		patternString = patternStr;
		JSONObject jsonObject = new JSONObject();
		JsonUtils.put(jsonObject, "oid_userno", JsonUtils.getString(getUserInfo(),"oid_userno"));
		JsonUtils.put(jsonObject, "signs", patternStr);
		JsonUtils.put(jsonObject, "transcode", TransCode.TRANS_SIGNSPASSWD_VERIFY.code);
		// The empty string is passed as the loading text for the verify request.
		submitRequest(jsonObject, "");
	}
	
	/**
	 * 密码输入错误oid鉴权三次失败重置弹出框
	 * @param context
	 * @param inflater 
	 * @param payCard
	 */
	public Dialog createRetryDialog(Context context, LayoutInflater inflater, BankCard payCard) {
		final Context tempContext = context;  
		View myLayout = inflater.inflate(getLayoutId("ll_confirm_dialog"), (ViewGroup)findViewById(getViewId("ll_confirm_parentPanel")));
		
		TextView dialogTitle 	= (TextView)myLayout.findViewById(getViewId("ll_confirm_dialog_title"));
		Button btnconfirm 		= (Button)myLayout.findViewById(getViewId("ll_confirm_button1"));
		Button btncancel 		= (Button)myLayout.findViewById(getViewId("ll_confirm_button2"));
		TextView TextViewMessage= (TextView)myLayout.findViewById(getViewId("ll_confirm_message"));
		
		TextViewMessage.setText(getResources().getString(getStringId("ll_find_gesture_msg")));
		
		btncancel.setText(getStringId("ll_btn_cancel"));
		btnconfirm.setText(getStringId("ll_reset_btn"));
		
		// Text sizes come from fixed base values scaled by DensityUtils with the screen's scaled
		// density: 30 for the title and 27 for the message and both buttons.
		dialogTitle.setTextSize(DensityUtils.scaleTextSize(30, density));
		TextViewMessage.setTextSize(DensityUtils.scaleTextSize(27, density));
		btncancel.setTextSize(DensityUtils.scaleTextSize(27, density));
		btnconfirm.setTextSize(DensityUtils.scaleTextSize(27, density));
		
		final Dialog dialog 	= new Dialog(tempContext,getStyleId("ll_accredit_popupwindow_Dialog"));
		
		dialog.setContentView(myLayout);
		
		// Both buttons get the dialog instance so their listeners can act on it.
		btncancel.setOnClickListener(new DialogCancelClickListener(this, dialog));
		
		btnconfirm.setOnClickListener(new DialogResetClickListener(this, dialog));

		return dialog;
	}

	@Override
	public void handleResponse(JSONObject jsonObject) {
		// The base handling runs first; the branches below add the screen-specific reactions.
		super.handleResponse(jsonObject);
		
		// This ret_code is checked before the transcode. For either request type it ends the whole
		// flow with a PAY_TIMEOUT result and finishes every activity on the stack.
		if ("999998".equals(JsonUtils.getString(jsonObject, "ret_code"))){
			sendPayResult(new PayResult(ErrorCode.PAY_TIMEOUT));
			ActivityStack.finishAll();
		}else if (TransCode.TRANS_SIGNSPASSWD_VERIFY.getCode().equals(JsonUtils.getString(jsonObject, "transcode"))){
			StringUtils.vibrate(this);
			// An empty error_count leaves remainingAttempts as it was. A non-numeric value would
			// throw from parseInt.
			if (!StringUtils.isEmpty(JsonUtils.getString(jsonObject, "error_count"))){
				remainingAttempts =  3 - Integer.parseInt(JsonUtils.getString(jsonObject, "error_count"));
			}
			
			String message = String.format(getResources().getString(getStringId("ll_pattern_authPattern_incorrect")), remainingAttempts);
			patternView.setDisplayMode(DisplayMode.Wrong);
			topMessage.startAnimation(shakeAnimation);
			shakeAnimation.setAnimationListener(new PatternShakeListener(this));
			topMessage.setText(message);
			
			// At zero the reset dialog opens at once. Any later drawing then takes the else branch
			// of verifyPattern instead of a new request.
			if (remainingAttempts == 0) {
				Dialog dialog = createRetryDialog(this, layoutInflater, payCard);
				dialog.show();
			}
		}else if (TransCode.TRANS_BANKCARD_PAY_D.code.equals(JsonUtils.getString(jsonObject, "transcode"))){
			// A failed payment clears the drawing and shows the server's ret_msg, falling back to
			// the SYSTEM_EXCEPTION message when it is absent.
			patternView.clearPattern();
			String retMsg = jsonObject.optString("ret_msg", ErrorCode.SYSTEM_EXCEPTION.getRetMsg());
			LLToast.makeText(this, retMsg, 1, Gravity.CENTER).show();
		}
	}

	@Override
	public void onResult(JSONObject jsonObject) {
		// The verify succeeded. The branch below decides between paying directly and going through
		// SMS authentication.
		if (TransCode.TRANS_SIGNSPASSWD_VERIFY.getCode().equals(JsonUtils.getString(jsonObject, "transcode"))){
			// 距上次记录时间60s内，进入短信验证界面
			long currentTime = SystemClock.elapsedRealtime();
			// The stored value is compared against elapsedRealtime, and 0 means nothing is
			// recorded. For example, a stored 100000 with a current 130000 gives 30000, which is
			// not above 60000, so the SMS screen is used.
			long lastTime = getLocalPreferences().getLong("send_sms_by_minitus",0);
			
			if ( 0 == lastTime || currentTime - lastTime > 60*1000){
				//手势密码验证成功
				patternView.successPattern();
				showPatternAnimation();
				// The verified pattern doubles as the pay password in the payment request.
				payCard.setPay_passwd(patternString);
				submitBankCardPay(payCard);
			}else {
				startSmsAuth();
				finish();
			}
		} else if (TransCode.TRANS_BANKCARD_PAY_D.code.equals(JsonUtils.getString(jsonObject, "transcode"))) {
			startSmsAuth();
			finish();
		}
	}

	private void startSmsAuth() {
		// Phone number, card and pattern go to LLPayAuthSMS. The phone is sent under two keys, and
		// request code 3 identifies the result.
		Intent it = new Intent(this,LLPayAuthSMS.class);
		it.putExtra("intent_pay_phoneno", payCard.getBind_phone());
		payCard.setPay_passwd(patternString);
		it.putExtra("pay_type","pattern_pay");
		it.putExtra("PAY_CARD_REQ", payCard);
		it.putExtra("intent_bound_phonenumb", payCard.getBind_phone());
		startActivityForResult(it, 3);
	}

	/**
	 * 提交银行卡支付
	 * @param card 支付卡信息
	 */
	private void submitBankCardPay(BankCard card) {
		// Builds the payment request from payCard and the user and trader info. A card_type of "0"
		// maps pay_type to "2" and any other value to "3". flag_wcard is "1" only for a backup
		// card.
		JSONObject jsonObject = new JSONObject();
		JsonUtils.put(jsonObject, "oid_userno", JsonUtils.getString(getUserInfo(),"oid_userno"));
		JsonUtils.put(jsonObject, "user_login", JsonUtils.getString(getUserInfo(),"user_login"));
		JsonUtils.put(jsonObject, "pay_chnl", "10");
		JsonUtils.put(jsonObject, "pay_type", "0".equals(card.getCard_type()) ? "2" : "3");
		JsonUtils.put(jsonObject, "cardno", card.getCard_no());
		JsonUtils.put(jsonObject, "bankcode", card.getBank_code());
		JsonUtils.put(jsonObject, "cust_name", "");
		JsonUtils.put(jsonObject, "bind_mob", card.getBind_phone());
		JsonUtils.put(jsonObject, "validate", card.getCredit_valid());
		JsonUtils.put(jsonObject, "cvv2", card.getCredit_cv2_code());
		JsonUtils.put(jsonObject, "idtype", "0");
		JsonUtils.put(jsonObject, "idno", card.getId_card());
		JsonUtils.put(jsonObject, "agreementno", card.getAgreementno());
		JsonUtils.put(jsonObject, "flag_wcard", card.isIs_backup() ? "1" : "0");
		// type_passwd is copied from the trader info's mod_passwd field.
		JsonUtils.put(jsonObject, "type_passwd", JsonUtils.getString(getTraderInfo(),"mod_passwd"));
		JsonUtils.put(jsonObject, "pay_passwd", card.getPay_passwd());
		JsonUtils.put(jsonObject, "verify_code", card.getSms_code());
		JsonUtils.put(jsonObject, "transcode", TransCode.TRANS_BANKCARD_PAY_D.code);
		// Unlike the verify request, this one shows the ll_load_txt loading text.
		submitRequest(jsonObject, getResources().getString(getStringId("ll_load_txt")));
	}
	
	@Override
	public JSONObject parseJson(String jsonString) {
		super.parseJson(jsonString);
		// An empty response string yields null instead of a parse attempt.
		return StringUtils.isEmpty(jsonString)
				? null : JsonUtils.parse(jsonString);
	}

	/**
	 * 手势密码验证成功后的过渡动画
	 */
	private void showPatternAnimation() {
		// 各个点直接出现
		patternView.cell_1.setVisibility(View.VISIBLE);
		// Every cell is made visible before the exit transition.
		patternView.cell_2.setVisibility(View.VISIBLE);
		patternView.cell_3.setVisibility(View.VISIBLE);
		patternView.cell_4.setVisibility(View.VISIBLE);
		patternView.cell_5.setVisibility(View.VISIBLE);
		patternView.cell_6.setVisibility(View.VISIBLE);
		patternView.cell_7.setVisibility(View.VISIBLE);
		patternView.cell_8.setVisibility(View.VISIBLE);
		patternView.cell_9.setVisibility(View.VISIBLE);
		
		// 验证手势密码成功，顶部与底部执行动画
		topMessage.setAnimation(inAnimation);
		// The forget button, cells 1, 2, 3 and 5, and the bottom background share outAnimation.
		// The top message, cells 4 and 6 to 9, and the top background share inAnimation.
		forgetPasswordButton.setAnimation(outAnimation);
		patternView.cell_1.setAnimation(outAnimation);
		patternView.cell_2.setAnimation(outAnimation);
		patternView.cell_3.setAnimation(outAnimation);
		patternView.cell_5.setAnimation(outAnimation);
		
		patternView.cell_4.setAnimation(inAnimation);
		patternView.cell_6.setAnimation(inAnimation);
		patternView.cell_7.setAnimation(inAnimation);
		patternView.cell_8.setAnimation(inAnimation);
		patternView.cell_9.setAnimation(inAnimation);
		
		topBackground.setAnimation(inAnimation);
		// Starting the backgrounds starts the shared instances that the other views received
		// through setAnimation.
		topBackground.startAnimation(inAnimation);
		bottomBackground.setAnimation(outAnimation);
		bottomBackground.startAnimation(outAnimation);
		
		// The listener goes on inAnimation, the single instance shared by the top message, five
		// cells and the top background.
		inAnimation.setAnimationListener(new PatternAnimationListener(this));
	}
	
}
