/*
 * Value object for one parsed SMS: sender, joined body, timestamp, SIM slot, service centre and
 * type, all set only in the constructor.
 */
package com.evrovan.valdatra.framework.incoming;

public class SmsInfo {
    private String address;
    private String body;
    private long timestamp;
    private int simSlot = 0;
    private String serviceCenter;
    private int messageType;

    public SmsInfo(String address, String body, long timestamp,
            int msgType, int simSlot, String serviceCenter) {
        // A null sender or body becomes an empty string, so those getters never return null; the
        // service centre is kept as passed and may be null.
        this.address = address == null ? "" : address;
        this.body = body == null ? "" : body;
        this.timestamp = timestamp;
        this.simSlot = simSlot;
        messageType = msgType;
        this.serviceCenter = serviceCenter;
    }

    /**
     * @return the address
     */
    public String getAddress() {
        return address;
    }

    /**
     * @return the body
     */
    public String getBody() {
        return body;
    }

    /**
     * @return the timestamp
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * @return the simSlot
     */
    public int getSimSlot() {
        return simSlot;
    }

    /**
     * @return the serviceCenter
     */
    public String getServiceCenter() {
        return serviceCenter;
    }
}
