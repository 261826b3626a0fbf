/*
 * Fetches a user's address configs and turns the "Config" array of the JSON response into
 * PhoneAddressInfo objects. setPhoneNumber supplies the key appended to userAddrAppConfigUrl and
 * also sets cacheEnabled to false, so it has to be called before getUrl. parseResult reads each
 * array entry's "id" and hands that entry's "address" object to parseAddress. parseAddress copies
 * the text fields and builds the list of positions.
 */
package com.sg.quaririo.net;

import com.sg.quaririo.model.PhoneAddressInfo;
import com.sg.quaririo.model.PhoneAddressPosition;
import com.sg.quaririo.network.request.AbsRequestClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressRequest extends AbsRequestClient {

    protected String accountKey;

    public AddressRequest() {
        super();
    }

    public void setPhoneNumber(String accountKey) {
        this.accountKey = accountKey;
        this.cacheEnabled = false;
    }

    @Override
    public String getUrl() {
        return ApiUrls.userAddrAppConfigUrl + accountKey;
    }

    @Override
    protected List<Object> parseResult(JSONObject object) throws JSONException {

        PhoneAddressInfo config = null;
        // Stays null, not an empty list, when "Config" is missing or has no entries.
        List<Object> result = null;
        JSONArray jsonArray = object.optJSONArray("Config");
        if (null != jsonArray && jsonArray.length() != 0) {
            result = new ArrayList<Object>();
            for (int i = 0; i < jsonArray.length(); i++) {
                config = parseAddress(jsonArray.getJSONObject(i).optJSONObject("address"));
                // The id sits beside "address" in each entry, not inside it, so it is set after
                // parseAddress returns.
                config.setId(jsonArray.getJSONObject(i).optInt("id"));
                result.add(config);
            }
        }

        return result;
    }

    private PhoneAddressInfo parseAddress(JSONObject jsonObject) throws JSONException {

        PhoneAddressInfo config = new PhoneAddressInfo();
        PhoneAddressPosition phoneAddressPosition;
        // Positions start empty, so an address without a "position" array gets an empty list
        // rather than null.
        List<PhoneAddressPosition> positionList = new ArrayList<PhoneAddressPosition>();
        // optString gives an empty string for a missing field, so absent text fields never become
        // null.
        config.setAddress(jsonObject.optString("building"));
        config.setLocation(jsonObject.optString("building_address"));
        config.setRoomNumber(jsonObject.optString("room_number"));
        config.setUserName(jsonObject.optString("contact_name"));
        config.setCity(jsonObject.optString("city"));
        config.setAddressType(jsonObject.optString("address_type"));
        JSONArray jsonArray = jsonObject.optJSONArray("position");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                phoneAddressPosition = new PhoneAddressPosition();

                // express maps to kuaidi and takeaway maps to waimai; missing flags read as
                // false.
                phoneAddressPosition.setKuaidi(jsonArray.getJSONObject(i).optBoolean("express"));
                phoneAddressPosition.setWaimai(jsonArray.getJSONObject(i).optBoolean("takeaway"));
                phoneAddressPosition.setAddress(jsonArray.getJSONObject(i).optString("name"));
                // Every parsed position is marked selected, whatever the response holds.
                phoneAddressPosition.setSelected(true);
                positionList.add(phoneAddressPosition);
            }
        }
        config.setPositions(positionList);
        return config;
    }
}
