package com.evrovan.udp.push.parse;

import com.evrovan.udp.push.packet.BasicHttpMessage;
import com.evrovan.udp.push.packet.HostEntity;
import com.evrovan.udp.push.packet.Message;
import com.evrovan.udp.push.packet.ServerPacket;
import com.evrovan.udp.push.packet.ServerPush;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The push server's JSON answers; null for a text that is no JSON. */
public class ParseJson {
    /** An HTTP answer: {"code":200,"data":...}. */
    private static BasicHttpMessage parseBasicHttpJson(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        BasicHttpMessage message = new BasicHttpMessage();
        message.setCode(json.optString("code"));
        message.setData(json.optString("data"));
        return message;
    }

    /** The servers: {"servers":["host:port",...],"time_interval":ms}. */
    private static HostEntity parseHostEntityJson(String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        JSONArray servers = json.optJSONArray("servers");
        if (servers == null) {
            return null;
        }
        ServerPush[] array = new ServerPush[servers.length()];
        for (int i = 0; i < array.length; i++) {
            array[i] = ServerPush.parseToServerPush(servers.getString(i));
        }
        HostEntity entity = new HostEntity();
        entity.setArray(array);
        entity.setTimeInterval(json.optString("time_interval", "0"));
        return entity;
    }

    /** A result of a login, bind or unbind (frame type 20). */
    private static ServerPacket parseServerBackJson(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        ServerPacket packet = new ServerPacket();
        packet.setOp(json.optString("op"));
        packet.setCode(json.optInt("code"));
        packet.setMsg(json.optString("msg"));
        packet.setUdid(json.optString("udid"));
        packet.setClientid(json.optString("clientid"));
        packet.setAppid(json.optLong("appid"));
        packet.setHeartbeat_time(json.optString("heartbeat_time"));
        packet.setSleep_time(json.optString("sleep_time"));
        return packet;
    }

    /** A delivered message (frame type 14). */
    private static Message parseMessageJson(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        Message message = new Message();
        message.setAppid(json.optString("appid"));
        message.setMsgId(json.optString("msg_id"));
        message.setType(json.optString("msg_type"));
        message.setPayload(json.optString("payload"));
        Object data = json.opt("data");
        message.setData(data == null ? null : data.toString());
        message.setSendTimes(json.optString("send_times", "1"));
        return message;
    }

    public static BasicHttpMessage parseBasicHttp(String text) {
        try {
            return parseBasicHttpJson(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public static HostEntity parseHostEntity(String data) {
        try {
            return parseHostEntityJson(data);
        } catch (JSONException e) {
            return null;
        }
    }

    public static ServerPacket parseServerBack(String text) {
        try {
            return parseServerBackJson(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public static Message parseMessage(String text) {
        try {
            return parseMessageJson(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
