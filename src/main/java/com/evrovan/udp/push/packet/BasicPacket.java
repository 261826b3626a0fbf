package com.evrovan.udp.push.packet;

import org.json.JSONObject;

/** A JSON body built field by field; a null value is written as null. */
public class BasicPacket {
    protected StringBuilder sb = new StringBuilder("");

    protected static void add(StringBuilder into, String key, String value) {
        if (into.length() > 0) {
            into.append(',');
        }
        into.append(JSONObject.quote(key)).append(':').append(value == null ? "null" : JSONObject.quote(value));
    }

    public void addJsonProperty(String key, String value) {
        add(sb, key, value);
    }

    public String toJson() {
        return "{" + sb + "}";
    }
}
