package com.zenbevio.secure.custom.domain;

import java.io.Serializable;

/**
 * The order an app asks the pay screens to pay, as its fields are sent to the pay server.
 */
public class PayRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    private String oid_partner;
    private String busi_partner;
    private String no_order;
    private String dt_order;
    private String name_goods;
    private String info_order;
    private String money_order;
    private String notify_url;
    private String user_id;
    private String sign_type;
    private String sign;

    public String getUser_id() {
        return user_id;
    }
}
