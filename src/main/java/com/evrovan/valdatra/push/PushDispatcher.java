package com.evrovan.valdatra.push;

import com.evrovan.valdatra.app.notifications.pushnotification.PushNotificationManager;
import com.evrovan.valdatra.app.subscription.SubscribeManager;
import com.evrovan.valdatra.app.subscription.entity.SubscribeItem;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.JsonUtils;
import com.evrovan.valdatra.framework.acts.JsonMapper;

import org.json.JSONObject;

public class PushDispatcher {
    public static void dispatch(PushMessage pushMsg) {
        JSONObject json = pushMsg.getJson();
        if (json != null) {
            try {
                String type = JsonUtils.getString(json, "type", "");
                if ("sms_subscription"
                        .equalsIgnoreCase(type)) {
                    SubscribeItem item = JsonMapper.fromJson(SubscribeItem.class, json);
                    item.recev_time = System.currentTimeMillis();
                    item.unread = 1;
                    ServiceLocator
                            .getInstance().get(SubscribeManager.class).save(item);
                } else if("push_notification"
                        .equalsIgnoreCase(type)){
                    PushNotificationManager.getInstance().handle(json);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
