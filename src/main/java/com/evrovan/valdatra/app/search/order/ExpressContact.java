package com.evrovan.valdatra.app.search.order;

import java.io.Serializable;

/**
 * Holds the first product of an order. Sender fields are already URL-decoded, and expressNumber
 * (the tracking id) is null when the server sent none.
 */
public class ExpressContact implements Serializable {
    public String id;
    public String company;
    public String expressNumber;
    public String phone;
    public String province;
    public String city;
    public String district;
    public String address;
    public ExpressContact(String id, String company, String expressNumber, String phone, String province,
                            String city, String district, String address) {
        this.id = id;
        this.company = company;
        this.expressNumber = expressNumber;
        this.phone = phone;
        this.province = province;
        this.city = city;
        this.district = district;
        this.address = address;
    }

}
