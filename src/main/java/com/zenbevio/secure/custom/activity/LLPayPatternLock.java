/*
 * Lets the user set or reset a gesture password by drawing it twice, then initialises the wallet.
 * At stage 0 the first drawing is recorded as a string. At stage 1 the next drawing is compared
 * with it, and a match sends a TRANS_SIGNSPASSWD_SET request carrying the card's id_card. Success
 * of that request triggers initWallet's TRANS_LLWALLET_INIT request. That success saves the
 * response, merged with the trader's order fields, and closes the screen. The turn_prepage extra
 * only picks the title.
 */
package com.zenbevio.secure.custom.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.zenbevio.secure.custom.common.BaseActivity;
import com.zenbevio.secure.custom.constant.TransCode;
import com.zenbevio.secure.custom.domain.BankCard;
import com.zenbevio.secure.custom.domain.ErrorCode;
import com.zenbevio.secure.custom.domain.PayRequest;
import com.zenbevio.secure.custom.domain.PayResult;
import com.zenbevio.secure.custom.util.ActivityStack;
import com.zenbevio.secure.custom.util.JsonUtils;
import com.zenbevio.secure.custom.util.StringUtils;
import com.zenbevio.secure.custom.widget.Cell;
import com.zenbevio.secure.custom.widget.LLLockPatternUtils;
import com.zenbevio.secure.custom.widget.LLLockPatternView;
import com.zenbevio.secure.custom.widget.LLLockPatternView.DisplayMode;
import com.zenbevio.secure.custom.widget.LLToast;

import java.util.List;

import org.json.JSONObject;

public class LLPayPatternLock extends BaseActivity implements LLLockPatternView.OnPatternListener {
	private TextView returnButton;
	private TextView titleText;
	LLLockPatternView patternView; // 手势密码
	TextView topMessage;
	
	private Animation  shakeAnimation;
	/** 绑卡信息 **/
	private BankCard  bankCard; 
	private PayRequest payRequest;
	/**
	 * 0 while waiting for the first drawing, 1 while waiting for the confirming one.
	 */
	int     stage = 0;
	/**
	 * String form of the first drawing, reset to empty when a drawing is too short.
	 */
	String  pattern;
	private String prePage = "";
	private float  density;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId("ll_privacy_init_pattern"));
		density = getResources().getDisplayMetrics().scaledDensity;
		// prePage must be read before initViews, which uses it to choose the title.
		prePage = getIntent().getStringExtra("turn_prepage");
		initViews();
		initAnimation();
		// bankCard is needed only when the confirmed pattern is submitted, so it is read after the
		// views are set up.
		bankCard = (BankCard)getIntent().getSerializableExtra("PAY_CARD_REQ");
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		returnButton 	= (TextView)  findViewById(getViewId("ll_return_btn"));
		titleText 		= (TextView)  findViewById(getViewId("ll_title_text"));
		topMessage 		= (TextView)   findViewById(getViewId("ll_lock_top_msg"));
		patternView 	= (LLLockPatternView)findViewById(getViewId("ll_lockerAni"));
		if ("SET_PATTERN".equals(prePage)) {
			titleText.setText(getStringId("ll_setpattern_title"));
		}else {
			titleText.setText(getStringId("ll_resetpattern_title"));
		}
		// The return button is hidden here, so the flow has no on-screen way back.
		returnButton.setVisibility(View.GONE);
	}
	
	private void initAnimation() {
		shakeAnimation = AnimationUtils.loadAnimation(this, getResources().getIdentifier("ll_shake", "anim", getPackageName()));
		patternView.setOnPatternListener(this);
	}
	
	@Override
	public void onResult(JSONObject jsonObject) {
		if (TransCode.TRANS_SIGNSPASSWD_SET.getCode().equals(JsonUtils.getString(jsonObject, "transcode"))){
			// Setting the pattern succeeded, so the wallet initialisation request follows.
			initWallet();
		} else if (TransCode.TRANS_LLWALLET_INIT.getCode().equals(JsonUtils.getString(jsonObject, "transcode"))){
			LLToast.makeText(this, getResources().getString(getStringId("ll_pattern_set_success")), 1, Gravity.CENTER).show();
			// The trader's order details are merged into the init response before it is saved.
			JsonUtils.put(jsonObject, "name_goods",JsonUtils.getString(getTraderInfo(),"name_goods"));
			JsonUtils.put(jsonObject, "money_order",JsonUtils.getString(getTraderInfo(),"money_order"));
			
			JsonUtils.put(jsonObject, "no_order",JsonUtils.getString(getTraderInfo(),"no_order"));
			
			JsonUtils.put(jsonObject, "info_order",JsonUtils.getString(getTraderInfo(),"info_order"));
			
			JsonUtils.put(jsonObject, "dt_order",JsonUtils.getString(getTraderInfo(),"dt_order"));
			
			saveResponseData(jsonObject);
				
			finish();
			// The slide transition is set right after finish so that it applies to this screen's
			// exit.
			overridePendingTransition(getResources().getIdentifier("ll_slide_close_enter", "anim", getPackageName())
					, getResources().getIdentifier("ll_slide_close_exit", "anim", getPackageName()));
		} 
	}

	@Override
	public void handleResponse(JSONObject jsonObject) {
		super.handleResponse(jsonObject);
		// This ret_code is handled before the transcode: it reports PAY_TIMEOUT and finishes every
		// activity on the stack.
		if ("999998".equals(JsonUtils.getString(jsonObject, "ret_code"))){
			sendPayResult(new PayResult(ErrorCode.PAY_TIMEOUT));
			ActivityStack.finishAll();
		}else if (TransCode.TRANS_SIGNSPASSWD_SET.getCode().equals(JsonUtils.getString(jsonObject, "transcode"))) {
			// A failed set request shows only the generic SYSTEM_EXCEPTION message.
			LLToast.makeText(this, ErrorCode.SYSTEM_EXCEPTION.getRetMsg(), 1, Gravity.CENTER).show();
		} else if (TransCode.TRANS_LLWALLET_INIT.getCode().equals(JsonUtils.getString(jsonObject, "transcode"))) {
			//手势密码设置失败提示
			LLToast.makeText(this,getResources().getString(getStringId("ll_pattern_set_failure")), 1, Gravity.CENTER).show();
		}
		
	}

	@Override
	public JSONObject parseJson(String jsonString) {
		super.parseJson(jsonString);
		// An empty response string yields null instead of a parse attempt.
		return StringUtils.isEmpty(jsonString)
				? null : JsonUtils.parse(jsonString);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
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
		if (validatePattern(pattern)) {
			// The first valid drawing is only recorded, and the second is checked. For example,
			// drawing cells 1-2-3-6 and then 1-2-3-6 again submits the pattern.
			if (stage == 0) {
				recordFirstPattern(pattern);
				stage++;
			} else {
				confirmPattern(pattern);
			}
		}
	}
	
	/** 
	 * 验证手势密码
	 * @param pattern 待验证的手势密码
	 * @return true - 成功 false - 失败
	 */
	private boolean validatePattern(List<Cell> pattern) {
		boolean code = true;
		if (pattern.size() < 4) {
			StringUtils.vibrate(this);
			topMessage.setText(getResources().getString(getStringId("ll_patternlock_short_desc")));
			patternView.setDisplayMode(DisplayMode.Wrong);
			topMessage.startAnimation(shakeAnimation);
			shakeAnimation.setAnimationListener(new SetPatternShortShakeListener(this));
			// A short drawing at either stage restarts the process from the first drawing.
			stage = 0;
			this.pattern = "";
			code = false;
		} 
		return code;
	}
	
	/**
	 * 滑屏设置手势密码
	 * @param pattern 待设置的手势密码
	 */
	private void recordFirstPattern(List<Cell> pattern) {
		patternView.savePattern(pattern);
		this.pattern = LLLockPatternUtils.patternToString(pattern);
		topMessage.setText(getResources().getString(getStringId("ll_pattern_confirmPattern")));
	}

	/**
	 * 滑屏再次设置手势密码
	 * @param pattern 第二次设置的手势密码
	 */
	private void confirmPattern(List<Cell> pattern) {
		// The check compares string forms, so a match needs the same cells in the same order.
		if (!this.pattern.equals(LLLockPatternUtils.patternToString(pattern))) {
			StringUtils.vibrate(this);
			patternView.setDisplayMode(DisplayMode.Wrong);
			topMessage.setText(getResources().getString(getStringId("ll_pattern_confirmPattern_incorrect")));
			topMessage.startAnimation(shakeAnimation);
			shakeAnimation.setAnimationListener(new PatternConfirmShakeListener(this));
		} else {
			patternView.setDisplayMode(DisplayMode.Correct);
			// On a match the pattern is redrawn as correct and the confirmed pattern is sent.
			submitPatternSet(LLLockPatternUtils.patternToString(pattern));
		}
	}
	
	/**
	 * 提交设置手势密码
	 * @param pattern 待设置的手势密码
	 */
	private void submitPatternSet(String pattern){
		JSONObject jsonObject = new JSONObject();
		JsonUtils.put(jsonObject, "oid_userno", JsonUtils.getString(getUserInfo(),"oid_userno"));
		JsonUtils.put(jsonObject, "signs", pattern);
		// The card's id_card is sent as short_idcard alongside the pattern.
		JsonUtils.put(jsonObject, "short_idcard", bankCard.getId_card());
		JsonUtils.put(jsonObject, "transcode", TransCode.TRANS_SIGNSPASSWD_SET.code);
		submitRequest(jsonObject,"");
	}
	
	/**
	 * 支付初始化
	 */
	protected void initWallet() {
		// The pay request is looked up by callingPid from the base class.
		payRequest = getPayRequest(callingPid);
		if (payRequest == null) {
			// With no pay request the screen closes and a CONN_EXCPTION result is sent.
			finish();
			overridePendingTransition(getResources().getIdentifier("ll_slide_close_enter", "anim", getPackageName())
					, getResources().getIdentifier("ll_slide_close_exit", "anim", getPackageName()));
			sendPayResult(new PayResult(ErrorCode.CONN_EXCPTION));
		}
		
		// Any exception while building or submitting the init request is only printed, and no
		// message reaches the user.
		try {
			JSONObject  jsonRequest = new JSONObject();
			jsonRequest = JsonUtils.toJson(payRequest);
			// The init request is the serialized pay request plus a fixed pay_chnl and the init
			// transcode.
			jsonRequest.put("pay_chnl",  "10");
			jsonRequest.put("transcode", TransCode.TRANS_LLWALLET_INIT.code);
			submitRequest(jsonRequest,getResources().getString(getStringId("ll_savepwd_processing")));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
