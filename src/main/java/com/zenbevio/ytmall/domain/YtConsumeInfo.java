/*
 * Serializable record of one consumption entry, holding goods, order number, order date, price,
 * total amount, status and mb_cust. All of them are Strings that the setters store and the getters
 * return unchanged, and dates and amounts are never parsed or checked.
 */
package com.zenbevio.ytmall.domain;

import java.io.Serializable;

/**
 * 消费信息
 */
public class YtConsumeInfo implements Serializable{
	/**
	 * Fixed serialization version; keep it while the field set stays compatible, so that entries
	 * serialized earlier still deserialize.
	 */
	private static final long serialVersionUID = 1L;
	//商品
	private  String own_goods;
	//订单号
	private  String no_order;
	//订单日期
	private String dt_order; 
	private String mb_cust; 
	//金额
	private String price_goods;
	//总金额
	private String money_order;
	//状态
	private String sta_order;
	
	public String getOwn_goods() {
		return own_goods;
	}
	public void setOwn_goods(String own_goods) {
		this.own_goods = own_goods;
	}
	public String getNo_order() {
		return no_order;
	}
	public void setNo_order(String no_order) {
		this.no_order = no_order;
	}
	public String getDt_order() {
		return dt_order;
	}
	public void setDt_order(String dt_order) {
		this.dt_order = dt_order;
	}
	public String getMb_cust() {
		return mb_cust;
	}
	public void setMb_cust(String mb_cust) {
		this.mb_cust = mb_cust;
	}
	public String getPrice_goods() {
		return price_goods;
	}
	public void setPrice_goods(String price_goods) {
		this.price_goods = price_goods;
	}
	public String getMoney_order() {
		return money_order;
	}
	public void setMoney_order(String money_order) {
		this.money_order = money_order;
	}
	public String getSta_order() {
		return sta_order;
	}
	public void setSta_order(String sta_order) {
		this.sta_order = sta_order;
	}
	
	

}
