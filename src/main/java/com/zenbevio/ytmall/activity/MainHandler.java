package com.zenbevio.ytmall.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zenbevio.ytmall.domain.YTProduct;
import com.zenbevio.ytmall.util.JsonUtil;

import org.json.JSONObject;

/**
 * The pay service's answer for a top-up: a paid order opens the success page, anything else shows
 * why it was not paid.
 */
class MainHandler extends Handler {
	private final YT_Main activity;

	MainHandler(YT_Main activity) {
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
			String money = JsonUtil.getString(result, "money_order");
			String price = money;
			for (YTProduct product : activity.goods.getProductlist()) {
				if (money.equals(product.getMoney_order())) {
					price = product.getPrice_goods();
				}
			}
			Intent intent = new Intent(activity, YT_PayResult.class);
			intent.putExtra("order_money", money);
			intent.putExtra("order_privce", price);
			intent.putExtra("Phone_numb", activity.phoneInput.getText().toString().replace(" ", ""));
			intent.putExtra("Phone_belong", activity.goods.getPrv_mb() + activity.goods.getName_belong());
			activity.startActivity(intent);
			activity.finish();
		} else {
			Toast.makeText(activity, result == null ? "" : JsonUtil.getString(result, "ret_msg"),
					Toast.LENGTH_LONG).show();
		}
	}
}
