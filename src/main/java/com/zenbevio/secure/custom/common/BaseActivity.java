/*
 * Base screen for a payment flow: each subclass registers itself in ActivityStack when created,
 * sends server requests through submitRequest and gets replies back through the ResponseListener
 * callbacks. Objects kept per caller (reply Handler, loading callback, PayRequest, stored pid) are
 * read from RequestStore's cache under keys built from the static callingPid. saveResponseData
 * splits the cashier reply into the static infoCache, which the static getters read. sendPayResult
 * ends the flow by posting a PayResult to the caller's Handler and closing every stacked screen,
 * while the dialog builders and name-based look-ups resolve resources at run time with
 * getIdentifier.
 */
package com.zenbevio.secure.custom.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.zenbevio.secure.custom.net.RequestTask;
import com.zenbevio.secure.custom.net.ResponseListener;
import com.zenbevio.secure.custom.constant.TransCode;
import com.zenbevio.secure.custom.domain.BankCard;
import com.zenbevio.secure.custom.domain.BankCardCacheManager;
import com.zenbevio.secure.custom.domain.ErrorCode;
import com.zenbevio.secure.custom.domain.PayRequest;
import com.zenbevio.secure.custom.domain.PayResult;
import com.zenbevio.secure.custom.util.ActivityStack;
import com.zenbevio.secure.custom.util.DensityUtils;
import com.zenbevio.secure.custom.util.DeviceInfo;
import com.zenbevio.secure.custom.util.HashUtil;
import com.zenbevio.secure.custom.util.JsonUtils;
import com.zenbevio.secure.custom.util.StringUtils;
import com.zenbevio.secure.customize.qihoo.IRemoteServiceCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends Activity implements ResponseListener {
	/**
	 * Used only in submitRequest, to derive machine_id from a fixed prefix plus the user id.
	 */
	protected HashUtil encoder = new HashUtil();
	/**
	 * Static, so it is shared by every screen in the process; only saveResponseData fills it, and
	 * the static getters return null until that has run.
	 */
	public static Map<String, Object> infoCache = new HashMap<String, Object>();
	/**
	 * Filled in onCreate; only its width and height are read, to build screenSize.
	 */
	DisplayMetrics displayMetrics = new DisplayMetrics();
	/**
	 * Taken in onCreate and passed to DensityUtils.scaleTextSize to size dialog text.
	 */
	private float scaledDensity;
	/**
	 * Static, so the last value set by matchCallingPid applies to all screens; every per-caller
	 * cache key (Handler, loading callback, PayRequest) is built from it, and 0 means unset.
	 */
	protected static int callingPid = 0;
	/**
	 * Width and height in pixels, e.g. a 1080 by 1920 display gives "1080*1920"; it is sent as
	 * "screen" in each request.
	 */
	private String screenSize ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		scaledDensity = getResources().getDisplayMetrics().scaledDensity;
		// Registering here lets sendPayResult and the exit dialog close all screens at once
		// through ActivityStack.finishAll.
		ActivityStack.add(this);// 加入到当前的Task任务中
		BaseActivity.this.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		screenSize = displayMetrics.widthPixels + "*"
				+ displayMetrics.heightPixels;
	}

	/**
	 * Stores the pid in the static field before checking it, so the value is kept even when the
	 * match fails. Returns true only for a non-zero pid whose decimal string maps to the same
	 * Integer in the cache, e.g. 1234 matches only if key "1234" holds 1234; a missing entry reads
	 * as 0 and never matches.
	 */
	protected boolean matchCallingPid(int callingPid) {
		BaseActivity.callingPid = callingPid;
		return callingPid != 0 && callingPid == getStoredInt(callingPid);
	}

	/**
	 * Empty default, so subclasses override only the callbacks they need.
	 */
	@Override
	public void onEmptyResponse(JSONObject data) {
	}

	@Override
	public void onResult(JSONObject data) {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// getIdentifier returns 0 for a name that is absent, and a 0 passed here asks for no
		// animation rather than failing.
		this.overridePendingTransition(getResources().getIdentifier(
				"ll_slide_open_enter", "anim", getPackageName()),
				getResources().getIdentifier("ll_slide_open_exit", "anim",
						getPackageName()));
	}

	@Override
	public void startActivityForResult(Intent intent, int resultCode) {
		// Same slide transition as startActivity, applied to screens started for a result; the int
		// argument is passed through unchanged.
		super.startActivityForResult(intent, resultCode);
		this.overridePendingTransition(getResources().getIdentifier(
				"ll_slide_open_enter", "anim", getPackageName()),
				getResources().getIdentifier("ll_slide_open_exit", "anim",
						getPackageName()));
	}

	@Override
	public void finish() {
		super.finish();
	}

	public void sendPayResult(PayResult result) {
		// With no Handler cached for the current callingPid, only this screen is finished and the
		// result goes nowhere. Otherwise the result travels as the Message object, with the pid in
		// its data Bundle under "CallingPid".
		Handler handler = getHandler(callingPid);
		if (null == handler) {
			finish();
		} else {
			Message message = new Message();
			message.what = 16909584;
			message.obj = result;
			Bundle bundle = new Bundle();
			bundle.putInt("CallingPid", callingPid);
			message.setData(bundle);
			handler.sendMessage(message);
            // Closes every screen registered in onCreate, not only this one.
            ActivityStack.finishAll();
		}
	}

	/**
	 * Both overloads open the same private "local_cache" file, so values written through one are
	 * seen through the other.
	 */
	protected SharedPreferences getLocalPreferences() {
		return getSharedPreferences("local_cache", MODE_PRIVATE);
	}

	public static SharedPreferences getLocalPreferences(Context context) {
		return context.getSharedPreferences("local_cache", MODE_PRIVATE);
	}

	public static JSONObject getBaseInfo() {
		// Null before saveResponseData has run or when the entry is not a JSONObject; getToken
		// depends on this entry.
		Object obj = infoCache.get("base_info");
		if (obj instanceof JSONObject) {
			JSONObject baseInfo = (JSONObject) obj;
			return baseInfo;
		}
		return null;
	}

	public static JSONObject getUserInfo() {
		Object obj = infoCache.get("user_info");
		if (obj instanceof JSONObject) {
			JSONObject userInfo = (JSONObject) obj;
			return userInfo;
		}
		return null;
	}

	public static JSONObject getTraderInfo() {
		Object obj = infoCache.get("trader_info");
		if (obj instanceof JSONObject) {
			JSONObject traderInfo = (JSONObject) obj;
			return traderInfo;
		}
		return null;
	}

	public static List<BankCard> getBindCardInfo() {
		// The stored list itself is returned, so a caller that changes it changes the cached
		// cards; each card's id is its index in the reply's resultList.
		Object obj = infoCache.get("bindcard_info");
		if (obj instanceof List) {
			@SuppressWarnings("unchecked")
			List<BankCard> list = (List<BankCard>) obj;
			return list;
		}
		return null;
	}

	public boolean submitRequest(JSONObject requestParams, String sendMsgType) {
		if (!StringUtils.isNetworkAvailable(BaseActivity.this)) {
			// Without a network, sendMsgType picks the outcome: an ordinary request shows the
			// network dialog and leaves the screen open, while the ll_start_load text or "hide"
			// reports loading-finished to the caller's loading callback, closes the screen and
			// sends CONN_EXCPTION. Both paths return false and send nothing.
			if (!getResources().getString(getStringId("ll_start_load")).equals(sendMsgType)
					&& !"hide".equals(sendMsgType)) {
				showNetErrorDialog(this);
			} else {
				if (sendMsgType.equals(getResources().getString(getStringId("ll_start_load")))
						|| "hide".equals(sendMsgType)) {
					try {
						// A RemoteException from the remote callback is only printed; the screen
						// still closes and reports the error.
						getLoadingCallback(callingPid).payEnd(false, ErrorCode.RESULT_PAY_LOADING_FINISH.getRetCode());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					((Activity) BaseActivity.this).finish();
					sendPayResult(new PayResult(ErrorCode.CONN_EXCPTION));
				}
			}
			return false;
		}
		try {
			// Common fields go into every request and replace any key of the same name the caller
			// already set; if a put throws, the remaining fields are skipped but the request is
			// still sent.
			requestParams.put("token", getToken());
			requestParams.put("imei_request", DeviceInfo.getInstance(BaseActivity.this).getImei());
			requestParams.put("imsi_request", DeviceInfo.getInstance(BaseActivity.this).getImsi());

			// With a user id, machine_id is the encoder output of the fixed prefix plus that id,
			// lowercased, so one user yields one id on any device. Without one, the device UUID is
			// used with its dashes removed, e.g. "a1b2-c3d4" becomes "a1b2c3d4".
			if (!StringUtils.isEmpty(getPayRequest(callingPid).getUser_id())) {
				requestParams.put("user_id", getPayRequest(callingPid).getUser_id());
				String sourceMachineId = "PARTNER_ID_PLACEHOLDER";
				String machineId = encoder.encode(sourceMachineId
						+ getPayRequest(callingPid).getUser_id()).toLowerCase(Locale.getDefault());
				requestParams.put("machine_id", machineId);
			} else {
				requestParams.put("machine_id", DeviceInfo.getInstance(BaseActivity.this).getDeviceUuid().replaceAll("-", ""));
			}
			requestParams.put("ver_app", StringUtils.getVersionName(BaseActivity.this));
			requestParams.put("ver_sdk", "2.1");
			requestParams.put("screen", this.screenSize);
			requestParams.put("net_work", DeviceInfo.getInstance(BaseActivity.this).getNetWork());
			requestParams.put("net_type", DeviceInfo.getInstance(BaseActivity.this).getNetType());
			requestParams.put("manufacturer", android.os.Build.MANUFACTURER);
			requestParams.put("os_model", android.os.Build.MODEL);
			// VERSION.SDK is the API level in string form.
			requestParams.put("os_sdk", android.os.Build.VERSION.SDK);
			requestParams.put("os_release", android.os.Build.VERSION.RELEASE);
			requestParams.put("mac_request", DeviceInfo.getInstance(BaseActivity.this).getMac());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The task reports back to this screen as listener, carrying sendMsgType; returning true
		// means only that the request was queued, not that a reply came.
		RequestTask requestTask = new RequestTask(this, this, sendMsgType);
		requestTask.execute(new JSONObject[] { requestParams });
		return true;
	}

	@Override
	public JSONObject parseJson(String retJson) {
		// A null reply gives null without calling JsonUtils, and handleResponse treats null as a
		// system failure.
		if (retJson == null) {
			return null;
		}
		final JSONObject responseData = JsonUtils.parse(retJson);
		return responseData;
	}

	public static String getToken() {
		// Reads the token that saveResponseData stored under base_info; before that getBaseInfo
		// returns null and the result rests on how JsonUtils.getString treats null.
		String token = JsonUtils.getString(getBaseInfo(), "token");
		return token;
	}

	protected Handler getHandler(int callingPid) {
		// The key is the pid followed by a suffix, e.g. pid 1234 gives "1234_Handler"; null is
		// returned when the entry is absent or not a Handler.
		Object handlerCache = getCached(callingPid + "_Handler");
		if (handlerCache != null && handlerCache instanceof Handler) {
			Handler handler = (Handler) handlerCache;
			return handler;
		}
		return null;
	}

	protected IRemoteServiceCallback getLoadingCallback(int callingPid) {
		// Key is the pid plus "_isloading"; null when the entry is absent or of another type.
		Object loadingCache = getCached(callingPid + "_isloading");
		if (loadingCache != null && loadingCache instanceof IRemoteServiceCallback) {
			IRemoteServiceCallback loadingCallback = (IRemoteServiceCallback) loadingCache;
			return loadingCallback;
		}
		return null;
	}

	protected PayRequest getPayRequest(int callingPid) {
		// Key is the pid plus "_PayRequest"; submitRequest reads the user id from it.
		Object payRequestCache = getCached(callingPid + "_PayRequest");
		if (payRequestCache != null && payRequestCache instanceof PayRequest) {
			PayRequest payRequest = (PayRequest) payRequestCache;
			return payRequest;
		}
		return null;
	}

	protected int getStoredInt(int callingPid) {
		// The key is the bare pid string; an absent or non-Integer entry yields 0, which
		// matchCallingPid treats as no match.
		Object intCache = getCached(String.valueOf(callingPid));
		int i = 0;
		if (intCache != null && intCache instanceof Integer) {
			i = (Integer) intCache;
		}
		return i;
	}

	public Object getCached(String key) {
		// Every per-caller look-up goes through RequestStore's shared cache; this class only reads
		// from it.
		return RequestStore.getCache().get(key);
	}

	// 收银台接口的响应数据保存
	public void saveResponseData(JSONObject result) {
		// infoCache is written only after all parsing succeeds: get throws JSONException for a
		// missing resultList, which is caught below, so the old entries stay as they were.
		try {
			// baseInfo
			JSONObject baseInfo = new JSONObject();
			// Each field is copied as a string through JsonUtils.getString into one of three
			// groups: base, user and trader.
			JsonUtils.put(baseInfo, "token", JsonUtils.getString(result, "token"));

			// userInfo
			JSONObject userInfo = new JSONObject();
			JsonUtils.put(userInfo, "oid_paybill", JsonUtils.getString(result, "oid_paybill"));
			JsonUtils.put(userInfo, "user_login", JsonUtils.getString(result, "user_login"));
			JsonUtils.put(userInfo, "oid_userno", JsonUtils.getString(result, "oid_userno"));
			JsonUtils.put(userInfo, "amt_balance", JsonUtils.getString(result, "amt_balance"));
			JsonUtils.put(userInfo, "name_user", JsonUtils.getString(result, "name_user"));

			// traderInfo
			JSONObject traderInfo = new JSONObject();
			JsonUtils.put(traderInfo, "name_goods", JsonUtils.getString(result, "name_goods"));
			JsonUtils.put(traderInfo, "money_order", JsonUtils.getString(result, "money_order"));
			JsonUtils.put(traderInfo, "no_order", JsonUtils.getString(result, "no_order"));
			JsonUtils.put(traderInfo, "info_order", JsonUtils.getString(result, "info_order"));
			JsonUtils.put(traderInfo, "dt_order", JsonUtils.getString(result, "dt_order"));
			JsonUtils.put(traderInfo, "oid_traderno", JsonUtils.getString(result, "oid_traderno"));
			JsonUtils.put(traderInfo, "name_trader", JsonUtils.getString(result, "name_trader"));
			JsonUtils.put(traderInfo, "mod_passwd", JsonUtils.getString(result, "mod_passwd"));
			JsonUtils.put(traderInfo, "need_signcode", JsonUtils.getString(result, "need_signcode"));
			JsonUtils.put(traderInfo, "count_bind", JsonUtils.getString(result, "count_bind"));

			// bindcard_info
			List<BankCard> bindCardInfo = new ArrayList<BankCard>();
			JSONArray resultList = (JSONArray) result.get("resultList");
			// optString gives "" for an absent field; setId stores the position, so the third
			// entry gets id 2.
			for (int i = 0; i < resultList.length(); i++) {
				JSONObject obj = (JSONObject) resultList.get(i);
				BankCard bankCard = new BankCard();
				bankCard.setCard_type(obj.optString("cardtype"));
				bankCard.setBank_code(obj.optString("bankcode"));
				bankCard.setCard_no(obj.optString("cardno"));
				// The short form is derived from the full card number by
				// StringUtils.getShortCardNo.
				bankCard.setCard_no_short(StringUtils.getShortCardNo(obj
						.optString("cardno")));
				bankCard.setBind_phone(obj.optString("bind_mob"));
				bankCard.setBank_name(obj.optString("bankname"));
				bankCard.setAgreementno(obj.optString("agreementno"));
				bankCard.setId(i);
				bindCardInfo.add(bankCard);
			}

			// first_bindcard_info
			JSONObject firstCardBindInfo = result.optJSONObject("firstcard_bind");
			// A missing firstcard_bind is stored as an empty object, so getFirstBindCardInfo
			// returns non-null after a successful save.
			if (firstCardBindInfo == null) {
				firstCardBindInfo = new JSONObject();
			}

			// All five entries are replaced together, at the end.
			infoCache.put("base_info", baseInfo);
			infoCache.put("user_info", userInfo);
			infoCache.put("trader_info", traderInfo);
			infoCache.put("bindcard_info", bindCardInfo);
			infoCache.put("first_bindcard_info", firstCardBindInfo);
			// The supported banks come with the cashier's answer; the card screens list them.
			BankCardCacheManager.get(getApplicationContext()).checkNeedupdateCache(RequestTask.serverUrl(), result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static JSONObject getFirstBindCardInfo() {
		// Null until saveResponseData has run.
		Object obj = infoCache.get("first_bindcard_info");
		if (obj instanceof JSONObject) {
			JSONObject traderInfo = (JSONObject) obj;
			return traderInfo;
		}
		return null;
	}

	/*
	 * 隐藏键盘
	 */
	public void hideKeyboard() {
		// Nothing happens when no view has focus, since the window token comes from the focused
		// view.
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void handleResponse(JSONObject data) {
		JSONObject jsonObject = data;
		if (jsonObject == null) {
			finish();
			sendPayResult(new PayResult(ErrorCode.SYSTEM_EXCEPTION));
			return;
		}
		String ret_code = JsonUtils.getString(jsonObject, "ret_code");
		String ret_msg = JsonUtils.getString(jsonObject, "ret_msg");
		String trans_code = JsonUtils.getString(jsonObject, "transcode");

		// ret_code "999997" ends the flow for any transcode except bank card pay, e.g. a bank card
		// pay reply with that code passes through; ret_msg "999996" ends it for any transcode.
		if ((!TransCode.TRANS_BANKCARD_PAY.code.equals(trans_code) && "999997"
				.equals(ret_code)) || "999996".equals(ret_msg)) {
			finish();
			sendPayResult(new PayResult(ErrorCode.CONN_EXCPTION));
		}
	};


	/**
	 * Returns the dialog unshown, so the caller must show it. The view ll_button1, labelled from
	 * ll_btn_sure, only dismisses; ll_button2, labelled from ll_btn_cancel, ends the flow.
	 */
	public Dialog createExitDialog(Context context,LayoutInflater inflater) {
		View exitDialog = inflater.inflate(
				this.getResources().getIdentifier("ll_exit_dialog", "layout", this.getPackageName()), 
				(ViewGroup) findViewById(this.getResources().getIdentifier("ll_parentPanel", "id", this.getPackageName())));
		final TextView exitTitle = (TextView) exitDialog.findViewById(this.getResources().getIdentifier("ll_exit_dialog_title", "id", this.getPackageName()));
		final Button cancelBtn = (Button) exitDialog.findViewById(this.getResources().getIdentifier("ll_button1", "id", this.getPackageName()));
		final Button exitBtn = (Button) exitDialog.findViewById(this.getResources().getIdentifier("ll_button2", "id", this.getPackageName()));
		
		TextView exitMsg = (TextView) exitDialog.findViewById(this.getResources().getIdentifier("ll_message", "id", this.getPackageName()));
		exitMsg.setText(this.getResources().getString(this.getResources().getIdentifier("ll_exit_title", "string", this.getPackageName())));
		exitBtn.setText(this.getResources().getIdentifier("ll_btn_cancel", "string", this.getPackageName()));
		cancelBtn.setText(this.getResources().getIdentifier("ll_btn_sure", "string", this.getPackageName()));
		
		final Dialog exitConfirmDialog = new Dialog(context,
				this.getResources().getIdentifier("ll_accredit_popupwindow_Dialog", "style", this.getPackageName()));
		exitConfirmDialog.setContentView(exitDialog);
		//close event
		cancelBtn.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View view) {
				exitConfirmDialog.dismiss();
			}
		});
		//cancel event..
		exitBtn.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Dismisses, finishes this screen and every stacked one, then reports USER_CANCEL
				// through sendPayResult, which posts only if a Handler is cached for callingPid.
				exitConfirmDialog.dismiss();
				BaseActivity.this.finish();
                ActivityStack.finishAll();// 销毁Task中所有的页面
				BaseActivity.this.sendPayResult(new PayResult(
						ErrorCode.USER_CANCEL));
			}
		});
		return exitConfirmDialog;
	}

	/**
	 * One-button dialog with msg as its body, returned unshown; its button only dismisses it.
	 */
	protected Dialog createAlertDialog(LayoutInflater inflater, Context context, String msg) {
		// 自定义Dialog
		View alertDialog = inflater.inflate(
				this.getResources().getIdentifier("ll_alert_dialog", "layout", this.getPackageName()),
				(ViewGroup) findViewById(this.getResources().getIdentifier("ll_parentPanel", "id", this.getPackageName())));
		final TextView alertTitle = (TextView) alertDialog.findViewById(this.getResources().getIdentifier("ll_alert_dialog_title", "id", this.getPackageName()));
		final Button sureBtn = (Button) alertDialog.findViewById(this.getResources().getIdentifier("ll_button2", "id", this.getPackageName()));
		final TextView alertMsg = (TextView) alertDialog.findViewById(this.getResources().getIdentifier("ll_message", "id", this.getPackageName()));
		
		alertMsg.setText(msg);
		sureBtn.setText(this.getResources().getIdentifier("ll_btn_ok", "string", this.getPackageName()));
		// Base sizes 30 for the title and 27 for the body and button are scaled with scaledDensity
		// by DensityUtils.
		alertTitle.setTextSize(DensityUtils.scaleTextSize(30, scaledDensity));
		alertMsg.setTextSize(DensityUtils.scaleTextSize(27, scaledDensity));
		sureBtn.setTextSize(DensityUtils.scaleTextSize(27, scaledDensity));

		final Dialog alertConfirmDialog = new Dialog(context,
				this.getResources().getIdentifier("ll_accredit_popupwindow_Dialog", "style", this.getPackageName()));
		alertConfirmDialog.setContentView(alertDialog);
		// close event..
		sureBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertConfirmDialog.dismiss();
			}
		});
		return alertConfirmDialog;
	}

	public void showNetErrorDialog(final Context ctx) {
		// ctx must be an Activity, since it is cast for its inflater and its views; the dialog is
		// shown at once and leaves the screen open.
		LayoutInflater inflater = ((Activity) ctx).getLayoutInflater();
		View netErrorDileog = inflater.inflate(
				ctx.getResources().getIdentifier("ll_confirm_dialog", "layout",
						ctx.getPackageName()),
				(ViewGroup) ((Activity) ctx).findViewById(ctx.getResources().getIdentifier(
						"ll_confirm_parentPanel", "id", ctx.getPackageName())));
		final TextView mTitle = (TextView) netErrorDileog
				.findViewById(ctx.getResources().getIdentifier("ll_confirm_dialog_title", "id",
						ctx.getPackageName()));
		final Button setting = (Button) netErrorDileog
				.findViewById(ctx.getResources().getIdentifier("ll_confirm_button1", "id",
						ctx.getPackageName()));
		final Button cancel = (Button) netErrorDileog
				.findViewById(ctx.getResources().getIdentifier("ll_confirm_button2", "id",
						ctx.getPackageName()));
		final TextView mMsg = (TextView) netErrorDileog
				.findViewById(ctx.getResources().getIdentifier("ll_confirm_message", "id",
						ctx.getPackageName()));

		mMsg.setText(ctx.getResources().getString(
				ctx.getResources().getIdentifier("ll_net_error_msg", "string",
						ctx.getPackageName())));

		cancel.setText(ctx.getResources().getIdentifier("ll_btn_cancel", "string",
						ctx.getPackageName()));
		setting.setText(ctx.getResources().getIdentifier("ll_net_error_setting_btn",
				"string", ctx.getPackageName()));

		mTitle.setText(ctx.getResources().getIdentifier("ll_net_error_dialog_title",
				"string", ctx.getPackageName()));
		
		// Sizes use this screen's scaledDensity even when ctx is another activity.
		mTitle.setTextSize(DensityUtils.scaleTextSize(30, scaledDensity));
		mMsg.setTextSize(DensityUtils.scaleTextSize(27, scaledDensity));
		cancel.setTextSize(DensityUtils.scaleTextSize(27, scaledDensity));
		setting.setTextSize(DensityUtils.scaleTextSize(27, scaledDensity));

		final Dialog netErrorConfirmDialog = new Dialog(ctx,ctx.getResources().getIdentifier("ll_accredit_popupwindow_Dialog", "style",ctx.getPackageName()));
		netErrorConfirmDialog.setContentView(netErrorDileog);
		netErrorConfirmDialog.show();

		// cancel event..
		cancel.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				netErrorConfirmDialog.dismiss();
			}
		});
		// setting event..
		setting.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Opens the system wireless settings, then dismisses the dialog; nothing is
				// retried when the user comes back.
				Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				ctx.startActivity(intent);
				// exit dialog
				setting.setClickable(false);
				netErrorConfirmDialog.dismiss();
				setting.setClickable(true);
			}
		});
	}

	/**
	 * Each of these helpers resolves a resource by name in this app's package and returns 0 when
	 * the name does not exist, instead of throwing.
	 */
	public int getLayoutId(String layoutName) {
		return getResources().getIdentifier(layoutName, "layout",
				getPackageName());
	}

	public int getStringId(String strName) {
		return getResources().getIdentifier(strName, "string", getPackageName());
	}

	public int getColorId(String colorName) {
		return getResources().getIdentifier(colorName, "color", getPackageName());
	}
	public int getAnimId(String animName) {
		return getResources().getIdentifier(animName, "anim", getPackageName());
	}
	public int getDrawableId(String drawableName) {
		return getResources().getIdentifier(drawableName, "drawable", getPackageName());
	}
	public int getStyleId(String styleName) {
		return getResources().getIdentifier(styleName, "style", getPackageName());
	}
	public int getViewId(String viewIdName) {
		return getResources().getIdentifier(viewIdName, "id", getPackageName());
	}
	/** The screen's resource look-ups by name (getLayoutId, getViewId, ...), for views it fills. */
	public BaseActivity getResourceHelper() {
		return this;
	}

	/**
	 * Returns the display density, not the scaledDensity used for dialog text; the new
	 * DisplayMetrics is replaced at once by the resources' own instance.
	 */
	public float getDensity() {
		DisplayMetrics metrics = new DisplayMetrics();
		metrics = getResources().getDisplayMetrics();
		return metrics.density;
	}
}
