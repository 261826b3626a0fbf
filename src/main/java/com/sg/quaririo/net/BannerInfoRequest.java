/*
 * Fetches the app config and turns each object in its "Config" array into a BannerInfo. Each
 * banner gets its float-button flag, optional image and target urls, and times that
 * CommonUtils.parseDateTime derives from the entry's strings.
 */
package com.sg.quaririo.net;

import com.sg.quaririo.model.BannerInfo;
import com.sg.quaririo.network.request.AbsRequestClient;
import com.sg.quaririo.util.CommonUtils;
import com.lormetec.util.Logger2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerInfoRequest extends AbsRequestClient {

    @Override
    public String getUrl() {
        return ApiUrls.appConfigUrl;
    }

    @Override
    protected List<Object> parseResult(JSONObject object) throws JSONException {
        Logger2.log("QuariRioBannerRequest", Logger2.enabled ? "object = " + object : "");

        // An empty list, not null, comes back when "Config" is missing or empty.
        List<Object> result = new ArrayList<Object>();
        JSONArray jsonArray = object.optJSONArray("Config");
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0, n = jsonArray.length(); i < n; i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                // getJSONObject throws when an entry is not an object, which ends parsing with
                // JSONException rather than skipping that entry.
                if (item != null) {
                    BannerInfo banner = new BannerInfo();
                    // A missing "show_float_button" reads as false, so the banner is inactive by
                    // default.
                    banner.setActive(item.optBoolean("show_float_button"));

                    // Without a "banner" object, the image and target urls stay unset.
                    JSONObject banner_url = item.optJSONObject("banner");
                    if (banner_url != null) {
                        banner.setImageUrl(banner_url.optString("imageurl"));
                        banner.setTargetUrl(banner_url.optString("target_url"));
                    }

                    banner.setStartTime(CommonUtils.parseDateTime(item.optString("start_time")));
                    banner.setEndTime(CommonUtils.parseDateTime(item.optString("end_time")));
                    banner.setDuration(CommonUtils.parseDateTime(item.optString("end_time")));

                    result.add(banner);
                }
            }
        }

        return result;
    }
}
