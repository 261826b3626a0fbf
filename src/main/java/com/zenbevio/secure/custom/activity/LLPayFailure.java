/*
 * Shows why a quick payment failed and which follow-up actions are offered. The ret_msg extra
 * holds a JSON string that supplies the displayed ret_msg and a ret_code. hexToBinary turns the
 * ret_code's leading hex digits into four bits that show or hide four buttons, and the call button
 * is always shown. The back key returns to LLBindCardInit.
 */
package com.zenbevio.secure.custom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zenbevio.secure.custom.common.BaseActivity;
import com.zenbevio.secure.custom.util.DensityUtils;
import com.zenbevio.secure.custom.util.JsonUtils;
import com.zenbevio.secure.custom.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 快捷支付失败页面
 * @ClassName: LLPayFailure 
 */
public class LLPayFailure extends BaseActivity{
	
	private TextView returnButton;
	private TextView titleText;
	/** 换卡支付 **/
	private Button otherCardButton;
	private Button repayButton;
	/** 联系支付银行 **/
	private Button callButton;
	/** 返回交易 **/
	private Button backButton;
	private TextView failureText;
	private TextView failureReasonTitle;
	private TextView failureReason;
	/**
	 * The order matters: index 0 is repay, 1 other card, 2 call and 3 back, matching the bit
	 * positions read left to right in showFailureReason.
	 */
	private ArrayList<Button> buttons = new ArrayList<Button>();
	/** 网络返回错误信息 **/
	private String retMsg;
	private float  density;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The soft keyboard starts hidden on this screen.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(getLayoutId("ll_pay_failure"));
		retMsg = getIntent().getStringExtra("ret_msg");
		density = getResources().getDisplayMetrics().scaledDensity;
		
		initViews(savedInstanceState);
		showFailureReason(retMsg);
		initListeners();
	}

	/**
	 * 初始化UI组件view
	 * @param savedInstanceState
	 */
	private void initViews(Bundle savedInstanceState) {
		returnButton 	= (TextView)  findViewById(getViewId("ll_return_btn"));//返回按钮
		titleText 		= (TextView)  findViewById(getViewId("ll_title_text"));//标题
		otherCardButton = (Button)    findViewById(getViewId("ll_othercard_pay_btn"));//换卡支付
		failureReason 	= (TextView)  findViewById(getViewId("ll_failure_reason"));//失败原因
		repayButton 	= (Button)    findViewById(getViewId("ll_repay_btn"));//再次支付
		callButton 		= (Button)    findViewById(getViewId("ll_call_btn"));//联系发卡行
		backButton 		= (Button)    findViewById(getViewId("ll_backtrader_btn"));//返回交易
		failureText 	= (TextView)  findViewById(getViewId("ll_failure_text"));//支付失败
		failureReasonTitle = (TextView)  findViewById(getViewId("ll_failure_reason_title"));//原因标题
		
		buttons.add(repayButton);
		buttons.add(otherCardButton);
		buttons.add(callButton);
		buttons.add(backButton);
		
		returnButton.setTextSize(DensityUtils.scaleTextSize(21, density));
		failureText.setTextSize(DensityUtils.scaleTextSize(24, density));
		failureReasonTitle.setTextSize(DensityUtils.scaleTextSize(22, density));
		failureReason.setTextSize(DensityUtils.scaleTextSize(22, density));
		otherCardButton.setTextSize(DensityUtils.scaleTextSize(22, density));
		repayButton.setTextSize(DensityUtils.scaleTextSize(22, density));
		callButton.setTextSize(DensityUtils.scaleTextSize(22, density));
		backButton.setTextSize(DensityUtils.scaleTextSize(22, density));
	}

	/**
	 * 初始化点击事件监听器
	 */
	private void initListeners() {
		returnButton.setOnClickListener(new FailureReturnClickListener(this));//返回按钮
		otherCardButton.setOnClickListener(new OtherCardClickListener(this));//换卡支付
		repayButton.setOnClickListener(new RepayClickListener(this));//再次支付
		callButton.setOnClickListener(new CallClickListener(this));//联系发卡行
		backButton.setOnClickListener(new BackClickListener(this));//返回交易
	}
	
	private void showFailureReason(String jsonObject) {
		JSONObject json = JsonUtils.parse(jsonObject);
		String retCode = JsonUtils.getString(json, "ret_code");
		// An empty result means the ret_code gave no usable bits, and the layout's own visibility
		// is kept.
		String binary = hexToBinary(retCode);		
		failureReason.setText(JsonUtils.getString(JsonUtils.parse(jsonObject), "ret_msg"));
		// Visibility changes only for exactly four bits. For example, "1011" shows repay, hides
		// other card, and shows call and back.
		if (!StringUtils.isEmpty(binary) && binary.length() == 4){
			for(int i = 0; i < binary.length(); i++){
				if ( '1' == binary.charAt(i) ){
					buttons.get(i).setVisibility(View.VISIBLE);
				} else {
					buttons.get(i).setVisibility(View.GONE);
				}
			}
		}
		// The call button is shown no matter what the bits said.
		buttons.get(2).setVisibility(View.VISIBLE);
	}
	
	/**
	 * 将返回码去掉末4位后的十六进制部分转为4位二进制字符串
	 * @param hexString 返回码
	 * @return 二进制字符串，无法转换时为空串
	 */
	private String hexToBinary(String hexString){
		String binaryString = "";
		try {
			// Codes of four or fewer characters give an empty result. For example, ret_code
			// "B0001" leaves "B", which is 11, or "1011" in binary.
			if (hexString.length() > 4) {
				String hexStr = hexString.substring(0,hexString.length() - 4);
				binaryString = Integer.toBinaryString(Integer.valueOf(hexStr, 16));
				// Leading zeros are restored to reach four digits: "30001" leaves "3", which is
				// "11" and becomes "0011". Prefixes above 15 give more than four digits, which the
				// caller's length check skips.
				if (1 == binaryString.length()){
					binaryString = "000"+binaryString;
				}else if (2 == binaryString.length()){
					binaryString = "00"+binaryString;
				}else if (3 == binaryString.length()){
					binaryString = "0"+binaryString;
				}
			}
		} catch (NumberFormatException e) {
		}
		return binaryString;
	}
	
	@Override 
	public 	boolean onKeyDown(int keyCode, KeyEvent event) { 
		// The back key does not go back in the stack. It opens LLBindCardInit with a marker extra
		// and closes this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, LLBindCardInit.class);
			intent.putExtra("pay_failure_btn","return_btn");
			startActivity(intent);
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
