package com.zenbevio.pay.utils;

/**
 * Stand-in for the payment SDK (a billing service, not rebuilt): an order to pay, as the paying app
 * fills it from its server's signed order.
 */
public class PayOrder {
    String busi_partner;
    String no_order;
    String dt_order;
    String oid_partner;
    String money_order;
    String notify_url;
    String name_goods;
    String sign_type;
    String sign;
    String user_id;
    String info_order;

    public void setBusi_partner(String busi_partner) {
        this.busi_partner = busi_partner;
    }

    public void setNo_order(String no_order) {
        this.no_order = no_order;
    }

    public void setDt_order(String dt_order) {
        this.dt_order = dt_order;
    }

    public void setOid_partner(String oid_partner) {
        this.oid_partner = oid_partner;
    }

    public void setMoney_order(String money_order) {
        this.money_order = money_order;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public void setName_goods(String name_goods) {
        this.name_goods = name_goods;
    }

    public void setSign_type(String sign_type) {
        this.sign_type = sign_type;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setInfo_order(String info_order) {
        this.info_order = info_order;
    }
}
