package com.zenbevio.secure.custom.domain;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The outcome of a payment as the pay screens hand it back to the app that asked for it.
 */
public class PayResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private String ret_code;
    private String ret_msg;
    private String result_pay;
    private String oid_partner;
    private String no_order;
    private String dt_order;
    private String info_order;
    private String money_order;
    private String settle_date;
    private String oid_paybill;
    private String sign_type;
    private String sign;

    public PayResult() {
    }

    public PayResult(ErrorCode code) {
        this.ret_code = code.getRetCode();
        this.ret_msg = code.getRetMsg();
    }

    public String getRet_code() {
        return ret_code;
    }

    public void setRet_code(String ret_code) {
        this.ret_code = ret_code;
    }

    public String getRet_msg() {
        return ret_msg;
    }

    public void setRet_msg(String ret_msg) {
        this.ret_msg = ret_msg;
    }

    public void setResult_pay(String result_pay) {
        this.result_pay = result_pay;
    }

    public void setOid_partner(String oid_partner) {
        this.oid_partner = oid_partner;
    }

    public void setNo_order(String no_order) {
        this.no_order = no_order;
    }

    public void setDt_order(String dt_order) {
        this.dt_order = dt_order;
    }

    public void setInfo_order(String info_order) {
        this.info_order = info_order;
    }

    public void setMoney_order(String money_order) {
        this.money_order = money_order;
    }

    public void setSettle_date(String settle_date) {
        this.settle_date = settle_date;
    }

    public void setOid_paybill(String oid_paybill) {
        this.oid_paybill = oid_paybill;
    }

    public void setSign_type(String sign_type) {
        this.sign_type = sign_type;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /** The result as the JSON text that the asking app reads. */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("ret_code", ret_code).put("ret_msg", ret_msg).put("result_pay", result_pay)
                    .put("oid_partner", oid_partner).put("no_order", no_order).put("dt_order", dt_order)
                    .put("info_order", info_order).put("money_order", money_order).put("settle_date", settle_date)
                    .put("oid_paybill", oid_paybill).put("sign_type", sign_type).put("sign", sign);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
