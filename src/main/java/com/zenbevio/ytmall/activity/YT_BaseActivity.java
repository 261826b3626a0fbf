/*
 * Base activity that the other screens extend. It keeps the signed-in user id in a static field
 * shared by every instance, and saves and restores that id across state loss. sendRequest checks
 * the network, adds device and channel fields to the caller's JSON, and hands it to a RequestTask
 * with the activity as its callback. Subclasses override onResponse and onFailure, which do
 * nothing here. It also adds slide animations to activity starts and back presses, and looks up
 * resource ids by name at runtime.
 */
package com.zenbevio.ytmall.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import com.zenbevio.ytmall.net.RequestTask;
import com.zenbevio.ytmall.net.ResponseCallback;
import com.zenbevio.ytmall.util.DeviceUtil;
import com.zenbevio.ytmall.util.JsonUtil;
import com.zenbevio.ytmall.util.ValidateUtil;

import org.json.JSONObject;

public class YT_BaseActivity extends Activity implements ResponseCallback {

	/**
	 * Static, so one value is shared by all activities of this process; it starts empty and is
	 * sent as user_id on every request.
	 */
	public static String userId = "";

	/**
	 * 重写onSaveInstanceState方法，实现对当前Act状态的保存
	 * 
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved under bundle_user_id so the value survives the process being killed; the static
		// field alone would start empty again.
		outState.putString("bundle_user_id", userId);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 重写onRestoreInstanceState方法，实现对当前Act的状态恢复
	 * 
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Overwrites the shared id with the saved one; if the key is absent getString returns null
		// and the field becomes null.
		userId = savedInstanceState.getString("bundle_user_id");
	}

	/**
	 * @return true 表示在继续传送请求 false表示取消本次请求
	 */
	public boolean sendRequest(JSONObject params, String tag) {
		// Returns false without sending when there is no network, so callers can skip showing a
		// loading dialog or reset their busy flags.
		if (!ValidateUtil.isNetworkAvailable(this)) {
			ValidateUtil.showNetworkUnavailable(this);
			return false;
		}
		// Changes the caller's params object in place; IMEI is always added, while IMSI and MAC
		// below are added only when non-empty.
		JsonUtil.put(params, "imei_request", DeviceUtil.getImei(this));
		if (!ValidateUtil.isEmpty(DeviceUtil.getInstance(this).getImsi())) {
			JsonUtil.put(params, "imsi_request", DeviceUtil
					.getInstance(this).getImsi());
		}
		if (!ValidateUtil.isEmpty(DeviceUtil.getInstance(this).getMac())) {
			JsonUtil.put(params, "mac_request", DeviceUtil
					.getInstance(this).getMac());
		}

		// Fixed channel and version fields sent with every request, followed by the current shared
		// user id.
		JsonUtil.put(params, "oid_chn", "S");
		JsonUtil.put(params, "pay_chn", "10");
		JsonUtil.put(params, "flag_chn", "1");
		JsonUtil.put(params, "ver_app", "5600");
		JsonUtil.put(params, "user_id", userId);

		// The activity is passed both as context and as the ResponseCallback, so replies come back
		// through parseResponse, onResponse and onFailure; the tag is passed as given.
		RequestTask task = new RequestTask(this, this, tag);
		task.execute(params);
		return true;
	}

	@Override
	public JSONObject parseResponse(String result) {
		// A null body yields null instead of a parse attempt.
		if (result == null) {
			return null;
		} else {
			return JsonUtil.parse(result);
		}
	}

	@Override
	public void onResponse(JSONObject response) {

	}

	@Override
	public void onFailure(JSONObject response) {

	}

	public void hideKeyboard() {
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) finishes with the closing slide; the event is
		// still passed to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(getAnimId("ll_slide_close_enter"),
					getAnimId("ll_slide_close_exit"));
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// The transition is applied right after the start call, so every start made from a
		// subclass gets the opening slide.
		overridePendingTransition(getAnimId("ll_slide_open_enter"),
				getAnimId("ll_slide_open_exit"));

	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(getAnimId("ll_slide_open_enter"),
				getAnimId("ll_slide_open_exit"));
	}

	public void logAction(String actionCode) {
		if("OID_PARTNER_PLACEHOLDER".equals("OID_PARTNER_PLACEHOLDER_1") || "OID_PARTNER_PLACEHOLDER".equals("OID_PARTNER_PLACEHOLDER_2")){
			Intent intent = new Intent();
			intent.setAction("com.wuba.intent.plugins.LOG_ACTION");
			intent.putExtra("page", "recharge");
			intent.putExtra("action", actionCode);
			sendBroadcast(intent);
		}
	}
	
	public int getLayoutId(String layoutName) {
		// getIdentifier looks the name up at runtime in this package and returns 0 when no such
		// resource exists, so a misspelled name only shows up as a 0 id.
		return getResources().getIdentifier(layoutName, "layout",
				getPackageName());
	}

	public int getStringId(String stringName) {
		return getResources().getIdentifier(stringName, "string",
				getPackageName());
	}

	public int getColorId(String colorName) {
		return getResources().getIdentifier(colorName, "color", getPackageName());
	}

	public int getAnimId(String animName) {
		return getResources().getIdentifier(animName, "anim", getPackageName());
	}

	public int getDrawableId(String drawableName) {
		return getResources().getIdentifier(drawableName, "drawable",
				getPackageName());
	}

	public int getStyleId(String styleName) {
		return getResources().getIdentifier(styleName, "style", getPackageName());
	}

	public int getViewId(String viewName) {
		return getResources().getIdentifier(viewName, "id", getPackageName());
	}
	

}
