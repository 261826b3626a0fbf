package com.zenbevio.pay.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the payment SDK (a billing service, not rebuilt): the order as the JSON text that
 * pay() takes.
 */
public class BaseHelper {

    public static String toJSONString(PayOrder order) {
        JSONObject json = new JSONObject();
        try {
            json.put("busi_partner", order.busi_partner).put("no_order", order.no_order)
                    .put("dt_order", order.dt_order).put("oid_partner", order.oid_partner)
                    .put("money_order", order.money_order).put("notify_url", order.notify_url)
                    .put("name_goods", order.name_goods).put("sign_type", order.sign_type)
                    .put("sign", order.sign).put("user_id", order.user_id).put("info_order", order.info_order);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
