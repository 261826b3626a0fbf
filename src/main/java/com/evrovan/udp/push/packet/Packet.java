package com.evrovan.udp.push.packet;

/** One frame for the push server: its type (11 login, 12 bind, 15 ack ...) and body. */
public class Packet {
    private int type;
    private String body;
    /** Identifies a queued bind, so the same bind is not queued twice. */
    private String tag;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
