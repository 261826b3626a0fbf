/*
 * Parses one search hit from JSON into name, address, picture, icon and a list of phone entries,
 * and formats it as text. Phones come from the phones array, and only entries with a non-empty
 * number are kept.
 */
package com.evrovan.valdatra.framework.search.result;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchItem {

    public String address;
    public String icon;
    public String name;
    /**
     * Never null, even for a null JSON object, so callers can iterate it directly.
     */
    public List<VrPhoneItem> phones = new ArrayList<VrPhoneItem>();
    public String picture;

    public SearchItem(JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            if (json.has("name")) {
                name = json.getString("name");
            }
            if (json.has("address")) {
                address = json.getString("address");
            }
            if (json.has("picture")) {
                picture = json.getString("picture");
            }
            if (json.has("icon")) {
                icon = json.getString("icon");
            }
            // 将 phones JsonArray 解析为 VrPhoneItem 的列表
            if (json.has("phones")) {
                JSONArray array = json.getJSONArray("phones");
                int size = array.length();
                for (int i = 0; i < size; ++i) {
                    // A non-object element throws and ends the loop, keeping the phones already
                    // added and skipping the rest.
                    JSONObject item = array.getJSONObject(i);
                    VrPhoneItem phone = new VrPhoneItem(item);
                    if (!TextUtils.isEmpty(phone.number)) {
                        phones.add(phone);
                    }
                }
            }
        } catch (JSONException ex) {
            Log.e("Demo", "error->BaseResult: " + ex.toString());
        }
    }

    @Override
    public String toString() {
        // Null fields print as the text null. For name A, address B and one phone titled T with
        // number 1, the result is A, B and T:1, each followed by CRLF.
        StringBuffer sb = new StringBuffer();
        sb.append(name);
        sb.append("\r\n");
        sb.append(address);
        sb.append("\r\n");
        int size = phones.size();
        for (int i = 0; i < size; ++i) {
            VrPhoneItem item = phones.get(i);
            sb.append(item.title);
            sb.append(":");
            sb.append(item.number);
            sb.append("\r\n");
        }

        return sb.toString();
    }
}
