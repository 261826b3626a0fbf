/*
 * Asks for place suggestions for a province and city and keeps only the comma-separated results
 * that describe districts. setKeyword stores the value placed before "/city/" in the url, and
 * setCity stores the value after it. parseResult walks "response"."results" and turns each
 * qualifying string into an AddressCityInfo.
 */
package com.sg.quaririo.net;

import com.sg.quaririo.model.AddressCityInfo;
import com.sg.quaririo.network.request.AbsRequestClient;
import com.lormetec.util.Logger2;
import com.lormetec.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressTipsRequest extends AbsRequestClient {

    private String province;
    private String city;

    public void setKeyword(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public String getUrl() {
        return ApiUrls.mapTipsUrl + province + "/city/" + city;
    }

    @Override
    protected List<Object> parseResult(JSONObject object) throws JSONException {
        Logger2.log("PhoneAddressTipsRequest", Logger2.enabled ? "object = " + object : "");

        // Returns an empty list, never null, when any level of the response is missing.
        List<Object> result = new ArrayList<Object>();
        JSONObject root = object.optJSONObject("response");
        if (root != null) {
            JSONArray jsonArray = root.optJSONArray("results");
            if (jsonArray != null) {
                String item;
                for (int i = 0, n = jsonArray.length(); i < n; i++) {
                    item = jsonArray.getString(i);
                    // Only non-empty strings that start with 'p' and split into exactly four comma
                    // fields are kept. For "p,Name,x,Detail" the name is "Name" and the detail is
                    // "Detail", and fields 0 and 2 are not stored.
                    if (!StringUtils.isEmpty(item) && item.charAt(0) == 'p') {
                        String[] parts = item.split(",");
                        if (parts != null && parts.length == 4) {
                            AddressCityInfo district = new AddressCityInfo();
                            district.setName(parts[1]);
                            district.setDetail(parts[3]);
                            result.add(district);
                        }
                    }
                }
            }
        }

        return result;
    }
}
