package com.evrovan.udp.push.packet;

/** The receipt of a delivered message. */
public class Ack extends BasicPacket {
    private String id;

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toJson() {
        sb = new StringBuilder("");
        addJsonProperty("msg_id", id);
        return super.toJson();
    }
}
