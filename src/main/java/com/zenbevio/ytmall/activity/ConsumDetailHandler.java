package com.zenbevio.ytmall.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zenbevio.ytmall.util.JsonUtil;

import org.json.JSONObject;

/**
 * The pay service's answer for an unpaid order paid from its details: a paid order opens the
 * success page, anything else shows why it was not paid.
 */
class ConsumDetailHandler extends Handler {
	private final YT_ConsumDetail activity;

	ConsumDetailHandler(YT_ConsumDetail activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != 1) {
			return;
		}
		activity.dismissLoading();
		JSONObject result = JsonUtil.parse((String) msg.obj);
		if (result != null && "0000".equals(JsonUtil.getString(result, "ret_code"))
				&& "SUCCESS".equals(JsonUtil.getString(result, "result_pay"))) {
			Intent intent = new Intent(activity, YT_PayResult.class);
			intent.putExtra("order_money", activity.consumeInfo.getMoney_order());
			intent.putExtra("order_privce", activity.consumeInfo.getPrice_goods());
			intent.putExtra("Phone_numb", activity.consumeInfo.getMb_cust());
			intent.putExtra("Phone_belong", activity.consumeInfo.getOwn_goods());
			activity.startActivity(intent);
			activity.finish();
		} else {
			Toast.makeText(activity, result == null ? "" : JsonUtil.getString(result, "ret_msg"),
					Toast.LENGTH_LONG).show();
		}
	}
}
