/*
 * Reads a user's common config, whose "Config" value is a JSON object encoded as a string, and
 * returns it as one UserConfig. parseResult parses that string a second time and hands the result
 * to parseRole.
 */
package com.sg.quaririo.net;

import android.text.TextUtils;

import com.sg.quaririo.model.UserConfig;
import com.sg.quaririo.network.request.AbsRequestClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserConfigRequest extends AbsRequestClient {

    protected String configName;

    public UserConfigRequest() {
        super();
    }

    public void setNumber(String configName) {
        this.configName = configName;
        this.cacheEnabled = false;
    }

    @Override
    public String getUrl() {
        return ApiUrls.userCommonConfigUrl + configName;
    }

    @Override
    protected List<Object> parseResult(JSONObject object) throws JSONException {
        // Null when "Config" is missing or empty.
        List<Object> result = null;

        String config = object.optString("Config");
        if (!TextUtils.isEmpty(config)) {
            result = new ArrayList<Object>();
            // A non-empty "Config" that is not valid JSON object text makes the JSONObject
            // constructor throw JSONException.
            result.add(parseRole(new JSONObject(config)));
        }

        return result;
    }

    /**
     * role is the voice and name the owner's alias.
     */
    private UserConfig parseRole(JSONObject object) {
        UserConfig config = new UserConfig();
        config.setRole(object.optString("role"));
        config.setRoleName(object.optString("name"));
        return config;
    }
}
