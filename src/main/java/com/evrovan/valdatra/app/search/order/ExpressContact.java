package com.evrovan.valdatra.app.search.order;

import java.io.Serializable;

/**
 * Holds the first product of an order. Sender fields are already URL-decoded, and trackingId is
 * null when the server sent none.
 */
public class ExpressContact implements Serializable {
    public String id;
    public String name;
    public String trackingId;
    public String senderPhone;
    public String senderProvince;
    public String senderCity;
    public String senderDistrict;
    public String senderAddress;
    public ExpressContact(String id, String name, String trackingId, String senderPhone, String senderProvince,
                            String senderCity, String senderDistrict, String senderAddress) {
        this.id = id;
        this.name = name;
        this.trackingId = trackingId;
        this.senderPhone = senderPhone;
        this.senderProvince = senderProvince;
        this.senderCity = senderCity;
        this.senderDistrict = senderDistrict;
        this.senderAddress = senderAddress;
    }

}
