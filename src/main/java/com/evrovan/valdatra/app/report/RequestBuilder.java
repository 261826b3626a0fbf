package com.evrovan.valdatra.app.report;

import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;

class RequestBuilder {
    private ArrayList<Pair<String,String>> params = new ArrayList<Pair<String, String>>();
    private String version;
    private Cipher2 cipher;

    public RequestBuilder(String version, Cipher2 cipher) {
        this.version = version;
        this.cipher = cipher;
    }

    public void addParam(String name, String value) {
        params.add(new Pair<String,String>(name, value));
    }

    public DeviceInfo2 build() {
        StringBuilder builder = new StringBuilder();
        for (Pair<String,String> param : params) {
            builder.append(String.format("", param.first,
                    (!TextUtils.isEmpty(param.second)) ? param.second : "nil", "||"));
        }
        if (params.size() == 0) {
            builder.append("||");
        }
        String data = builder.toString();
        data = cipher.decrypt(data);
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        String sign = cipher.encrypt(data);
        return new DeviceInfo2(version, data, sign);
    }
}
